/*
 * Holds three settings, invite, find and publicity, as strings that start as "" and are stored and
 * returned unchanged. No value is checked, so any string is accepted.
 */
package com.priterio.pa.data;

public class PASettingsData  {
	private String invite = "";
	private String find = "";
	private String publicity = "";
	
	public PASettingsData () {}

	public void setInvite(String invite) {
		this.invite = invite;
	}

	public String getInvite() {
		return invite;
	}

	public void setFind(String find) {
		this.find = find;
	}

	public String getFind() {
		return find;
	}
	
	public void setPublicity(String publicity) {
		this.publicity = publicity;
	}

	public String getPublicity() {
		return publicity;
	}

}
