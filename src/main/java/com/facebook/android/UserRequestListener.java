/*
 * Carries a Facebook login from the user's Graph profile through to the app's own sign-in.
 * onComplete reads the profile fields and posts to mHandler, which calls facebookLogin(). That
 * method starts a worker thread running either the facebookLogin runnable or, when the
 * profile-update flag is set, getAuthKey. Each worker sends the profile and the stored auth pair
 * through PAParseXml, replaces PAManager's mSignUpData and fetches user info, then posts a result
 * runnable back to mHandler. The result runnable checks, saves and navigates.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.priterio.pa.PAConfig;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAMyProfileActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class UserRequestListener extends BaseRequestListener {

	private ProgressDialog mProgress;
	private Context mContext;

	/**
	 * Profile values parsed in onComplete; mFbNickName holds the Graph "username" and mFbUserName
	 * the "name".
	 */
	private String mFbId;
	private String mFbNickName;
	private String mFbUserName;
	private String mFbEmail;
	private String mFbGender;
	/**
	 * Auth pair copied from mSignUpData by the result runnables after the server reply.
	 */
	private String mAuthkey;
	private String mAuthnumber;
	/**
	 * Fetched on the worker thread and published to PAManager only after saveUserData succeeds.
	 */
	private PAUserInfoData mUserInfo;

	/**
	 * Handler() binds to the Looper of the constructing thread, so onComplete's post and both
	 * result runnables run there; that thread needs a Looper.
	 */
	private Handler mHandler = new Handler();

	public UserRequestListener(Context context, ProgressDialog progress) {
		mProgress = progress;
		mContext = context;
	}

	/**
	 * The accessors share the fields the runnables use; unless set here, the values are null until
	 * onComplete and a result runnable have run.
	 */
	public String getmAuthkey() {
		return mAuthkey;
	}

	public void setmAuthkey(String authKey) {
		this.mAuthkey = authKey;
	}

	public String getmAuthnumber() {
		return mAuthnumber;
	}

	public void setmAuthnumber(String authNumber) {
		this.mAuthnumber = authNumber;
	}

	public String getmFbId() {
		return mFbId;
	}

	public void setmFbId(String fbId) {
		this.mFbId = fbId;
	}

	public String getmFbUserName() {
		return mFbUserName;
	}

	public void setmFbUserName(String fbUserName) {
		this.mFbUserName = fbUserName;
	}

	public String getmFbNickName() {
		return mFbNickName;
	}

	public void setmFbNickName(String fbNickName) {
		this.mFbNickName = fbNickName;
	}

	public String getmFbEmail() {
		return mFbEmail;
	}

	public void setmFbEmail(String fbEmail) {
		this.mFbEmail = fbEmail;
	}

	public String getmFbGender() {
		return mFbGender;
	}

	public void setmFbGender(String fbGender) {
		this.mFbGender = fbGender;
	}

	/**
	 * getString throws JSONException for a missing key. A response without, for example, "email"
	 * stops here: the spinner is dismissed, the reason shown and the login request never started.
	 */
	public void onComplete(String response, final Object state) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			PALog.e("FB", jsonObject.toString());
			mFbId = jsonObject.getString("id");
			mFbNickName = jsonObject.getString("username");
			mFbUserName = jsonObject.getString("name");
			mFbEmail = jsonObject.getString("email");
			mFbGender = jsonObject.getString("gender");

			// Also stored on Utility as the current user's id, before the login request starts.
			Utility.userUID = jsonObject.getString("id");

			mHandler.post(new Runnable() {
				public void run() {

					PALog.e("FACEBOOK", mFbId);
					PALog.e("FACEBOOK", mFbNickName);
					PALog.e("FACEBOOK", mFbUserName);
					PALog.e("FACEBOOK", mFbEmail);
					PALog.e("FACEBOOK", mFbGender);

					facebookLogin();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			PAManager.getInstance().mUtils.showToast(e.toString());
		}
	}

	/**
	 * Example: after isProfileUpdate(true) the thread runs getAuthKey and ends in setAuthKey; with
	 * the default false it runs the facebookLogin runnable and ends in resultRunnable.
	 */
	public void facebookLogin() {
		// The server request runs on its own thread so the handler's thread is not blocked. Its
		// result comes back through resultRunnable, or through setAuthKey for a profile update.
		Thread thread = new Thread(null, isUpdateProfile ? getAuthKey : facebookLogin, "facebookLogin");
		thread.start();
	}

	/**
	 * Plain-login worker; it reads mSignUpData's current auth pair, so mSignUpData must be
	 * non-null when it starts.
	 */
	public Runnable facebookLogin = new Runnable() {
		@Override
		public void run() {
			try {
				PALog.e("LOGIN", "Facebook login runnable");
				// Sends the current auth number and key with the profile fields, and the parsed
				// reply replaces mSignUpData. On an XML or IO failure the previous data stays, and
				// resultRunnable still runs.
				PAManager.getInstance().mSignUpData = PAParseXml.fbSignUpLoginRequest(
						"facebook", PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager
								.getInstance().mSignUpData.getAuthKey(),
						mFbId, mFbEmail, mFbNickName, mFbUserName, mFbGender);
				// The stored user name becomes the Graph "username" value, not the display name.
				PAManager.getInstance().mSignUpData.setUserName(mFbNickName);
				// Fetched here, off the handler's thread; kept once the sign-in is saved.
				mUserInfo = PAParseXml.getUserInfo(PAManager.getInstance().mSignUpData.getAuthNumber(),
						PAManager.getInstance().mSignUpData.getAuthKey());
			} catch (XmlPullParserException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			} catch (IOException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			}

			mHandler.post(resultRunnable);
		}
	};

	Runnable resultRunnable = new Runnable() {
		public void run() {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			PALog.d("TEST", "333");

			// With no mSignUpData nothing more happens. When xmlResponse is set it is a server
			// answer, and only status "ER" shows its message. Without it the reply is a success
			// whose auth pair is checked and saved.
			if (PAManager.getInstance().mSignUpData != null) {
				if (PAManager.getInstance().mSignUpData.xmlResponse != null) {
					if (PAManager.getInstance().mSignUpData.xmlResponse.getStatus().equals(
							"ER")) {
						Toast
								.makeText(
										mContext,
										PAManager.getInstance().mSignUpData.xmlResponse
												.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					// getAuthKey and getAuthNumber must not return null here, since both are
					// compared with equals.
					mAuthkey = PAManager.getInstance().mSignUpData.getAuthKey();
					mAuthnumber = PAManager.getInstance().mSignUpData.getAuthNumber();

					PALog.d("getAuthKey", "setAuthKey");
					PALog.d("getAuthNumber", "setAuthNumber: " + mAuthnumber);
					// If either value is empty, the user is told to restart and nothing is saved
					// or published.
					if (mAuthkey.equals("") || mAuthnumber.equals("")) {
						Toast.makeText(mContext, "Empty authkey and authnumber. Please restart.", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Only a successful save publishes mUserInfo and records profile progress;
						// a failed save shows a toast and leaves PAManager's user info unchanged.
						if (PAManager.getInstance().mUtils.saveUserData(PAManager.getInstance().mSignUpData)) {

							PALog.d("getAuth", "Auth save ok");
							PAManager.getInstance().mUserInfo = mUserInfo;

							PAManager.saveProfileProgress(mContext, 70);
							if (!PAManager.mIsNoAccount) {

								// An existing PAActivity in the task is reused, and finishing the
								// caller removes the login screen; the cast needs mContext to be
								// an Activity.
								Intent intent = new Intent(mContext, PAActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								mContext.startActivity(intent);

								((Activity) mContext).finish();
							} else {
								// A no-account login only clears the flag: no activity is started
								// or finished, so the next login navigates normally.
								PAManager.mIsNoAccount = false; 
							}
						} else {
							Toast.makeText(mContext, "Not saved authKey. Please restart.", Toast.LENGTH_SHORT)
							.show();
						}

					}
				}
			}
		}
	};
	
	/**
	 * Set through isProfileUpdate before the request; facebookLogin() reads it to pick the worker,
	 * and getAuthKey resets it after a profile update.
	 */
	private boolean isUpdateProfile = false;

	public void isProfileUpdate(boolean isUpdate){
		isUpdateProfile = isUpdate;
	}

	/**
	 * Worker for the profile-update choice; it posts setAuthKey even after an XML or IO error.
	 */
	public Runnable getAuthKey = new Runnable() {
		@Override
		public void run() {
			try {
				// Without the flag the plain login runs, with an extra step when the app was
				// opened from a notification.
				if (!isUpdateProfile) {

					if (PAConfig.IsFromNotification) {
						PALog.i("LOGIN", "Facebook login running 1");
						
						// The challenge game is started before the login request, and the
						// notification flag is cleared so later logins take the plain branch.
						PAManager.getInstance().startChallengeGame();
						
						PAConfig.IsFromNotification = false;
						// do login with facebook connect
						// call login and load main page
						PAManager.getInstance().mSignUpData = PAParseXml.fbSignUpLoginRequest(
								"facebook", PAManager.getInstance().mSignUpData.getAuthNumber(),
								PAManager.getInstance().mSignUpData.getAuthKey(), mFbId, mFbEmail,
								mFbNickName, mFbUserName, mFbGender);
						PAManager.getInstance().mSignUpData.setUserName(mFbNickName);
					} else {
						PALog.i("LOGIN", "Facebook login running 2");					
						// do login with facebook connect
						// call login and load main page
						PAManager.getInstance().mSignUpData = PAParseXml.fbSignUpLoginRequest(
								"facebook", PAManager.getInstance().mSignUpData.getAuthNumber(),
								PAManager.getInstance().mSignUpData.getAuthKey(), mFbId, mFbEmail,
								mFbNickName, mFbUserName, mFbGender);
						PAManager.getInstance().mSignUpData.setUserName(mFbNickName);
					}

				} else {
					PALog.i("LOGIN", "Facebook login running 3");
					
					PAActivity.userName = mFbNickName;

					PAManager.getInstance().mSignUpData = PAParseXml.fbSignUpLoginRequest(
							"facebook", PAManager.getInstance().mSignUpData.getAuthNumber(),
							PAManager.getInstance().mSignUpData.getAuthKey(), mFbId, mFbEmail,
							mFbNickName, mFbUserName, mFbGender);
					PAManager.getInstance().mSignUpData.setUserName(mFbNickName);
					
					// The profile screen is opened from this worker thread, before the user info
					// is fetched or the reply is checked.
					Intent intent = new Intent(mContext, PAMyProfileActivity.class);
					mContext.startActivity(intent);
					
					// Reset so a later facebookLogin() call on this listener runs the plain login.
					isUpdateProfile = false;
				}
				// Fetched here, off the handler's thread; kept once the sign-in is saved.
				mUserInfo = PAParseXml.getUserInfo(PAManager.getInstance().mSignUpData.getAuthNumber(),
						PAManager.getInstance().mSignUpData.getAuthKey());
			} catch (XmlPullParserException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			} catch (IOException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			}
			mHandler.post(setAuthKey);
		}
	};

	/**
	 * Mirrors resultRunnable but reports errors with an alert instead of a toast. After success it
	 * returns to PAChallengeFriendActivity when that was the caller, and otherwise finishes the
	 * calling activity.
	 */
	Runnable setAuthKey = new Runnable() {
		public void run() {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			PALog.d("TEST", "333");

			if (PAManager.getInstance().mSignUpData != null) {
				if (PAManager.getInstance().mSignUpData.xmlResponse != null) {
					if (PAManager.getInstance().mSignUpData.xmlResponse.getStatus().equals(
							"ER")) {
						Toast
								.makeText(
										mContext,
										PAManager.getInstance().mSignUpData.xmlResponse
												.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					mAuthkey = PAManager.getInstance().mSignUpData.getAuthKey();
					mAuthnumber = PAManager.getInstance().mSignUpData.getAuthNumber();

					PALog.d("getAuthKey", "setAuthKey");
					PALog.d("getAuthNumber", "setAuthNumber: " + mAuthnumber);
					if (mAuthkey.equals("") || mAuthnumber.equals("")) {
						PAManager.getInstance().mUtils.showAlert(mContext, "Error",
								"Empty authkey and authnumber. Please restart.");
					} else {
						if (PAManager.getInstance().mUtils.saveUserData(PAManager.getInstance().mSignUpData)) {

							PALog.d("getAuth", "Auth save ok");
							PAManager.getInstance().mUserInfo = mUserInfo;

							PAManager.saveProfileProgress(mContext, 70);
							if (!PAManager.mIsNoAccount) {

								// Started without CLEAR_TOP or SINGLE_TOP, unlike in
								// resultRunnable, and the caller is not finished at this point.
								Intent intent = new Intent(mContext, PAActivity.class);
								mContext.startActivity(intent);
							} else {
								// As in resultRunnable, a no-account login only clears the flag,
								// but the caller check below still runs.
								PAManager.mIsNoAccount = false; 
							}

							// Example: a PAChallengeFriendActivity caller with mIsNoAccount false
							// starts PAActivity and then a new PAChallengeFriendActivity, and
							// stays open; any other caller is finished, which needs it to be an
							// Activity.
							if ((mContext.getClass().equals(PAChallengeFriendActivity.class))) {
								Intent intent = new Intent(mContext, PAChallengeFriendActivity.class);
								mContext.startActivity(intent);
							} else {
								((Activity) mContext).finish();
							}

						} else {
							PAManager.getInstance().mUtils.showAlert(mContext, "Error",
							"Not saved authKey. Please restart.");
						}

					}
				}
			}
		}
	};

}
