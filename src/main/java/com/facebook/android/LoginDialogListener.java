/*
 * Turns each outcome of the Facebook login dialog into a SessionEvents call. Completion becomes
 * onLoginSuccess; Facebook errors, dialog errors and cancellation all become onLoginError, and
 * cancellation passes the fixed text "Action Canceled".
 */
package com.facebook.android;

import android.os.Bundle;

import com.priterio.pa.PALog;

public final class LoginDialogListener implements Facebook.DialogListener {

	@Override
	public void onComplete(Bundle values) {
		PALog.i("TEST", "facebook login success");
		SessionEvents.onLoginSuccess();
	}

	@Override
	public void onFacebookError(FacebookError error) {
		PALog.i("TEST", "facebook login error 1");
		SessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onError(DialogError error) {
		PALog.i("TEST", "facebook login error 2");
		SessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onCancel() {
		PALog.i("TEST", "facebook login cancel");
		SessionEvents.onLoginError("Action Canceled");
	}

}
