/*
 * Collects an email address and asks the server whether it belongs to an existing account, then
 * opens either the login dialog or the sign-up dialog for it. The field is prefilled from the
 * stored address, and the auth number and key come from the shared PAManager sign-up data. A valid
 * address starts a worker thread that runs getStatus, which hands its result to setStatus on
 * mHandler. The public static flags are read and cleared by the login dialog to choose the screen
 * shown after login.
 */
package com.priterio.pa.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PAXmlResponseData;

import java.io.IOException;
import java.util.regex.Pattern;

public class PAEmailCheckDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String mInputEmail;
	private EditText mEtEmail;
	private Button mBtnNext;

	/**
	 * The login dialog checks these in a fixed order (toProfile, then toChallengeFriend, then
	 * toMyFriendsList) and clears only the one it acts on.
	 */
	public static boolean toProfile = false;
	public static boolean toChallengeFriend = false;
	public static boolean toMyFriendsList = false;	
	
	/**
	 * Written by the worker thread in getStatus and read by setStatus; it stays null when the
	 * request throws an IOException.
	 */
	private PAXmlResponseData responseData;
	/**
	 * Bound to the looper of the thread that builds the dialog, so setStatus runs there rather
	 * than on the worker thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgress = null;
	
	private String mAuthNumber = "";
	private String mAuthKey = "";
	public PAEmailCheckDialog (Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_enter_email);
	
		mEtEmail = (EditText)findViewById(R.id.email_address_et);
		mBtnNext = (Button)findViewById(R.id.next_btn);
		mBtnNext.setOnClickListener(this);
		// These may be replaced in SignupOrLogin when saved sign-up info exists.
		mAuthNumber = PAManager.getInstance().mSignUpData.getAuthNumber();
		mAuthKey = PAManager.getInstance().mSignUpData.getAuthKey();
		
		String email = PAManager.loadEmailAddress(mContext);
		
		mEtEmail.setText(email);
		
	}
	

	@Override
	public void onClick(View v) {
		if (v == mBtnNext) {
			mInputEmail = mEtEmail.getText().toString();
			if (mInputEmail.equals("")) {
				PAManager.getInstance().mUtils.showToast("Please input your email.");
			} else {
				// trim both ends and collapse repeated whitespace
				mInputEmail = mInputEmail.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s{2,}", " ");
				if (!Pattern.matches("^([_.0-9a-zA-Z-]+)@([0-9a-zA-Z_-]+)(\\.[0-9a-zA-Z_-]+){1,2}$", mInputEmail)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage("Please enter valid email address.");
					
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
						}
					});
					
					alert.show();
				} else {
					SignupOrLogin();
				}
			}
		}
	}

	private Runnable getStatus = new Runnable() {
		public void run() {
			try {
				PALog.d("PA101", "checking email");
				// Cleared first so that a failed request leaves null here instead of the previous
				// attempt's response.
				responseData = null;
				responseData = PAParseXml.emailCheckSignupOrLogin(mAuthNumber, mAuthKey, mInputEmail);
				
			} catch (IOException e) {
				PALog.d("PA101", e.toString());
				PAManager.getInstance().mUtils.showToast(e.toString());
			}
			// Posted whether or not the request succeeded, so that the progress dialog is always
			// dismissed.
			mHandler.post(setStatus);
		}
	};

	private Runnable setStatus = new Runnable() {
		public void run() {

			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			if(responseData != null){
				// A status other than ER or OK, or an OK message other than LOGIN or SIGNUP, only
				// closes the progress dialog and leaves this dialog open.
				if(responseData.getStatus().equals("ER")){
					PAManager.getInstance().mUtils.showAlert(mContext, "Error", responseData.getMessage());
				}else if(responseData.getStatus().equals("OK")){
					String status = responseData.getMessage();
					if(status.equals("LOGIN")) {
						dismiss();
						PAEmailLoginDialog emailLoginDialog = new PAEmailLoginDialog(mContext, mInputEmail);
						emailLoginDialog.show();
					}else if(status.equals("SIGNUP")){
						
						dismiss();
						
						PAEmailSignUpDialog emailSignupDialog = new PAEmailSignUpDialog(mContext, mInputEmail);
						emailSignupDialog.show();
					}

				}
			}
		}
	};
	
	private void SignupOrLogin() {
		mProgress = ProgressDialog.show(mContext, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);
		
		// Saved sign-up info replaces the shared sign-up data and the auth values that the request
		// sends.
		if(PAManager.getInstance().mUtils.isSavedSignUpInfo()){
			PAManager.getInstance().mSignUpData = PAManager.getInstance().mUtils.loadSignUpInfo();
			mAuthNumber = PAManager.getInstance().mSignUpData.getAuthNumber();
			mAuthKey = PAManager.getInstance().mSignUpData.getAuthKey();
		}
		
		// The network request runs off the calling thread, and the progress dialog shown above
		// stays up until setStatus dismisses it.
		Thread thread = new Thread(null, getStatus, "getSignUpOrLoginThread");
		thread.start();
	}
}
