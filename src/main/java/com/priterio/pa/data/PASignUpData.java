package com.priterio.pa.data;

/**
 * Account credentials. authNumber is "0" for a guest, "1" for an email account and "2" for a
 * Facebook account. All fields start as "". xmlResponse is set only when the server returned a
 * status or error; it stays null on success.
 */
public class PASignUpData {
	private String authNumber = "";
	private String authKey = "";
	private String userName = "";

	public PAXmlResponseData xmlResponse = null;

	public PASignUpData () {}

	public String getAuthNumber() {
		return authNumber;
	}

	public void setAuthNumber(String authNumber) {
		this.authNumber = authNumber;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
