/*
 * Handles the friend-list Graph response by opening PAInviteFacebookTabActivity with the raw JSON
 * text in the "API_RESPONSE" extra, then dismissing the spinner passed in by FbAPIsAuthListener. A
 * Facebook error shows a toast and dismisses the spinner; other failures use BaseRequestListener's
 * logging.
 */
package com.facebook.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.priterio.pa.PAManager;
import com.priterio.pa.ui.PAInviteFacebookTabActivity;

public class FriendsRequestListener extends BaseRequestListener {

	private ProgressDialog mProgress;
	private Context mContext;

    public FriendsRequestListener(Context context, ProgressDialog progress) {
        mContext = context;
        mProgress = progress;
    }

    public void onComplete(final String response, final Object state) {
        Intent myIntent = new Intent(mContext, PAInviteFacebookTabActivity.class);
	    // If an instance is already in the task, it is brought back and the activities above it
	    // are closed, rather than stacking another copy.
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    myIntent.putExtra("API_RESPONSE", response);
	    mContext.startActivity(myIntent);
        if(mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}
    
    /** Runs on the request's worker thread, so the toast goes through the main thread. */
    public void onFacebookError(FacebookError error, final Object state) {
    	PAManager.getInstance().mUtils.showToast("Facebook Error: " +error.getMessage());
        if(mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}
    
}
