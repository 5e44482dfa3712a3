/*
 * A full-screen dialog that finishes an email sign-up for the email given to its constructor,
 * collecting a user name, a password typed twice and a gender. Next checks that no field is empty
 * and that both passwords match, then cleans and pattern-checks the name and password, and only
 * then starts a worker thread and dismisses itself. The worker calls PAParseXml to create the
 * account, replacing PAManager's mSignUpData, and fetches the user info and, when the profile is
 * the target, the notify list. It then posts setAuthKey to mHandler, which closes the progress
 * dialog and either reports an error or saves the data and opens the screens chosen by the static
 * PAEmailCheckDialog flags, clearing each flag it acts on.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PANotifyParcel;
import com.priterio.pa.data.PAUserInfoData;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class PAEmailSignUpDialog extends Dialog implements View.OnClickListener{

	/**
	 * Context used for the spinner adapter, alerts, the progress dialog and the activities started
	 * after sign-up; setAuthKey still uses it after this dialog is dismissed.
	 */
	private Context mContext;

	private String mUserName;
	private String mGender = "";
	private String mPassword;
	private String mRepassword;
	private String mEmail;
	/**
	 * Written by the worker thread and read by setAuthKey only after the handler post, so the post
	 * orders the hand-over.
	 */
	private PAUserInfoData mUserInfo;
	private PANotifyParcel mNotifyList;

	
	private EditText mEtUsername;
	private EditText mEtPassword, mEtRepassword;
	private Button mBtnNext;
	private Spinner spGender;
	

	private InputMethodManager imm;
	private ProgressDialog mProgress = null;
	/**
	 * Created with the dialog, so it posts to the Looper of the constructing thread and setAuthKey
	 * runs there rather than on the worker thread.
	 */
	private Handler mHandler = new Handler();
	
	public PAEmailSignUpDialog(Context context, String email){
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.mEmail = email;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_register_email_pw);
        mEtUsername = (EditText) findViewById(R.id.username_et);
        mEtPassword = (EditText) findViewById(R.id.login_email_password_et);
        mEtRepassword = (EditText) findViewById(R.id.login_email_repassword_et);

        mBtnNext = (Button)findViewById(R.id.login_next_btn);
        mBtnNext.setOnClickListener(this);
        
        // Gender choices come from R.array.gender, and the chosen item's text is stored as
        // mGender.
        ArrayAdapter<CharSequence> spinnerGenderAdapter = ArrayAdapter.createFromResource(mContext, R.array.gender, android.R.layout.simple_spinner_item);
        spinnerGenderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spGender = (Spinner)findViewById(R.id.spGender);
        spGender.setAdapter(spinnerGenderAdapter);	  

        
	}


	public void onClick(View v){
		if(v == mBtnNext){
			mUserName = mEtUsername.getText().toString();
			mPassword = mEtPassword.getText().toString();
			mRepassword = mEtRepassword.getText().toString();
			mGender = spGender.getSelectedItem().toString();
			// The checks run in order on the raw text and stop at the first failure; because they
			// run before trimming, a password of only spaces passes here and then fails the
			// pattern check below.
			if(mUserName.equals(""))
				PAManager.getInstance().mUtils.showToast("Please input your user name.");
			else if(mPassword.equals(""))
				PAManager.getInstance().mUtils.showToast("Please input your password.");
			else if(mRepassword.equals(""))
				PAManager.getInstance().mUtils.showToast("Please input your retype password.");
			else if(!mPassword.equals(mRepassword)){
				PAManager.getInstance().mUtils.showToast("Please input same password.");
			}
			else if(mGender.equals(""))
				PAManager.getInstance().mUtils.showToast("Please choose gender.");
			else{
				// Trims leading and trailing whitespace, then collapses each run of two or more
				// whitespace characters into one space, so "  ab   cd " becomes "ab cd".
				mPassword = mPassword.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s{2,}", " ");
				mUserName = mUserName.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s{2,}", " ");
				// After cleanup the password must be 4 to 30 ASCII letters or digits, so any space
				// left inside it fails here.
				if(!Pattern.matches("^[a-zA-Z0-9]{4,30}$", mPassword)){

					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage("Please enter valid password.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                      }
                    });
                  alert.show();
				}
				else if(!Pattern.matches("^[a-zA-Z0-9 ]{2,20}$", mUserName)){
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage("Please enter only English characters, numbers and spaces.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                      }
                    });
                  alert.show();
					// Put the cursor right after the last invalid character
					Pattern p = Pattern.compile("[^a-zA-Z0-9 ]");
					Matcher m = p.matcher(mUserName);
					// With "ab#c$d" the matches fall at 2 and 4, so the cursor ends at 5, just
					// after the "$".
					if(m.find()){
						mEtUsername.setText(mUserName);
						mEtUsername.setSelection(m.start()+1);
						while(m.find()){
							mEtUsername.setSelection(m.start()+1);
						}
					}
					else{
						// Reached when every character is allowed, so the name failed on length
						// alone; the cursor goes to the end.
						mEtUsername.setText(mUserName);
						mEtUsername.setSelection(mUserName.length());
					}
				}
				else{
					// The worker and the posted result use only mContext and PAManager, not this
					// dialog's views, so the dialog can be dismissed at once.
					getAuthKey();
					dismiss();
				}
			}
			
		}
		
	}
	
	/**
	 * Runs on the worker thread; if parsing or I/O fails, it logs the error, shows a toast, and
	 * skips the remaining fetches.
	 */
	private Runnable getAuthKey = new Runnable() {

        public void run() {

            try {
				// Reads the auth number and key from the current mSignUpData before replacing it,
				// so mSignUpData must be set before Next is pressed.
				PAManager.getInstance().mSignUpData = PAParseXml.connectAccount("email", PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey(), mEmail, mPassword, mUserName, mGender);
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
           
            // Posted on every path, including after an exception, so the progress dialog is always
            // closed.
            mHandler.post(setAuthKey);
   
        }
    };
    
    /**
     * Runs on the handler's thread. A null mSignUpData does nothing more, and a non-null
     * xmlResponse raises an alert only when its status is "ER"; only a null xmlResponse leads to
     * the save-and-navigate path.
     */
    private Runnable setAuthKey = new Runnable() {

        public void run() {
            if(mProgress != null && mProgress.isShowing())
                mProgress.dismiss();

            if(PAManager.getInstance().mSignUpData != null){
            	if(PAManager.getInstance().mSignUpData.xmlResponse != null){
            		if(PAManager.getInstance().mSignUpData.xmlResponse.getStatus().equals("ER")){
            			PAManager.getInstance().mUtils.showAlert(mContext, "Error", PAManager.getInstance().mSignUpData.xmlResponse.getMessage());
    				}
            	}
            	else{
            		
            		String authKey = PAManager.getInstance().mSignUpData.getAuthKey();
            		String authNumber = PAManager.getInstance().mSignUpData.getAuthNumber();
            		PALog.d("getAuthKey",  "PAManager AuthKey: " + authKey);
            		PALog.d("getAuthNumber",  "PAManager AuthNumber: " + authNumber);
            		
            		// Both values must be non-empty before anything is saved.
            		if(!authKey.equals("") && !authNumber.equals("")){
            			PALog.d("getAuth",  "Auth ok");
            			if(PAManager.getInstance().mUtils.saveUserData(PAManager.getInstance().mSignUpData)){
            				
            				PALog.d("getAuth",  "Auth save ok");
            				// The user info fetched with the sign-up is kept only once the sign-up data has been saved.
            				PAManager.getInstance().mUserInfo = mUserInfo;
            				// Records 70 as the profile progress for this context.
            				PAManager.saveProfileProgress(mContext, 70);
   
            				// The static mIsNoAccount flag decides whether PAActivity is opened;
            				// when it is set it is only cleared here.
            				if(!PAManager.mIsNoAccount){
            					Intent intent = new Intent(mContext, PAActivity.class);      	
            					mContext.startActivity(intent);
        					}
        					else
        						PAManager.mIsNoAccount = false;
            				
                			// Each navigation flag is tested and reset on its own, so if several
                			// are set, several activities are started one after another.
                			if(PAEmailCheckDialog.toProfile){
                				
                				PANotifyParcel notifyList = mNotifyList;

                				if (notifyList != null) {

                					// A "Permission denied!!!" reply offers a fresh email check
                					// with OK, or ends the session through endPocketArena with
                					// Cancel.
                					if (notifyList.xmlResponse != null
                							&& notifyList.xmlResponse.getMessage().equals("Permission denied!!!")) {

                						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                						alert.setTitle("Invalid authkey");
                						alert.setMessage("Would you like to sign up?");
                						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                							public void onClick(DialogInterface dialog, int whichButton) {

                								new PAEmailCheckDialog(mContext).show();

                							}
                						});
                						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                							public void onClick(DialogInterface dialog, int whichButton) {

                								PAManager.getInstance().endPocketArena();

                							}
                						});
                						alert.show();

                					} else {
                						// The static PAActivity.userName is set from the notify
                						// list before the profile activity opens.
                						PAActivity.userName = notifyList.mUserInfoData.getUserName();
                						Intent intent = new Intent(mContext, PAMyProfileActivity.class);
                						mContext.startActivity(intent);

                					}

                				}
                				// Cleared even when no notify list arrived.
                				PAEmailCheckDialog.toProfile = false;
                			}
                			
        					if(PAEmailCheckDialog.toChallengeFriend){
        						
                            	Intent intent = new Intent(mContext, PAChallengeFriendActivity.class);
                            	mContext.startActivity(intent);
        						
        						PAEmailCheckDialog.toChallengeFriend = false;
        					}
                			if(PAEmailCheckDialog.toMyFriendsList){
                				Intent intent = new Intent(mContext, PAMyFrienedsListActivity.class);
                				mContext.startActivity(intent);
                				
                				PAEmailCheckDialog.toMyFriendsList = false;
                			}
                			
                		}
                		else{
                			PAManager.getInstance().mUtils.showAlert(mContext, "Error", "Not saved authKey. Please restart.");
                		}
                			
                		
            		}
            		else{
            			PAManager.getInstance().mUtils.showAlert(mContext, "Error", "Empty authkey and authnumber. Please restart.");
                		
            		}
            	}
            }
        }
    };


	private void getAuthKey() {
        mProgress = ProgressDialog.show(mContext, "", "Loading...", true);
        mProgress.setContentView(R.layout.progress_dialog);
        Thread thread = new Thread(null, getAuthKey, "getSignUpThread");
        thread.start();
	}
}
