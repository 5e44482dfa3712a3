/*
 * Holds one sponsored campaign: id, title, reward, sponser, start and end dates, serving value,
 * image URL and reward point, plus a public xmlResponse slot. Every value is a string set and
 * returned unchanged, with no date comparison or numeric parsing.
 */
package com.priterio.pa.data;

public class PAMainSponsorData {
	private String campaignId = "";
	private String campaignTitle = "";
	private String reward = "";
	private String sponser = "";
	/**
	 * startDate and endDate are independent strings; no check keeps the end after the start or
	 * enforces any format.
	 */
	private String startDate = "";
	private String endDate = "";
	private String serving = "";
	private String imageUrl = "";
	/**
	 * rewardPoint is text kept apart from reward, so the two may disagree; callers needing a
	 * number must parse it and handle the "" default.
	 */
	private String rewardPoint = "";
 
	/**
	 * Public and null after construction; unlike the string fields it has no accessor and no empty
	 * default.
	 */
	public PAXmlResponseData xmlResponse = null;
	 
	public PAMainSponsorData () {}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignTitle(String campaignTitle) {
		this.campaignTitle = campaignTitle;
	}

	public String getCampaignTitle() {
		return campaignTitle;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getReward() {
		return reward;
	}

	public void setSponser(String sponser) {
		this.sponser = sponser;
	}

	public String getSponser() {
		return sponser;
	}
 
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setServing(String serving) {
		this.serving = serving;
	}

	public String getServing() {
		return serving;
	}

	public void setRewardPoint(String rewardPoint) {
		this.rewardPoint = rewardPoint;
	}

	public String getRewardPoint() {
		return rewardPoint;
	}

}
