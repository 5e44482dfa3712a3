package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook access token and its expiry in a preferences file of its own (the default
 * preferences' "token" and "tokenSecret" hold Twitter's).
 */
public class SessionStore {

	private static final String PREF_SESSION = "facebook-session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires";

	public static boolean save(Facebook session, Context context) {
		return context.getSharedPreferences(PREF_SESSION, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, session.getAccessToken())
				.putLong(KEY_EXPIRES, session.getAccessExpires()).commit();
	}

	/** Puts the saved token back; true when it is still valid. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences saved = context.getSharedPreferences(PREF_SESSION, Context.MODE_PRIVATE);
		session.setAccessToken(saved.getString(KEY_TOKEN, null));
		session.setAccessExpires(saved.getLong(KEY_EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREF_SESSION, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
