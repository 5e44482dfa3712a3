/*
 * Stand-in for the Facebook class of the Facebook Android SDK (a sign-in service that cannot be had here).
 * authorize signs the stand-in server's Facebook account in and keeps its access token and expiry;
 * request sends Graph calls to the same server ({pa.server}graph/{path}), which answers in JSON.
 * Only the members the app calls.
 */
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priterio.pa.PAConfig;

public class Facebook {

	/** A token last set this long ago is extended by extendAccessTokenIfNeeded. */
	private static final long EXTEND_AFTER_MS = 24L * 60 * 60 * 1000;

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires; // ms since the epoch, 0: never expires
	private long mLastAccessUpdate;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/** Signs in on a worker thread; the listener hears the result on the main thread. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Bundle params = new Bundle();
		params.putString("client_id", mAppId);
		signIn(params, listener);
	}

	/** The sign-in already ended in authorize, so an activity result has nothing to hand on. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Asks for a new expiry of a valid token set more than a day ago; the listener may be null. */
	public boolean extendAccessTokenIfNeeded(Context context, final ServiceListener listener) {
		if (isSessionValid() && System.currentTimeMillis() - mLastAccessUpdate > EXTEND_AFTER_MS) {
			Bundle params = new Bundle();
			params.putString("client_id", mAppId);
			params.putString("fb_exchange_token", mAccessToken);
			signIn(params, new DialogListener() {
				public void onComplete(Bundle values) {
					if (listener != null) listener.onComplete(values);
				}

				public void onFacebookError(FacebookError e) {
					if (listener != null) listener.onFacebookError(e);
				}

				public void onError(DialogError e) {
					if (listener != null) listener.onError(new Error(e.getMessage(), e));
				}

				public void onCancel() {
				}
			});
		}
		return true;
	}

	private void signIn(final Bundle params, final DialogListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject token = parse(request("oauth/access_token", params, "POST"));
					final Bundle values = new Bundle();
					values.putString("access_token", token.optString("access_token"));
					values.putString("expires_in", token.optString("expires_in"));
					long expiresIn = token.optLong("expires_in");
					setAccessToken(values.getString("access_token"));
					setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
					main.post(new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final FacebookError e) {
					main.post(new Runnable() {
						public void run() {
							listener.onFacebookError(e);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							listener.onError(new DialogError(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	/** Sends a Graph call with the access token and returns the reply, an error reply included. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder form = new StringBuilder("format=json");
		if (mAccessToken != null) {
			form.append("&access_token=").append(URLEncoder.encode(mAccessToken, "UTF-8"));
		}
		for (String key : params.keySet()) {
			form.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		String url = PAConfig.getServerUrl() + "graph/" + (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
		if (post) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** The reply as JSON; an "error" reply or one that is not JSON throws FacebookError. */
	static JSONObject parse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				throw new FacebookError(error.optString("message"));
			}
			return json;
		} catch (JSONException e) {
			throw new FacebookError("Unreadable Graph reply: " + response);
		}
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
		mLastAccessUpdate = System.currentTimeMillis();
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public static interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}
}
