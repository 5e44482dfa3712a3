/*
 * Signs the user in to Twitter in two background steps, each handing back to the main thread
 * through a Handler. onCreate gets a request token and opens the authorization URL in the browser.
 * onNewIntent then receives the callback and trades its verifier for an access token. The token is
 * saved and used to build PAManager's shared Twitter client. Any failure logs, toasts and closes
 * the screen.
 */
package com.twitter.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAMyFrienedsListActivity;

import oauth.signpost.OAuth;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

/**
 * Signs the user in to Twitter with PAManager's OAuth consumer and provider: a request token, the
 * user's authorization in the browser, which returns to CALLBACK_URL (this Activity's intent
 * filter) with a verifier, and then the access token. The token is kept in the default
 * preferences as "token" and "tokenSecret", and the screen named by "LastActivity" opens again.
 */
public class TwitterLogIn extends Activity {
	private static final String TAG = "TwitterLogIn";
	public static final String CALLBACK_URL = "tellefen-twitter://callback";

	private Handler mHandler = new Handler();
	private String mLastActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here, and returnToLastActivity opens a screen only for its two known names;
		// for any other value, including null, it just closes.
		mLastActivity = getIntent().getStringExtra("LastActivity");

		new Thread(new Runnable() {
			public void run() {
				try {
					// The consumer keeps the request token it receives here, and the access-token
					// step later needs that token together with the verifier.
					final String authUrl = PAManager.getInstance().mProvider.retrieveRequestToken(
							PAManager.getInstance().mConsumer, CALLBACK_URL);
					mHandler.post(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Intents that do not carry the callback URL are ignored, because only the callback holds
		// the verifier.
		if (uri == null || !uri.toString().startsWith(CALLBACK_URL)) {
			return;
		}
		final String verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
		new Thread(new Runnable() {
			public void run() {
				try {
					PAManager manager = PAManager.getInstance();
					manager.mProvider.retrieveAccessToken(manager.mConsumer, verifier);
					String token = manager.mConsumer.getToken();
					String tokenSecret = manager.mConsumer.getTokenSecret();
					// commit writes synchronously, which is acceptable on this background thread.
					PreferenceManager.getDefaultSharedPreferences(TwitterLogIn.this).edit()
							.putString("token", token).putString("tokenSecret", tokenSecret).commit();
					manager.oauthClient = new OAuthSignpostClient("YOUR_TWITTER_CONSUMER_KEY",
							"YOUR_TWITTER_CONSUMER_SECRET", token, tokenSecret);
					// Once mTwitter is set, screens such as the game end screen post directly
					// instead of starting this sign-in again.
					manager.mTwitter = new Twitter(null, manager.oauthClient);
					mHandler.post(new Runnable() {
						public void run() {
							returnToLastActivity();
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}).start();
	}

	/**
	 * Reached from either background thread, so a failed step never leaves this screen open.
	 */
	private void failed(Exception e) {
		PALog.e(TAG, e.toString());
		PAManager.getInstance().mUtils.showToast("Twitter sign-in failed");
		finish();
	}

	private void returnToLastActivity() {
		Intent intent = null;
		if ("PAMyFrinedsListActivity".equals(mLastActivity)) {
			intent = new Intent(this, PAMyFrienedsListActivity.class);
		} else if ("PAChallengeFriendActivity".equals(mLastActivity)) {
			intent = new Intent(this, PAChallengeFriendActivity.class);
		}
		if (intent != null) {
			// CLEAR_TOP with SINGLE_TOP brings back an existing instance of that screen and drops
			// the screens above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}
}
