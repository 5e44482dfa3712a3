/*
 * Holds one ranking row of six strings: rank, tickets, userid, username, vectories and last access
 * date. Each is set and read back through plain accessors with no parsing.
 */
package com.priterio.pa.data;

public class PARankData  {
	/**
	 * Rank and tickets are strings, so sorting rows by them compares text: "10" sorts before "9"
	 * unless the caller parses them to numbers first.
	 */
	private String rank = "";
	private String tickets = "";
	private String userid = "";
	private String username = "";
	private String vectories  = "";
	private String lastaccessdate = "";
	
	public PARankData () {
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getTickets() {
		return tickets;
	}

	public void setTickets(String tickets) {
		this.tickets = tickets;
	}

	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}
 
	public void setVectories(String vectories) {
		this.vectories = vectories;
	}

	public String getVectories() {
		return vectories;
	}
 

	public String getUserId() {
		return userid;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getLastAccessDate() {
		return lastaccessdate;
	}

	public void setLastAccessDate(String lastaccessdate) {
		this.lastaccessdate = lastaccessdate;
	}
 
	
}
