package com.nordavo.anatomy.video.model;

import java.io.Serializable;

/**
 * One drawer category. The number is its video count; the id is the category's 1-based place in
 * DataManager.getAllCategory(), the same id the videos table keeps in category_id.
 */
public class CategoryItem implements Serializable {

	private int id;
	private String name;
	private String number;

	public CategoryItem(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * The display title: each word of the name with a capital first letter, so "anatomy videos"
	 * gives "Anatomy Videos".
	 */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		for (String word : name.split(" ")) {
			if (sb.length() > 0)
				sb.append(' ');
			if (word.length() > 0)
				sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return sb.toString();
	}
}
