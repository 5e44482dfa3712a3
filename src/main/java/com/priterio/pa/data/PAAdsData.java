/*
 * Holds one ad entry as seven strings. Each is written by a setter and returned unchanged by its
 * getter, and the no-argument constructor leaves every field at its empty-string default.
 */
package com.priterio.pa.data;

public class PAAdsData {
	private String adsId = "";
	private String adsType = "";
	private String adsName = "";
	private String adsUrl = "";
	private String adsSponser = "";
	/**
	 * The ticket count is kept as text, not a number; callers that need arithmetic must parse it
	 * themselves and handle the "" it holds before any value is set.
	 */
	private String adsTicketCount = "";
	private String adsThumbnail = "";
	
	
	public PAAdsData () {}

	public String getAdsId() {
		return adsId;
	}

	public String getAdsType() {
		return adsType;
	}

	public String getAdsName() {
		return adsName;
	}

	public String getAdsUrl() {
		return adsUrl;
	}

	public String getAdsSponser() {
		return adsSponser;
	}

	public String getAdsTicketCount() {
		return adsTicketCount;
	}

	public String getAdsThumbnail() {
		return adsThumbnail;
	}

	public void setAdsId(String adsId) {
		this.adsId = adsId;
	}

	public void setAdsType(String adsType) {
		this.adsType = adsType;
	}

	public void setAdsName(String adsName) {
		this.adsName = adsName;
	}

	public void setAdsUrl(String adsUrl) {
		this.adsUrl = adsUrl;
	}

	public void setAdsSponser(String adsSponser) {
		this.adsSponser = adsSponser;
	}

	public void setAdsTicketCount(String adsTicketCount) {
		this.adsTicketCount = adsTicketCount;
	}

	public void setAdsThumbnail(String adsThumbnail) {
		this.adsThumbnail = adsThumbnail;
	}
	
}
