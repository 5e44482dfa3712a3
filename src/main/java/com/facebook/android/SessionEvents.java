/*
 * Passes Facebook login results to every AuthListener added through addAuthListener, and logout
 * starts to the LogoutListener list. Both lists are static, so all callers share the same
 * registrations.
 */
package com.facebook.android;

import java.util.LinkedList;

/**
 * Hands Facebook login and logout events to the registered listeners.
 */
public class SessionEvents {

	public static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// Listeners run in the order they were added, on the caller's thread; a listener added
		// twice is called twice.
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public static interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
