package com.facebook.android;

/**
 * Facebook values shared between listeners.
 */
public class Utility {

	/** Id of the signed-in Facebook user. */
	public static String userUID;
}
