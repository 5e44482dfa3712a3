/*
 * Stand-in for DialogError of the Facebook Android SDK (outside code that no registry serves): the sign-in
 * could not reach the service. Only the members the app calls.
 */
package com.facebook.android;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
