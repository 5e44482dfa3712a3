/*
 * Starts the Graph request that fits the screen that asked for Facebook login, once authorization
 * succeeds. For PAMyFrienedsListActivity, or for PAChallengeFriendActivity with request code 1, it
 * fetches friends through FriendsRequestListener. Otherwise it saves the session and fetches the
 * user's own profile through UserRequestListener, passing on the profile-update flag. On failure
 * it only dismisses a spinner that is showing.
 */
package com.facebook.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAMyFrienedsListActivity;

public class FbAPIsAuthListener implements SessionEvents.AuthListener {

	Context mContext;
	private ProgressDialog mProgress;
	/**
	 * Compared only with 1, and only for a PAChallengeFriendActivity context; LoginButton passes
	 * 0.
	 */
	private int mRequestCode = 0;
	
	private boolean isUpdateProfile = false;

	public FbAPIsAuthListener(Context context, ProgressDialog progress, int requestCode){
		mContext = context;
		mProgress = progress;
		mRequestCode = requestCode;
	}

	public void onAuthSucceed() {
		PALog.d("PA_SNS", "onAuthSucceed");
		// Replaces any dialog given to the constructor; this new one is handed to the request
		// listener, which dismisses it.
		mProgress = ProgressDialog.show(mContext, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);

		if (((mContext.getClass().equals(PAChallengeFriendActivity.class)) && (mRequestCode == 1)) || (mContext.getClass().equals(PAMyFrienedsListActivity.class))) {
			// request friends

			Bundle params = new Bundle();
			params.putString("fields", "id, name, username, email, gender, picture");
			PAManager.getInstance().mAsyncRunner.request("me/friends", params, new FriendsRequestListener(mContext, mProgress));
			
		} else {
		
			SessionStore.save(PAManager.getInstance().mFacebook, mContext);
			Bundle params = new Bundle();
			params.putString("fields", "id, name, username, email, gender");
			UserRequestListener userListener = new UserRequestListener(mContext, mProgress);
			userListener.isProfileUpdate(isUpdateProfile);
			PAManager.getInstance().mAsyncRunner.request("me", params, userListener);
		}

	}

	public void onAuthFail(String error) {
		PALog.d("PA_SNS", "onAuthFail");
		if(mProgress != null && mProgress.isShowing()){
			mProgress.dismiss();
		}

	}
	
	public void isProfileUpdate(boolean isUpdateProfile) {
		this.isUpdateProfile = isUpdateProfile;
	}

}
