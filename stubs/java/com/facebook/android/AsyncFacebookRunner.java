/*
 * Stand-in for AsyncFacebookRunner of the Facebook Android SDK (outside code that no registry serves): runs
 * Facebook.request on a worker thread and hands the stand-in server's JSON to the listener on that thread.
 * Only the members the app calls.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.os.Bundle;

public class AsyncFacebookRunner {

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/** A Graph GET; an "error" reply goes to onFacebookError, a failed connection to the matching callback. */
	public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = mFacebook.request(graphPath, parameters, "GET");
					Facebook.parse(response);
					listener.onComplete(response, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
