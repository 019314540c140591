/*
 * Binds Video objects to related_video_item rows: it sets the title, channel name and formatted
 * view count, and asks the shared ImageLoader to load the medium thumbnail into the row's image.
 */
package com.cyledex.itube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android2014.tubeclientpro.R;
import com.google.api.services.youtube.model.Video;
import com.cyledex.itube.util.ImageOptions;
import com.cyledex.itube.util.NumberFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of videos: thumbnail, title, channel and views. A row's id is its position.
 */
public class RelatedVideoAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, as passed in; it is not copied.
	 */
	private final List<Video> videos;

	public RelatedVideoAdapter(Context context, List<Video> videos) {
		this.context = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles the given row when there is one, so every field is set again below and nothing
		// from the old video is left.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.related_video_item, parent, false);
		// Each video needs a snippet, statistics with a view count and a medium thumbnail; the
		// getters are chained with no null checks.
		Video video = videos.get(position);
		((TextView) row.findViewById(R.id.video_title)).setText(video.getSnippet().getTitle());
		((TextView) row.findViewById(R.id.video_channel)).setText(video.getSnippet().getChannelTitle());
		((TextView) row.findViewById(R.id.video_views)).setText(context.getString(R.string.countview,
				NumberFormatter.formatCount(video.getStatistics().getViewCount().toString())));
		// The ImageLoader must be initialised first, as HostActivity does.
		ImageLoader.getInstance().displayImage(video.getSnippet().getThumbnails().getMedium().getUrl(),
				(ImageView) row.findViewById(R.id.video_thumb), ImageOptions.forDefaultImage(R.drawable.video_placeholder));
		return row;
	}
}
