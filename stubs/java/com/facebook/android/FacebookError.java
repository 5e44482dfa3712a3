/*
 * Stand-in for FacebookError of the Facebook Android SDK (outside code that no registry serves): an error
 * that the Graph service (here the stand-in server) reported. Only the members the app calls.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
