/*
 * A Button that starts Facebook login when clicked. init must run first: it stores the activity,
 * request code and permissions, puts the Facebook instance on PAManager, and installs the click
 * listener. Each click registers one FbAPIsAuthListener carrying the profile-update flag and calls
 * authorize, with LoginDialogListener reporting the outcome to SessionEvents.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;

public class LoginButton extends Button {

	private Activity mActivity;
	private int mActivityCode;
	private String[] mPermissions;
	private Handler mHandler;

	// 로그인 상태에 따라 로그인/로그아웃 결과 처리를
	private SessionListener mSessionListener = new SessionListener();
	private ProgressDialog mProgress = null;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activity, int activityCode, Facebook facebook) {
		init(activity, activityCode, facebook, new String[] {});
	}

	public void init(Activity activity, int activityCode, Facebook facebook,
			String[] permissions) {
		mActivity = activity;
		mActivityCode = activityCode;
		PAManager.getInstance().mFacebook = facebook;
		mPermissions = permissions;
		mHandler = new Handler();

		setOnClickListener(new ButtonOnClickListener());
	}
	
	/**
	 * Copied into each new FbAPIsAuthListener on click, so it must be set before the user taps.
	 */
	private boolean isUpdateProfile = false;
	
	public void isProfileUpdate(boolean isUpdate){
		isUpdateProfile = isUpdate;
	}

	/*
	 * call facebook authorize to login
	 */
	private final class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Clearing first leaves only this click's listener registered, so repeated taps don't
			// pile up listeners.
			SessionEvents.mAuthListeners.clear();

			// mProgress is still null here; FbAPIsAuthListener creates its own spinner in
			// onAuthSucceed.
			FbAPIsAuthListener listener = new FbAPIsAuthListener(mActivity, mProgress, 0);
			listener.isProfileUpdate(isUpdateProfile);
			SessionEvents.addAuthListener(listener);
			PAManager.getInstance().mFacebook.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
		}

	}

	/**
	 * Saves the session when auth succeeds and clears the stored session when logout finishes,
	 * both through the button's own context.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			PALog.i("TEST", "facebook sesseion saved");
			SessionStore.save(PAManager.getInstance().mFacebook, getContext());
		}

		public void onAuthFail(String error) {
			PALog.i("TEST", "facebook sesseion fail");
		}

		public void onLogoutBegin() {
			PALog.i("TEST", "facebook logout begin");
		}

		public void onLogoutFinish() {
			PALog.i("TEST", "facebook logout finish");
			SessionStore.clear(getContext());
		}
	}

}
