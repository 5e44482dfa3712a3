package com.facebook.android;

import com.priterio.pa.PALog;

/**
 * A Facebook dialog listener whose error and cancel callbacks only log; subclasses handle onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		PALog.e("Facebook", e.getMessage());
	}

	public void onError(DialogError e) {
		PALog.e("Facebook", e.getMessage());
	}

	public void onCancel() {
		PALog.d("Facebook", "dialog cancelled");
	}
}
