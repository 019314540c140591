package com.cyledex.itube.util;

import com.cyledex.itube.config.Comment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the comments feed's JSON: feed.entry[] with author[0].name.$t, content.$t and
 * published.$t.
 */
public class CommentParser {

	/** An empty list when the feed has no entries; null when the text is not such a feed. */
	public static List<Comment> parse(String json) {
		try {
			JSONObject feed = new JSONObject(json).getJSONObject("feed");
			// opt, so a feed without entries gives an empty list instead of an exception.
			JSONArray entries = feed.optJSONArray("entry");
			List<Comment> comments = new ArrayList<Comment>();
			for (int i = 0; entries != null && i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				Comment comment = new Comment();
				// Only the first author is kept; a missing field in any entry makes the whole
				// parse return null, not just that entry.
				comment.setAuthor(entry.getJSONArray("author").getJSONObject(0).getJSONObject("name").getString("$t"));
				comment.setText(entry.getJSONObject("content").getString("$t"));
				comment.setTime(entry.getJSONObject("published").getString("$t"));
				comments.add(comment);
			}
			return comments;
		} catch (JSONException e) {
			return null;
		}
	}
}
