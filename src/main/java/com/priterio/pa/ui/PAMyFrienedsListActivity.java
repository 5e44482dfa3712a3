/*
 * Lists the signed-up user's friends, with a paging footer and buttons to invite friends by
 * Twitter, Facebook or email. onCreate wires the buttons, adds a hidden footer and calls
 * getFriendList, which shows a progress dialog and fetches the list on a worker thread. The worker
 * posts setFriendList through a Handler bound to the UI thread. setFriendList fills the adapter
 * and shows either the rows with the footer or the no-friends message. The footer's Prev and Next
 * buttons change mCurrentPage and reload, while setFooterViewState shows the page number and sets
 * the buttons from the page and the next-page flag.
 */
package com.priterio.pa.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.FbAPIsAuthListener;
import com.facebook.android.FriendsRequestListener;
import com.facebook.android.LoginDialogListener;
import com.facebook.android.SessionEvents;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAFriendListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;
import com.twitter.android.TwitterLogIn;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class PAMyFrienedsListActivity extends ListActivity implements View.OnClickListener {

	PAFriendListAdapter mAdapter;
	/**
	 * Replaced by the worker thread with each fetch result, which may be null; rows and the
	 * next-page flag are read from it on the UI thread.
	 */
	PAListUserInfoData mListData ;
	PAXmlResponseData mXmlResponseData;
	
	private TextView mTvThereNoFriend;
	private TextView mTvPage;

	private Button mBtnInviteTwitter;
	private Button mBtnInviteFacebook;
	private Button mBtnInviteEmail;
	private Button mBtnAddFriend;
	private Button mBtnHome;
	private Button mBtnPrev;
	private Button mBtnNext;
	private Button mIbNotification;
	private Button mIbMenu;
	
	private LayoutInflater mInflater;
	private PAMenuDialog 	menuDialog;
	
	private ProgressDialog mProgress = null;
	/**
	 * Bound to the UI thread at construction, so setFriendList, posted from the worker, runs where
	 * views may be changed.
	 */
	private Handler mHandler = new Handler();
	private View mFooterView;
	/**
	 * Page shown in the footer, starting at 1; Prev never takes it below 1, and Next raises it
	 * with no upper bound.
	 */
	private int mCurrentPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_myfriends_list);
		mListData = new PAListUserInfoData();

		mBtnInviteTwitter 	= (Button) findViewById(R.id.myfriends_invite_twitter_btn);
		mBtnInviteTwitter.setOnClickListener(this);
		mBtnInviteFacebook 	= (Button) findViewById(R.id.myfriends_invite_facebook_btn);
		mBtnInviteFacebook.setOnClickListener(this);
		mBtnInviteEmail 	= (Button) findViewById(R.id.myfriends_invite_email_btn);
		mBtnInviteEmail.setOnClickListener(this);
		mTvThereNoFriend 	= (TextView) findViewById(R.id.compete_no_friend_msg_tv);
		mBtnAddFriend 		= (Button) findViewById(R.id.add_friend_btn);
		mBtnAddFriend.setOnClickListener(this);
		mAdapter = new PAFriendListAdapter(this, R.layout.pa_myfriends_list_row,mListData);
		setListAdapter(mAdapter);

		mInflater 			= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added as a footer before the list first draws; it stays
		// invisible until a fetch returns at least one friend.
		mFooterView 		= mInflater.inflate(R.layout.pa_list_footer, null);
		mFooterView.setVisibility(View.INVISIBLE);
		getListView().addFooterView(mFooterView);
		
		mBtnPrev 			= (Button) mFooterView.findViewById(R.id.footer_prevbutton);
		mBtnNext 			= (Button) mFooterView.findViewById(R.id.footer_nextbutton);
		mTvPage				= (TextView) mFooterView.findViewById(R.id.footer_page_number_text);
		mBtnPrev.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mFooterView.setBackgroundColor(Color.BLACK);
		// Swallow touches on the footer so it does not act as a list row
		mFooterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mBtnHome 			= (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification 	= (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu 			= (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		
		final ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());

		getFriendList();
	}

	public void getFriendList(){
		// The empty title and message are replaced by a custom progress layout.
		mProgress = ProgressDialog.show(this, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);
		Thread thread = new Thread(null, getFriendList, "getFriendListThread");
		thread.start();
	}
	
	// Loads the friend list off the UI thread
	private Runnable getFriendList = new Runnable(){
		@Override
		public void run() {
			// Runs on the worker thread; the UI is reached only through the post that follows.
			mListData = PAParseXml.getFriendList(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
			mHandler.post(setFriendList);
		}		
	};
	
	private Runnable setFriendList = new Runnable(){
		@Override
		public void run() {
			// The dialog is closed first, then the adapter is cleared so that a null or empty
			// result leaves no stale rows.
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			mAdapter.clearItem();
			// With at least one friend, the no-friends message is hidden and the footer shown;
			// otherwise the footer is hidden and the message shown, so the two never appear
			// together.
			if(mListData!=null&&mListData.mListUserInfo.size()>0){
				PALog.i("PA101", "lastonline list size: "+mListData.mListUserInfo.size());
				mTvThereNoFriend.setVisibility(View.INVISIBLE);
				if(mFooterView.getVisibility()==View.INVISIBLE){
					mFooterView.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<mListData.mListUserInfo.size();i++){
					mAdapter.addItem(mListData.mListUserInfo.get(i));
				}
				// Footer buttons are set only after the rows are in, from the flag on the same
				// result.
				setFooterViewState();
			}else{
				mFooterView.setVisibility(View.INVISIBLE);
				mTvThereNoFriend.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}		
	};
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Every extra except the friend id is sent as an empty string; the profile screen reads
		// only "friendid".
		String friendId 		= "";
		String friendName 		= "";
		String friendNickName	= "";
		String friendGender 	= "";
		String friendBirthday 	= "";
		String friendPhoto 		= "";
		String friendLocation	= "";
		String friendInterests 	= "";
		String friendGamePlayed	= "";
		String friendVictories  = "";
		String friendVictoryPoint = "";
		String friendRank 		= "";
		String friendFriends 	= "";
		String isFriend 	= "";

		
		// position lines up with mListUserInfo because setFriendList adds the rows in list order.
		PAUserInfoData rowData = mListData.mListUserInfo.get(position);
		if(rowData!=null){
			friendId 		= rowData.getUserId();
		}
		Intent intent = new Intent(this, PAMyFriendsProfileActivity.class);
		intent.putExtra("friendid", friendId);
		intent.putExtra("friendname", friendName);
		intent.putExtra("friendnickname", friendNickName);
		intent.putExtra("friendgender", friendGender);
		intent.putExtra("friendbirthday", friendBirthday);
		intent.putExtra("friendphoto", friendPhoto);
		intent.putExtra("friendlocation", friendLocation);
		intent.putExtra("friendinterests", friendInterests);
		intent.putExtra("friendgameplayed", friendGamePlayed);
		intent.putExtra("friendvictories", friendVictories);
		intent.putExtra("friendvictorypoint", friendVictoryPoint);
		intent.putExtra("rank", friendRank);
		intent.putExtra("friendfriends", friendFriends);
		intent.putExtra("isfriend", isFriend);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		if(v==mBtnInviteTwitter){
			// Twitter is ready only once mTwitter is built; until then the saved token pair is
			// checked.
			if(PAManager.getInstance().mTwitter==null)
			{
	            PAManager.getInstance().prefs = PreferenceManager.getDefaultSharedPreferences(this);
		        String token = PAManager.getInstance().prefs.getString("token", null);
		        String tokenSecret = PAManager.getInstance().prefs.getString("tokenSecret", null);
	            // A saved token pair rebuilds the OAuth client and the Twitter instance. This tap
	            // stops there, and the invite screen opens on the next tap, once mTwitter is set.
	            if (token != null && tokenSecret != null) {
                 PAManager.getInstance().mConsumer.setTokenWithSecret(token, tokenSecret);
                 PAManager.getInstance().oauthClient = new OAuthSignpostClient(
                         "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET", token, tokenSecret);
                 PAManager.getInstance().mTwitter= new Twitter(null, PAManager.getInstance().oauthClient);
	             
	            } 
			else
	            {
                 // Without a saved pair the login screen opens, and the LastActivity extra names
                 // this screen to it.
                 Intent intent = new Intent(getApplicationContext(), TwitterLogIn.class);
                 intent.putExtra("LastActivity", "PAMyFrinedsListActivity");
                 startActivity(intent);
	            }
			}
			else if(PAManager.getInstance().mTwitter!= null)
			{
				Intent myIntent = new Intent(getApplicationContext(), 
						PAInviteTwitterPlayActivity.class);
                startActivity(myIntent);
			}
		}
		else if(v==mBtnInviteFacebook){
				// Auth number "2" or a valid session counts as already logged in: the friends of
				// "me" are requested with the listed fields, and the listener receives the dialog
				// shown here.
				if(PAManager.getInstance().mSignUpData.getAuthNumber().equals("2")||PAManager.getInstance().mFacebook.isSessionValid()){
					mProgress = ProgressDialog.show(this, "", "", true);
					mProgress.setContentView(R.layout.progress_dialog);
					Bundle params = new Bundle();
				    params.putString("fields", "id, name, username, email, gender, picture");
					PAManager.getInstance().mAsyncRunner.request("me/friends", params, new FriendsRequestListener(this, mProgress));
				}else{
					
					// Exactly one listener is removed before one is added, so repeated taps here
					// keep the listener count from growing.
					if(SessionEvents.mAuthListeners.size()>0){
						SessionEvents.mAuthListeners.remove(SessionEvents.mAuthListeners.size()-1);
					}
					SessionEvents.addAuthListener(new FbAPIsAuthListener(PAMyFrienedsListActivity.this, mProgress, 1));
					PAManager.getInstance().mFacebook.authorize(PAMyFrienedsListActivity.this, PAConfig.FACEBOOK_PERMISSIONS,new LoginDialogListener());
				}
			
		}
		else if(v==mBtnInviteEmail){
			// Opens a chooser for any app that handles sends, with no recipients filled in, so the
			// user enters them there.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			intent.putExtra(Intent.EXTRA_SUBJECT, PAConfig.EMAIL_SUBJECT);
			intent.putExtra(Intent.EXTRA_TEXT, PAConfig.EMAIL_TEXT);
			startActivity(Intent.createChooser(intent, "Send email"));
		}
		// A separate if chain from the invite buttons above. For example, Prev from page 3 goes to
		// page 2; on page 1 it stays at 1 but still reloads.
		if(v==mBtnPrev){
			if(mCurrentPage==1){
				mCurrentPage = 1;
			}else{
				--mCurrentPage;
			}
			getFriendList();
		}else if(v==mBtnNext){
			++mCurrentPage;
			getFriendList();
		}
		else if(v==mBtnAddFriend){
			// The "activity" extra names this screen to the friend request screen, and this one is
			// closed.
			Intent i = new Intent(this, PAFriendRequestActivity.class);
			i.putExtra("activity", "myfriends");
			startActivity(i);
			finish();
		}
		else if(v==mBtnHome){
			Intent intent= new Intent(this,PAActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		else if(v==mIbNotification){
			Intent intent= new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v==mIbMenu){	
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
        }
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PALog.e("TEST", "activity result");
		// Every result is handed to Facebook so that an authorize started from the invite button
		// can finish; no request code is filtered out first.
		PAManager.getInstance().mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a dialog with the configured subject and text and a recipient field. Send with an
	 * empty field only shows a toast and keeps the dialog open; otherwise it opens the mail
	 * chooser for that one address and closes the dialog.
	 */
	private void inviteEmail(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.pa_compete_invite_email_dial);
		final EditText etToEmail 		= (EditText) 	dialog.findViewById(R.id.compete_invite_email_to_et);
		final TextView tvSubject 		= (TextView) 	dialog.findViewById(R.id.compete_invite_email_subject_tv);
		final TextView tvText 			= (TextView) 	dialog.findViewById(R.id.compete_invite_email_text_tv);
		final Button btnSend 			= (Button) 		dialog.findViewById(R.id.compete_invite_email_send_btn);
		final Button btnCancel 		= (Button) 		dialog.findViewById(R.id.compete_invite_email_cancel_btn);
		tvSubject.setText(PAConfig.EMAIL_SUBJECT);
		tvText.setText(PAConfig.EMAIL_TEXT);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mailAddress = etToEmail.getText().toString();
				if(mailAddress.equals("")){
					PAManager.getInstance().mUtils.showToast("please input email address");
				}else{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mailAddress});
					intent.putExtra(Intent.EXTRA_SUBJECT, PAConfig.EMAIL_SUBJECT);
					intent.putExtra(Intent.EXTRA_TEXT, PAConfig.EMAIL_TEXT);
					startActivity(Intent.createChooser(intent, "Send email"));
					dialog.dismiss();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Prev is hidden on page 1 and shown on any later page; Next follows the flag. For example,
	 * page 1 with "1" hides Prev and shows Next, and page 3 with "0" shows Prev and hides Next.
	 */
	private void setFooterViewState(){
		String strNextPage = mListData.getIsNextPage();
		mTvPage.setText(""+mCurrentPage);
		if(mCurrentPage==1){
			mBtnPrev.setEnabled(false);
			mBtnPrev.setVisibility(View.INVISIBLE);
			// A flag other than "1" or "0" leaves Next as it was.
			if(strNextPage.equals("1")){
				mBtnNext.setEnabled(true);
				mBtnNext.setVisibility(View.VISIBLE);
			}else if(strNextPage.equals("0")){
				mBtnNext.setEnabled(false);
				mBtnNext.setVisibility(View.INVISIBLE);
			}
		}else{
			mBtnPrev.setEnabled(true);
			mBtnPrev.setVisibility(View.VISIBLE);
			if(strNextPage.equals("1")){
				mBtnNext.setEnabled(true);
				mBtnNext.setVisibility(View.VISIBLE);
			}else if(strNextPage.equals("0")){
				mBtnNext.setEnabled(false);
				mBtnNext.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if (mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Menu key opens the same menu as the on-screen menu button and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
