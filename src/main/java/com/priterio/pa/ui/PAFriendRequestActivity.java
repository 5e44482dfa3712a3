/*
 * An activity with a list of recommended friends, loaded on a worker thread when it is created,
 * and a form for sending friend requests to comma-separated nicknames or emails. Each recipient's
 * request runs on its own thread and posts its result back through mHandler as a dialog. Cancel
 * and Back return to the screen named by the "activity" extra, and the home, notification and menu
 * buttons lead elsewhere.
 */
package com.priterio.pa.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAFriendRecommendationsListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

public class PAFriendRequestActivity extends ListActivity implements View.OnClickListener {

	private EditText mEtMsg;
	private Button mBtnCancel;
	private Button mBtnSend, mIbMenu, mBtnHome, mIbNotification;

	PAXmlResponseData mXmlResponseData;

	/**
	 * Static, so it refers to the To field of the most recently created instance.
	 */
	public static EditText mEtTo;


	private ProgressDialog mProgress = null;
	private Handler mHandler = new Handler();
	PAListUserInfoData mListData;
	private PAXmlResponseData response;

	PAFriendRecommendationsListAdapter mAdapter;

	private int adScore;
	private int challengeType;
	private int fAdScore;
	private int fPaScore;
	String friendId;
	private boolean isRequest;
	private String mOpponentName;
	private PAMenuDialog menuDialog;
	private String msg;
	private int paScore;
	String userId = "";
	String userName = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pa_friend_request);

		// Read by Cancel and Back, which act only on "myfriends" or "challengefriends"; any other
		// value makes them do nothing.
		activity = getIntent().getStringExtra("activity");
		
		// Starts empty so the adapter can be built before the fetch finishes.
		mListData = new PAListUserInfoData();

		mBtnSend = (Button) findViewById(R.id.fr_send_btn);
		mBtnSend.setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.fr_cancel_btn);
		mBtnCancel.setOnClickListener(this);

		mEtTo = (EditText) findViewById(R.id.fr_to_et);
		mEtMsg = (EditText) findViewById(R.id.fr_request_et);

		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
		
		mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);

		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		mAdapter = new PAFriendRecommendationsListAdapter(this,
				R.layout.pa_friend_request_row, mListData);

		setListAdapter(mAdapter);

		getRecommendationFriendsList();
	}
	
	//getRecommendation Friends List
	public void getRecommendationFriendsList() {

		mProgress = ProgressDialog.show(this, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);
		Thread thread = new Thread(null, getRecommendationFriendsList,
				"getRecommendationFriendsListThread");
		thread.start();

	}
	
	private Runnable getRecommendationFriendsList = new Runnable() {

		public void run() {

			// Runs on the worker thread and replaces the list object, which may be null.
			mListData = PAParseXml.getRecommendationFriendsList(
					PAManager.getInstance().mSignUpData.getAuthNumber(),
					PAManager.getInstance().mSignUpData.getAuthKey());

			mHandler.post(setRecommendationFriendsList);

		}
	};
	
	private Runnable setRecommendationFriendsList = new Runnable() {

		public void run() {

			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			// The adapter is cleared first and refilled by copying each user, so a null or empty
			// result leaves an empty list; notifyDataSetChanged runs in every case.
			mAdapter.clearItem();

			if (mListData != null && mListData.mListUserInfo.size() > 0) {

				PALog.i("PA101",
						"Recommendation Friends list size: " + mListData.mListUserInfo.size());

				for (int i = 0; i < mListData.mListUserInfo.size(); ++i) {

					mAdapter.addItem(mListData.mListUserInfo.get(i));
				}

			}

			mAdapter.notifyDataSetChanged();
		}
	};

	String activity;
	public void onClick(View v) {
		if (v == mBtnSend) {
			if (mEtTo.getText().toString().equals("")) {

				Toast.makeText(this, "Empty Field", Toast.LENGTH_LONG).show();

			} else {
				// For "a,,b" the split gives "a", "", "b" and the empty entry is skipped; entries
				// are not trimmed, so " b" is sent with its leading space.
				String[] recipients = mEtTo.getText().toString()
						.split(",");
				
				for (int i = 0; i < recipients.length; i++) {
					final String recipient = recipients[i];

					if (!recipient.equals("")) {
						// One thread per recipient, so requests run concurrently and their dialogs
						// appear in the order the replies arrive.
						Thread thread = new Thread(new Runnable() {

							
							public void run() {
								// Keep this recipient's own result; other send threads share the field
								final PAXmlResponseData result = PAParseXml
										.addUserByNicknameOrMail(
												PAManager.getInstance().mSignUpData
														.getAuthNumber(),
												PAManager.getInstance().mSignUpData
														.getAuthKey(),
												recipient);
								response = result;

								mHandler.post(new Runnable() {

									public void run() {
										if (result != null) {

											if (result.getStatus().equals(
													"OK")) {
												// A successful reply clears the whole To field,
												// including names whose requests are still pending.
												mEtTo.setText("");
												
											}
											// A dialog is shown for every non-null reply, success
											// or not, with the recipient's name before the server
											// message.
											PAManager.getInstance().mUtils.showPADialog(PAFriendRequestActivity.this, "Request friend", recipient + " " + result.getMessage());
										}
									}
								});
							}
						});

						thread.start();
					}

				}

			}

		} else if (v == mBtnCancel) {
			if(activity.equals("myfriends")){
				Intent i = new Intent(this, PAMyFrienedsListActivity.class);
				startActivity(i);
				finish();
			}
			if(activity.equals("challengefriends")){
				Intent i = new Intent(this, PAChallengeFriendActivity.class);
				startActivity(i);
				finish();
			}
		}
		else if (v == mBtnHome) {
    		Intent intent = new Intent(this, PAActivity.class);
    		// If PAActivity is already in the task, the activities above it are removed and that
    		// instance is reused.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			finish();
		} else if (v == mIbNotification) {
			Intent intent = new Intent(this,
					PANotificationsActivity.class);
			startActivity(intent);

			finish();
		} 
		else if (v == mIbMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		}
		
	}


	@Override
	public void onBackPressed() {
		
		if(activity.equals("myfriends")){
			Intent i = new Intent(this, PAMyFrienedsListActivity.class);
			startActivity(i);
			finish();
		}
		else 
			if(activity.equals("challengefriends")){
			Intent i = new Intent(this, PAChallengeFriendActivity.class);
			startActivity(i);
			finish();
		}

	}

}
