package com.priterio.pa.data;

/**
 * Name and Pocket Arena serial of the host game. setPaSecret and getPaSerial read and write the
 * same field.
 */
public class PAGameInfoData {
	private String gameName = "";
	private String paSerial = "";

	public PAGameInfoData () {}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPaSerial() {
		return paSerial;
	}

	public void setPaSecret(String paSerial) {
		this.paSerial = paSerial;
	}

}
