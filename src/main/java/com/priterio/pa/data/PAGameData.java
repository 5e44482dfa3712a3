/*
 * Holds one game's descriptive fields as plain strings with getters and setters, with no parsing
 * or checking. Each field starts empty, so a getter returns "" until its setter is called.
 */
package com.priterio.pa.data;

/**
 * One game entry. All fields start as "".
 */
public class PAGameData {
	private String gameId = "";
	private String name = "";
	private String company = "";
	/**
	 * Kept as text, and no date parsing happens here.
	 */
	private String releaseDate = "";
	private String description = "";
	private String iconUrl = "";
	private String type = "";
	private String comment = "";

	public PAGameData () {}

	public String getGameId() {
		return gameId;
	}

	/**
	 * Setters store whatever they receive, null included, so the empty default holds only until
	 * the first set.
	 */
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
