/*
 * Shows the login screen. The e-mail button opens the e-mail check dialog, and the Facebook button
 * is wired to PAManager's shared Facebook object with the configured permissions. The sign-in
 * result comes back through onActivityResult.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.android.LoginButton;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;

/**
 * Lets a guest sign in with an e-mail address or with Facebook.
 */
public class PALoginActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_login);

		Button btnLoginEmail = (Button) findViewById(R.id.btn_login_email);
		btnLoginEmail.setOnClickListener(this);

		LoginButton btnLoginFacebook = (LoginButton) findViewById(R.id.btn_login_facebook);
		btnLoginFacebook.init(this, 0, PAManager.getInstance().mFacebook, PAConfig.FACEBOOK_PERMISSIONS);
	}

	@Override
	public void onClick(View v) {
		// Only the e-mail button has this listener, so the clicked view needs no check.
		new PAEmailCheckDialog(this).show();
	}

	// forward activity results to Facebook for authorization
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this call, the shared Facebook object would never see the authorization result
		// delivered to this Activity.
		PAManager.getInstance().mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
