/*
 * Guest screen offering two ways to proceed: an email check dialog or a Facebook LoginButton. The
 * LoginButton is wired to the shared session and permission set held by PAManager and PAConfig.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.android.LoginButton;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAGuestNotificationActivity extends Activity{
	ProgressDialog mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgress = new ProgressDialog(this);
		setContentView(R.layout.pa_guest_notification_activity);
		
		Button btnEmailAddress = (Button) findViewById(R.id.btnEmailAddress);
		btnEmailAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PAEmailCheckDialog emailCheckDialog =  new PAEmailCheckDialog(PAGuestNotificationActivity.this);
				emailCheckDialog.show();
			}			
		});
		
		LoginButton btnGuestFacebook = (LoginButton) findViewById(R.id.btnGuestFacebook);
		// The button is given this activity, the shared Facebook object from PAManager and the
		// permission list from PAConfig.
		btnGuestFacebook.init(
				this,
				0,
				PAManager.getInstance().mFacebook,
				PAConfig.FACEBOOK_PERMISSIONS);	
			
	}
	
	@Override
	public void onBackPressed() {
		// Marks this screen's own intent with the "PreviousActivity" extra before closing it.
		getIntent().putExtra("PreviousActivity", "GuestActivity");
		finish();		
		super.onBackPressed();
	}
}
