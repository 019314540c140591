/*
 * A plain holder for one comment's author, text and time, each kept as the string its setter was
 * given, with no checks or conversion.
 */
package com.cyledex.itube.config;

/**
 * One comment of a video's comments feed.
 */
public class Comment {

	private String author;
	private String text;
	private String time;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
