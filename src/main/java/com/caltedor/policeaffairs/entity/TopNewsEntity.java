/*
 * Serializable news item filled from server JSON. The latest-news screen sets id, title, addTime
 * and amark, while the background service sets id, title and picture. The service sends a list of
 * these as an intent extra, which needs the type to stay Serializable.
 */
package com.caltedor.policeaffairs.entity;

import java.io.Serializable;

public class TopNewsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int newsId;
	private String title;
	/**
	 * Kept as the server's text; it is not parsed into a date here.
	 */
	private String addTime;
	private String amark;
	private String picture;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAmark() {
		return amark;
	}

	public void setAmark(String amark) {
		this.amark = amark;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
