package com.priterio.pa;

/**
 * SDK-wide settings and a few shared flags.
 */
public class PAConfig {

	/** Permissions requested when logging in with Facebook. */
	public static final String[] FACEBOOK_PERMISSIONS = { "publish_stream", "email",
			"user_birthday", "user_location", "offline_access" };

	public static final String EMAIL_SUBJECT = "Play TelleFen with me on Pocket Arena";
	public static final String EMAIL_TEXT = "Hi! I'm playing TelleFen on Pocket Arena. "
			+ "Join me and challenge me to a game!";

	/** True while PAMyProfileActivity is shown. */
	public static boolean isInMyProfile = false;

	/** True when the Facebook login was started from the notifications screen. */
	public static boolean IsFromNotification = false;

	private PAConfig() {}

	/**
	 * Base URL of the Pocket Arena server, ending with "/". Read from the system property
	 * "pa.server" on every call.
	 */
	public static String getServerUrl() {
		return System.getProperty("pa.server", "http://localhost:8642/");
	}
}
