/*
 * Holds one reward record as six strings. Each string is filled through its setter and read back
 * unchanged through the matching getter, and nothing parses or checks the id, type or date.
 */
package com.priterio.pa.data;

public class PAAchievementData {
	/**
	 * Every field starts as the empty string, so a getter returns "" rather than null until its
	 * setter runs, unless a caller passes null to that setter.
	 */
	private String rewardId = "";
	private String rewardName = "";
	private String rewardType = "";
	private String rewardImage = "";
	private String sponser = "";
	private String date = "";
	
	public void setRewardId (String _rewardId) {
		rewardId = _rewardId;
	}
	
	public String getRewardId() {
		return rewardId;
	}
	
	public void setRewardName (String _rewardName) {
		rewardName = _rewardName;
	}
	
	public String getRewardName() {
		return rewardName;
	}
	
	public void setRewardType (String _rewardType) {
		rewardType = _rewardType;
	}
	
	public String getRewardType() {
		return rewardType;
	}
	
	public void setRewardImage (String _rewardImage) {
		rewardImage = _rewardImage;
	}
	
	public String getRewardImage() {
		return rewardImage;
	}
	
	public void setSponser (String _sponser) {
		sponser = _sponser;
	}
	
	public String getSponser() {
		return sponser;
	}

	public void setDate (String _date) {
		date = _date;
	}
	
	public String getDate() {
		return date;
	}
}
