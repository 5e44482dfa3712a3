/*
 * Holds one user's profile and standing: identity, nickname, gender, birthday, email, photo,
 * location, games played, victories, victory point, friends, three ranks, a friend flag, last
 * access date, rewards and a notification count. Every field except that count is a string
 * starting as "" and returned as stored. Several list and parcel classes in this package create an
 * instance in their constructors, so callers fill it in place.
 */
package com.priterio.pa.data;

public class PAUserInfoData  {
	private String userId = "";
	private String nickName = "";	
	private String userName = "";
	private String userGender = "";
	private String userBirthday = "";
	private String userEmail = "";
	private String userPhoto = "";
	private String userLocation = "";
	private String userGamePlayed = "";
	private String userVictories = "";
	private String userVictoryPoint = "";
	private String userFriends = "";
	/**
	 * userRank, friendRank and countryRank are three separate strings; setting one leaves the
	 * other two unchanged.
	 */
	private String userRank = "";
	/**
	 * isFriend is text, not a boolean, so code that branches on it must compare strings, and it
	 * reads "" before its setter runs.
	 */
	private String isFriend = "";
	private String userLastAccessDate = "";
	/**
	 * The only non-string field, an Integer autoboxed from 0, so the getter returns 0 by default.
	 * setNotficationCount accepts null, after which unboxing the getter's result to int throws
	 * NullPointerException.
	 */
	private Integer notifyCount = 0 ;
	private String rewards = "";
	private String friendRank = "";
	private String countryRank = "";
	
	/**
	 * Public and null after construction; it has no accessor and the constructor does not set it.
	 */
	public PAXmlResponseData xmlResponse = null;
	
	public String getFriendRank() {
		return friendRank;
	}

	public void setFriendRank(String friendRank) {
		this.friendRank = friendRank;
	}

	public String getCountryRank() {
		return countryRank;
	}

	public void setCountryRank(String countryRank) {
		this.countryRank = countryRank;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public PAUserInfoData () {}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}
	
	public String getUserGamePlayed() {
		return userGamePlayed;
	}

	public void setUserGamePlayed(String userGamePlayed) {
		this.userGamePlayed = userGamePlayed;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}
 
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
 
	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getUserLocation() {
		return userLocation;
	}
  
	public void setUserVictories(String userVictories) {
		this.userVictories = userVictories;
	}

	public String getUserVictories() {
		return userVictories;
	}
	
	public void setUserVictoryPoint(String userVictoryPoint) {
		this.userVictoryPoint = userVictoryPoint;
	}

	public String getUserVictoryPoint() {
		return userVictoryPoint;
	}

	public void setUserFriends(String userFriends) {
		this.userFriends = userFriends;
	}

	public String getUserFriends() {
		return userFriends;
	}

	public void setUserLastAccessDate(String userLastAccessDate) {
		this.userLastAccessDate = userLastAccessDate;
	}

	public String getUserLastAccessDate() {
		return userLastAccessDate;
	}

	public void setUserRank(String userRank) {
		this.userRank = userRank;
	}

	public String getUserRank() {
		return userRank;
	}

	public void setNotficationCount(Integer notficationCount) {
		this.notifyCount = notficationCount;
	}

	public Integer getNotficationCount() {
		return notifyCount;
	}

	public void setRewards(String rewards) {
		this.rewards = rewards;
	}

	public String getRewards() {
		return this.rewards;
	}
}
