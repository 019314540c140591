/*
 * Binds a list of comments to rows of the comment_item layout, putting author, time and text into
 * their TextViews.
 */
package com.cyledex.itube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android2014.tubeclientpro.R;
import com.cyledex.itube.config.Comment;

import java.util.List;

/**
 * Rows of comments: author, time and text.
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show up once the adapter is told the data
	 * changed.
	 */
	private final List<Comment> comments;
	private final LayoutInflater inflater;

	public CommentAdapter(List<Comment> comments, Context context) {
		this.comments = comments;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it does not follow a comment when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row is assumed to come from comment_item; a row from another layout would lack
		// the TextViews.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.comment_item, parent, false);
		Comment comment = comments.get(position);
		((TextView) row.findViewById(R.id.comment_author)).setText(comment.getAuthor());
		((TextView) row.findViewById(R.id.comment_time)).setText(comment.getTime());
		((TextView) row.findViewById(R.id.comment_text)).setText(comment.getText());
		return row;
	}
}
