/*
 * Holds one challenge between the user and an opponent: both sides' PA and AD scores, the result,
 * the requester, tickets spent, start and finish dates, and a games count. Every value is a string
 * set and read through plain accessors. There is no parsing, ordering or cross-field check, so any
 * setter may be called at any time and in any order.
 */
package com.priterio.pa.data;

public class PAChallengeData  {
	
	/**
	 * This is the one field with no counterpart in the challenge group of PAHistoryData; like the
	 * rest it starts as "" and its accessors at the end of the class return it as stored.
	 */
	private String currentGamesCount = "";
	private String challengeId = "";
	/**
	 * The user's and opponent's scores are independent strings; nothing here compares them or
	 * derives userResult from them, so the result must be set on its own.
	 */
	private String userPaScore = "";
	private String userAdScore = "";
	private String userResult = "";
	private String requester = "";
	private String opponentId = "";
	private String opponentName = "";
	private String opponentPaScore = "";
	private String opponentAdScore = "";
	private String spentTicket = "";
	/**
	 * Start and finish dates are opaque strings with no enforced format; finishdate stays "" until
	 * setFinishdate runs, and startdate is read back through getstartdate.
	 */
	private String startdate = "";
	private String finishdate = "";
	
	public PAChallengeData () {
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

	/**
	 * This writes only the PA score; the AD score has its own setter.
	 */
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
	
	public void setCurrentGamesCount (String _currentGamesCount) {
		currentGamesCount = _currentGamesCount;
	}
	
	public String getCurrentGamesCount() {
		return currentGamesCount;
	}
	
}
