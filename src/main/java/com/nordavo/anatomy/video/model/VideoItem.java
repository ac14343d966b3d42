package com.nordavo.anatomy.video.model;

import java.io.Serializable;

/**
 * One video row of the videos table. It travels in intents to the player service, so it is
 * Serializable. Only what the screens read is kept: duration, the hd text and the course type
 * have no column in the shipped database, the category and viewed flag are read by no screen,
 * and the HD flag is set with setHd.
 */
public class VideoItem implements Serializable {

	private int id;
	private String title;
	private String description;
	private String url_thumb;
	private String url_video;
	private boolean favorites;
	private boolean hd;
	private String related;
	private String view_count;

	public VideoItem(int id, int category_id, String title, String description, String url_thumb,
			String url_video, String duration, String hd, String course_type, boolean viewd,
			boolean favorites, String related, String view_count) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.url_thumb = url_thumb;
		this.url_video = url_video;
		this.favorites = favorites;
		this.related = related;
		this.view_count = view_count;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl_thumb() {
		return url_thumb;
	}

	public String getUrl_video() {
		return url_video;
	}

	public boolean isFavorites() {
		return favorites;
	}

	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	public boolean isHd() {
		return hd;
	}

	public void setHd(boolean hd) {
		this.hd = hd;
	}

	/** Comma-separated ids of related videos. */
	public String getRelated() {
		return related;
	}

	public String getView_count() {
		return view_count;
	}
}
