/*
 * Extends PAXmlResponseData with the user's pascore and adscore, plus the opponent's id, name and
 * two scores. Each of these is set and read through plain accessors.
 */
package com.priterio.pa.data;

public class PAXmlOpponentResponseData extends PAXmlResponseData {
	/**
	 * These six fields have no initializer, so unlike most data classes in this package their
	 * getters return null, not "", until the matching setter runs.
	 */
	private String pascore;
	private String adscore;
	private String opponentId;
	private String opponentName;
	private String opponentPaScore;
	private String opponentAdScore;

	public void setPascore(String pascore) {
		this.pascore = pascore;
	}
	public String getPascore() {
		return pascore;
	}

	public void setAdscore(String adscore) {
		this.adscore = adscore;
	}
	public String getAdscore() {
		return adscore;
	}

	public void setOpponentId(String opponentId) {
		this.opponentId = opponentId;
	}
	public String getOpponentId() {
		return opponentId;
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}
	public String getOpponentName() {
		return opponentName;
	}

	public void setOpponentPaScore(String opponentPaScore) {
		this.opponentPaScore = opponentPaScore;
	}
	public String getOpponentPaScore() {
		return opponentPaScore;
	}

	public void setOpponentAdScore(String opponentAdScore) {
		this.opponentAdScore = opponentAdScore;
	}
	public String getOpponentAdScore() {
		return opponentAdScore;
	}

}
