/*
 * Takes the password for an email address that the server reported as an existing account, logs
 * in, and then opens the screen chosen by the static flags of PAEmailCheckDialog. Sign-in and
 * password retrieval each show a progress dialog and start a worker thread. The worker fills
 * fields of this instance, or the shared sign-up data, and posts a result runnable to mHandler,
 * which dismisses the progress dialog and acts on the outcome. A successful login replaces the
 * shared PAManager sign-up data and user info and saves the email address and user data.
 */
package com.priterio.pa.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PANotifyParcel;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PAEmailLoginDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String mEmail;
	private String mPassword;
	private String mAuthKey;
	private String mAuthNumber;

	/**
	 * Set by the retrievePassword worker and read by retrievePasswordResult.
	 */
	private PAXmlResponseData response;
	/**
	 * mUserInfo and mNotifyList are filled on the worker thread and read later in setAuthKey;
	 * mNotifyList is fetched only when the profile is the destination.
	 */
	private PAUserInfoData mUserInfo;
	private PANotifyParcel mNotifyList;

	private TextView mTvEmail;
	private EditText mEtPassword;

	private Button mBtnSignIn;
	private TextView mTvForgetPw;

	private ProgressDialog mProgress = null;
	private Handler mHandler = new Handler();
	
	public PAEmailLoginDialog(Context context, String email) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mEmail = email;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_enter_pw);
		mTvEmail = (TextView) findViewById(R.id.email_tv);
		mTvEmail.setText(mEmail);
		mEtPassword = (EditText) findViewById(R.id.password_et);
		mBtnSignIn = (Button) findViewById(R.id.sign_in_btn);
		mBtnSignIn.setOnClickListener(this);
		mTvForgetPw = (TextView) findViewById(R.id.forget_pw_tv);
		// Makes any links in the forget-password text respond to taps, and the click listener also
		// routes the tap to onClick.
		mTvForgetPw.setMovementMethod(LinkMovementMethod.getInstance());
		mTvForgetPw.setOnClickListener(this);

		// The initial auth values are sent with the login request and with password retrieval.
		mAuthKey = PAManager.getInstance().mSignUpData.getAuthKey();
		mAuthNumber = PAManager.getInstance().mSignUpData.getAuthNumber();
	}
	
	@Override	
	public void onClick(View v) {
		if (v == mBtnSignIn) {
			mPassword = mEtPassword.getText().toString();
			if (mPassword.equals("")) {
				PAManager.getInstance().mUtils.showToast("Please input your password.");
			} else {
				// The progress dialog is shown on mContext before this dialog is dismissed, and
				// the results still arrive through this instance's mHandler.
				getAuthKey();
				dismiss();
			}
		}else if (v == mTvForgetPw){
			dismiss();			
			retrievePassword();
		}
	}
	

	private Runnable retrievePassword = new Runnable() {
		public void run() {
			// Runs on the worker thread started by retrievePassword().
			response = PAParseXml.retrievePassword(mAuthNumber, mAuthKey, mEmail);
			mHandler.post(retrievePasswordResult);
		}
	};
	private Runnable retrievePasswordResult = new Runnable() {
		public void run() {
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// Only an OK status opens the forget-password dialog. Any other status just closes the
			// progress dialog.
			if(response.getStatus().equals("OK")){
				PAForgetPasswordDialog forgetPasswordDialog = new PAForgetPasswordDialog(mContext);
				forgetPasswordDialog.show();
			}
		}
	};

	private Runnable getAuthKey = new Runnable() {
		public void run() {
			try {
				// Replaces the shared sign-up data, so the calls below use the auth number and key
				// that the login returned.
				PAManager.getInstance().mSignUpData = PAParseXml.connectAccount("login", mAuthNumber, mAuthKey, mEmail, mPassword, "","");
				// The user info, and for the profile the notify list, are fetched here, off the UI thread.
				mUserInfo = PAParseXml.getUserInfo(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
				if(PAEmailCheckDialog.toProfile)
					mNotifyList = PAParseXml.getNotifyList(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
			} catch (XmlPullParserException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			} catch (IOException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			}
			// Posted even after an exception, so the progress dialog is always closed.
			mHandler.post(setAuthKey);
		}
	};

	private Runnable setAuthKey = new Runnable() {
		public void run() {
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			if(PAManager.getInstance().mSignUpData != null){
				// A non-null xmlResponse marks a server reply that is not a login result. ER shows
				// its message, and any other status does nothing. The login succeeded only when
				// xmlResponse is null.
				if(PAManager.getInstance().mSignUpData.xmlResponse != null){
					if(PAManager.getInstance().mSignUpData.xmlResponse.getStatus().equals("ER")){
						PAManager.getInstance().mUtils.showAlert(mContext, "Error", PAManager.getInstance().mSignUpData.xmlResponse.getMessage());
					}
				}else{
					String authKey = PAManager.getInstance().mSignUpData.getAuthKey();
					String authNumber = PAManager.getInstance().mSignUpData.getAuthNumber();
					PALog.d("getAuthKey", "PAManager AuthKey received");
					PALog.d("getAuthNumber", "PAManager AuthNumber: "+authNumber);
					// Both values must be non-empty before anything is saved; otherwise the user
					// is asked to restart.
					if(!authKey.equals("") && !authNumber.equals("")){	
						
						PAManager.saveEmailAddress(mContext, mEmail);
						
						PALog.d("getAuth", "Auth ok");
						// Routing happens only after the user data is saved; a failed save shows a
						// restart alert instead.
						if(PAManager.getInstance().mUtils.saveUserData(PAManager.getInstance().mSignUpData)) {
							PALog.d("getAuth", "Auth save ok");
							
							PAManager.getInstance().mUserInfo = mUserInfo;
							// Marks profile progress at 70 once the login data has been saved.
							PAManager.saveProfileProgress(mContext, 70);
							
							// Only the first true flag is acted on and cleared, so if toProfile
							// and toChallengeFriend are both true, toChallengeFriend stays set for
							// a later login.
							if(PAEmailCheckDialog.toProfile){
								
								PANotifyParcel notifyList = mNotifyList;
								// If the notify list is null, no screen opens, but toProfile is
								// still cleared below.
								if(notifyList != null){
									
									if (notifyList.xmlResponse != null
											&& notifyList.xmlResponse.getMessage().equals("Permission denied!!!")) {
										
										AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
										alert.setTitle("Invalid authkey");											
										alert.setMessage("Would you like to sign up?");

										alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												new PAEmailCheckDialog(mContext).show();
											}
										});
										alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												PAManager.getInstance().endPocketArena();
											}
										});
										alert.show();
																			
									}else{
										PAActivity.userName = notifyList.mUserInfoData.getUserName();
										Intent intent =  new Intent(mContext, PAMyProfileActivity.class);
										mContext.startActivity(intent);
									}
								}
								PAEmailCheckDialog.toProfile = false;
							}
							else if(PAEmailCheckDialog.toChallengeFriend){
								Intent intent =  new Intent(mContext, PAChallengeFriendActivity.class);
								mContext.startActivity(intent);
								PAEmailCheckDialog.toChallengeFriend = false;
							}
							else if(PAEmailCheckDialog.toMyFriendsList) {
								mContext.startActivity(new Intent(mContext, PAMyFrienedsListActivity.class));
								PAEmailCheckDialog.toMyFriendsList = false;
							}
							else if(PAManager.mIsNoAccount == false) {
							
								Intent intent =  new Intent(mContext, PAActivity.class);
								
								mContext.startActivity(intent);
								
							}else{
								PAManager.mIsNoAccount = false;
							}
						}else{
							PAManager.getInstance().mUtils.showAlert(mContext, "Error", "Not saved authKey. Please restart.");
						}
					}else{
						PAManager.getInstance().mUtils.showAlert(mContext, "Error", "Empty authkey and authnumber. Please restart.");
					}
				}
			}
		}
	};

	private void getAuthKey() {
		// The worker runs the getAuthKey runnable, and setAuthKey dismisses this progress dialog.
		mProgress = ProgressDialog.show(mContext, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);
		
		Thread thread = new Thread(null, getAuthKey, "getSignUpThread");
		thread.start();
	}
	
	public void retrievePassword() {
		// The worker runs the retrievePassword runnable, and retrievePasswordResult closes this
		// progress dialog.
		mProgress = ProgressDialog.show(mContext, "", "Loading...", true);
		Thread thread = new Thread(null, retrievePassword, "retrievePasswordThread");
		thread.start();
	}
}
