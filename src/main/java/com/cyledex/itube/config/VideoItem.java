/*
 * Keeps one related video's details in private fields, each set and read through a plain setter
 * and getter with no checks, so any field stays null until its setter is called.
 */
package com.cyledex.itube.config;

/**
 * A related video with its details, as YouTubeClient.toVideoItems makes it.
 */
public class VideoItem {

	private String channelTitle;
	/**
	 * The like and dislike counts are BigInteger, so they hold whole numbers of any size, while
	 * the view count next to them is kept as text.
	 */
	private java.math.BigInteger dislikeCount;
	private java.math.BigInteger likeCount;
	private String thumbnailUrl;
	private String description;
	/**
	 * Stored as text; nothing here parses it or checks its form.
	 */
	private String duration;
	private String title;
	/**
	 * A string rather than a number, so no numeric range applies to it in this class.
	 */
	private String viewCount;
	private String publishedAt;

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public java.math.BigInteger getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(java.math.BigInteger dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public java.math.BigInteger getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(java.math.BigInteger likeCount) {
		this.likeCount = likeCount;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}
}
