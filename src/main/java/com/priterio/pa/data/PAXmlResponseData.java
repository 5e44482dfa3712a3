package com.priterio.pa.data;

/**
 * Status and message of a server response. Both start as "", so callers may compare them
 * without a null check. Status is "OK" or "ER".
 */
public class PAXmlResponseData {
	private String status = "";
	private String message = "";

	public PAXmlResponseData () {}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
