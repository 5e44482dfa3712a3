/*
 * Holds one history entry whose fields fall into three groups: challenge, friend and news. A
 * historyType string and a notifications count are carried alongside. All three groups exist on
 * every instance and are read and written through plain accessors, so the groups a caller does not
 * fill simply stay "". The challenge group repeats the fields of PAChallengeData except its games
 * count.
 */
package com.priterio.pa.data;

public class PAHistoryData  {
	/**
	 * The count is a string returned exactly as stored; nothing here ties it to the Integer count
	 * kept in PAUserInfoData.
	 */
	private String notificationsCount = "";
	/**
	 * historyType is only stored and returned; no method in this class branches on it or clears
	 * the other groups when it changes.
	 */
	private String historyType = "";
	
	private String challengeId = "";
	private String userPaScore = "";
	private String userAdScore = "";
	private String userResult = "";
	private String requester = "";
	private String opponentId = "";
	private String opponentName = "";
	private String opponentPaScore = "";
	private String opponentAdScore = "";
	private String spentTicket = "";
	private String startdate = "";
	private String finishdate = "";
	
	/**
	 * Friend fields default to "" like the challenge fields above, and are independent of
	 * opponentId and opponentName even though both groups name another user.
	 */
	private String friendId = "";
	private String friendName = "";
	private String friendGender = "";
	private String friendLastaccessdate = "";
	
	private String  newsId;
	private String newsTitle;
	private String description;
	private String newsLink;
	private String newsDate;
	
	/**
	 * Sets each news field to "" through its setter. The five news fields have no initializer, so
	 * without these calls they would start as null. That would make them unlike every other field
	 * here, and getters such as getNewsTitle would then return null.
	 */
	public PAHistoryData () {
		setNewsId("");
		setNewsTitle("");
		setDescription("");
		setNewsLink("");
		setNewsDate("");

	}

	public String getOpponentId() {
		return opponentId;
	}

	public void setOpponentId(String opponentId) {
		this.opponentId = opponentId;
	}

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getUserPaScore() {
		return userPaScore;
	}

	public void setUserPaScore(String userPaScore) {
		this.userPaScore = userPaScore;
	}

	public String getUserAdScore() {
		return userAdScore;
	}

	public void setUserAdScore(String userAdScore) {
		this.userAdScore = userAdScore;
	}

	public String getUserResult() {
		return userResult;
	}

	public void setUserResult(String userResult) {
		this.userResult = userResult;
	}

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public String getOpponentPaScore() {
		return opponentPaScore;
	}

	public void setOpponentPaScore(String opponentPaScore) {
		this.opponentPaScore = opponentPaScore;
	}

	public String getOpponentAdScore() {
		return opponentAdScore;
	}

	public void setOpponentAdScore(String opponentAdScore) {
		this.opponentAdScore = opponentAdScore;
	}

	public String getSpentTicket() {
		return spentTicket;
	}

	public void setSpentTicket(String spentTicket) {
		this.spentTicket = spentTicket;
	}

	/**
	 * getstartdate here and getStartdate further down both return the same startdate field, so
	 * either name reads the value last passed to setStartdate.
	 */
	public String getstartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getHistoryType() {
		return historyType;
	}

	public void setHistoryType(String historyType) {
		this.historyType = historyType;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendGender() {
		return friendGender;
	}

	public void setFriendGender(String friendGender) {
		this.friendGender = friendGender;
	}

	public String getFriendLastaccessdate() {
		return friendLastaccessdate;
	}

	public void setFriendLastaccessdate(String friendLastaccessdate) {
		this.friendLastaccessdate = friendLastaccessdate;
	}

	public String getStartdate() {
		return startdate;
	}
	
	/**
	 * News setters store the reference they are given, so passing null replaces the "" the
	 * constructor set and the matching getter then returns null.
	 */
	public void setNewsId (String _newsId) {
		newsId = _newsId;
	}
	
	public String getNewsId() {
		return newsId;
	}

	public void setNewsTitle (String _newsTitle) {
		newsTitle = _newsTitle;
	}

	public String getNewsTitle() {
		return newsTitle;
	}
	
	public void setDescription (String _description) {
		description = _description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setNewsLink (String _newsLink) {
		newsLink = _newsLink;
	}
	
	public String getNewsLink() {
		return newsLink;
	}
	
	public void setNewsDate (String _newsDate) {
		newsDate = _newsDate;
	}
	
	public String getNewsDate() {
		return newsDate;
	}
	
	public void setNotificationsCount (String _notificationsCount) {
		notificationsCount = _notificationsCount;
	}
	
	public String getNotificationsCount() {
		return notificationsCount;
	}
	
}
