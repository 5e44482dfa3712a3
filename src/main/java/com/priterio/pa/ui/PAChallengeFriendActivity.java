/*
 * Shows the signed-in user's friends as a paged list for a friend challenge, and offers invites by
 * Twitter, Facebook and email plus navigation to other screens. onCreate wires the buttons to the
 * single onClick handler, then calls getFriendList. That method shows a progress dialog and
 * fetches the list on a background thread; the result goes into mListData and is posted through
 * mHandler to setFriendList, which refills the adapter on the UI thread and calls
 * setFooterViewState. The paging buttons and the footer label share mCurrentPage.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.FbAPIsAuthListener;
import com.facebook.android.FriendsRequestListener;
import com.facebook.android.LoginButton;
import com.facebook.android.LoginDialogListener;
import com.facebook.android.SessionEvents;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAChallengeFriendListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;
import com.twitter.android.TwitterLogIn;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class PAChallengeFriendActivity extends ListActivity implements View.OnClickListener{

	private LoginButton mBtnFBLogin;	
	private Button mBtnMailLogin; 
	private LinearLayout mLnLoGuestUpdateInclude;
	private LinearLayout mLnLoInviteButtons;		
	private TextView mTvGuestName;
	private Button mBtnInviteTwitter;
	private Button mBtnInviteFacebook;
	private Button mBtnInviteEmail;
	private LinearLayout mLnLoGuestUpdateProfile;
	private Button mBtnUpdateProfile;
	private Button mBtnAddFriend;
	
	/**
	 * Built while the activity is created on the main thread, so runnables posted to it from the
	 * loader thread run on the UI thread, where views may be changed.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgress = null;
	private ProgressDialog mProgressb = null;
	/**
	 * Page number shown in the footer; it starts at 1 and the Prev handler never lets it go below
	 * 1.
	 */
	private int mCurrentPage = 1;
	private Button mIbNotification;
	private Button mIbMenu;
	
	private Button mBtnHome;

	private TextView mTvThereNoFriend;
	
	PAXmlResponseData mXmlResponseData;
	
	/**
	 * Replaced as a whole by each background load; the empty instance made in onCreate is what the
	 * adapter starts with, and the null checks in setFriendList and setFooterViewState cover a
	 * load that yields null.
	 */
	PAListUserInfoData mListData;
	
	PAChallengeFriendListAdapter mAdapter;	
	
	private PAMenuDialog menuDialog;
	
	//footer
	private View mFooterView;
	private TextView mTvPage;
	private Button mBtnNext;
	private Button mBtnPrev;
	private LayoutInflater mInflater;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_compete_challenge_friend);
        mListData = new PAListUserInfoData();
        mBtnInviteTwitter = (Button)findViewById(R.id.compete_invite_twitter_btn);
        mBtnInviteTwitter.setOnClickListener(this);      
        mBtnInviteFacebook = (Button)findViewById(R.id.compete_invite_facebook_btn);
        mBtnInviteFacebook.setOnClickListener(this);
        mBtnInviteEmail  = (Button)findViewById(R.id.compete_invite_email_btn);
        mBtnInviteEmail.setOnClickListener(this);
        
        mTvThereNoFriend = (TextView)findViewById(R.id.compete_no_friend_msg_tv);
        
        mAdapter = new PAChallengeFriendListAdapter(this,R.layout.pa_compete_challenge_friend_row,mListData);
        setListAdapter(mAdapter);
        
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holding Prev, Next and the page number is added to the list but stays
        // invisible until a load returns at least one friend.
        mFooterView = mInflater.inflate(R.layout.pa_list_footer, null);
        mFooterView.setVisibility(View.INVISIBLE);
        getListView().addFooterView(mFooterView);
        mBtnPrev= (Button)mFooterView.findViewById(R.id.footer_prevbutton);
        mBtnNext= (Button)mFooterView.findViewById(R.id.footer_nextbutton);
        mTvPage= (TextView)mFooterView.findViewById(R.id.footer_page_number_text);
        mBtnPrev.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
       
        mFooterView.setBackgroundColor(Color.BLACK);
		// Touches that the footer's buttons do not take are consumed here, so the footer row
		// itself does not react like a list row.
		mFooterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        mLnLoInviteButtons = (LinearLayout)findViewById(R.id.invite_buttons_layout2);
		
		mLnLoGuestUpdateProfile = (LinearLayout)findViewById(R.id.guest_update_profile_layout);
		mLnLoGuestUpdateInclude = (LinearLayout)findViewById(R.id.guest_update_info_include);
		mBtnFBLogin = (LoginButton)findViewById(R.id.guest_fb_btn);
		mBtnFBLogin.init(this, 0, PAManager.getInstance().mFacebook, PAConfig.FACEBOOK_PERMISSIONS);
		mBtnMailLogin = (Button)findViewById(R.id.guest_mail_btn);
		mBtnMailLogin.setOnClickListener(this);
		mBtnUpdateProfile = (Button)findViewById(R.id.guest_update_btn);
		mBtnUpdateProfile.setOnClickListener(this);
		mTvGuestName = (TextView)findViewById(R.id.guest_name_tv);
        mTvGuestName.setText(String.format(getString(R.string.guest_login_name),PAManager.getInstance().mUserInfo.getNickName()));
        // The guest profile-update views start hidden; onRestart hides them again each time the
        // screen comes back.
        mLnLoGuestUpdateProfile.setVisibility(View.GONE);
        mLnLoGuestUpdateInclude.setVisibility(View.GONE);
        mBtnUpdateProfile.setVisibility(View.GONE);
        
        mBtnHome = (Button)findViewById(R.id.home_button);
        mBtnHome.setOnClickListener(this);
        mIbNotification = (Button)findViewById(R.id.notifi_button);
        mIbNotification.setOnClickListener(this);
        mIbMenu  = (Button)findViewById(R.id.menu_button);
        mIbMenu.setOnClickListener(this);
        mBtnAddFriend = (Button)findViewById(R.id.add_friend_btn);
        mBtnAddFriend.setOnClickListener(this);
        
		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
        
        getFriendList();
    }
	/**
	 * Must run on the UI thread because it shows the progress dialog there; the fetch itself runs
	 * on a new thread named getFriendListThread.
	 */
	public void getFriendList()
	{
		mProgress = ProgressDialog.show(PAChallengeFriendActivity.this, "", "Loading...", true);
		Thread getFriendListThread = new Thread(null, getFriendList, "getFriendListThread");
		getFriendListThread.start();
	}
   
    /**
     * Runs off the UI thread: it does the blocking fetch with the stored auth number and key, then
     * hands off to setFriendList through mHandler instead of touching views here.
     */
    private Runnable getFriendList = new Runnable() {
        public void run() {
        	mListData = PAParseXml.getFriendList(PAManager.getInstance().mSignUpData.getAuthNumber(),PAManager.getInstance().mSignUpData.getAuthKey());
        	mHandler.post(setFriendList);
        }
    };
    
    private Runnable setFriendList = new Runnable() {
        @Override
		public void run() {
			// The dialog is dismissed only if it is still showing, so one already closed, for
			// example by onDestroy, is left alone.
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			
            // Old rows are cleared first, so a reload or a page change shows only the newly
            // fetched friends.
            mAdapter.clearItem();
            // A null result and an empty list are treated alike: the footer is hidden and the
            // no-friend message is shown.
            if (mListData != null && mListData.mListUserInfo.size() > 0) {
				PALog.i("PA101", "lastonline list size: " + mListData.mListUserInfo.size());
				mTvThereNoFriend.setVisibility(View.INVISIBLE);            	            	
				if (mFooterView.getVisibility() == View.INVISIBLE)
					mFooterView.setVisibility(View.VISIBLE);
				for(int i = 0 ; i < mListData.mListUserInfo.size() ; i++){	
					mAdapter.addItem(mListData.mListUserInfo.get(i));	
				}				
			} else {				
				mFooterView.setVisibility(View.INVISIBLE);
				mTvThereNoFriend.setVisibility(View.VISIBLE);
            }
			mAdapter.notifyDataSetChanged();
			// Runs after the adapter update in both branches, so the page label and Prev and Next
			// match the data just loaded.
			setFooterViewState();
        }
    };
    
    @Override
	public void onClick(View v) {    	
		if( v == mBtnAddFriend){
			Intent intent = new Intent(PAChallengeFriendActivity.this,PAFriendRequestActivity.class);
			intent.putExtra("activity", "challengefriends");
			// Clear-top with single-top brings an existing instance of the target forward and
			// drops the screens above it; finishing this one keeps it off the back stack. The
			// other navigation branches use the same pattern.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}else if( v == mBtnInviteTwitter ){

			// With no Twitter client yet, a saved token and secret are read from the default
			// shared preferences. When both exist, this tap only rebuilds the client in PAManager
			// and the invite screen opens on a later tap. When either is missing, the Twitter
			// login screen opens and is told which screen it came from.
			if(PAManager.getInstance().mTwitter == null) {
				PAManager.getInstance().prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String token = PAManager.getInstance().prefs.getString("token", null);
				String tokenSecret = PAManager.getInstance().prefs.getString("tokenSecret", null);

				if(token != null && tokenSecret != null){
					PAManager.getInstance().mConsumer.setTokenWithSecret(token, tokenSecret);
					PAManager.getInstance().oauthClient = new OAuthSignpostClient("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET", token, tokenSecret);
					PAManager.getInstance().mTwitter = new Twitter(null,PAManager.getInstance().oauthClient);
				} else {
					Intent intent = new Intent(getApplicationContext(), TwitterLogIn.class);
					intent.putExtra("LastActivity", "PAChallengeFriendActivity");
					startActivity(intent);
				}				
			}	else if(PAManager.getInstance().mTwitter != null) {
				Intent myIntent = new Intent(getApplicationContext(), PAInviteTwitterTabActivity.class);    	
				startActivity(myIntent);
			}
		} else if( v == mBtnInviteFacebook ){
			// Friends are requested at once when the auth number is "2" or the Facebook session is
			// valid; the progress dialog and this activity are handed to FriendsRequestListener.
			if (PAManager.getInstance().mSignUpData.getAuthNumber().equals("2")
					|| PAManager.getInstance().mFacebook.isSessionValid()) {
    			mProgress = ProgressDialog.show(PAChallengeFriendActivity.this, "", "", true);
        		mProgress.setContentView(R.layout.progress_dialog);
        		Bundle params = new Bundle();
                params.putString("fields", "id, name, username, email, gender, picture");
                PAManager.getInstance().mAsyncRunner.request("me/friends", params, new FriendsRequestListener(this,mProgress));
    		} else {
    			if(PAManager.getInstance().mFacebook.isSessionValid() ) {            		
        			mProgress = ProgressDialog.show(PAChallengeFriendActivity.this, "", "", true);
    				mProgress.setContentView(R.layout.progress_dialog);
            		Bundle params = new Bundle();
            		params.putString("fields", "id, name, username, email, gender, picture");
            		PAManager.getInstance().mAsyncRunner.request("me/friends", params, new FriendsRequestListener(this,mProgress));
        		} else {        			
        			// Without a valid session, the most recently added auth listener is removed
        			// before a new one is added, so repeated taps do not grow the listener list;
        			// then authorization starts, and its result comes back through
        			// onActivityResult.
        			if(SessionEvents.mAuthListeners.size() > 0) {
        				SessionEvents.mAuthListeners.remove(SessionEvents.mAuthListeners.size() - 1);
        			}
        			SessionEvents.addAuthListener(new FbAPIsAuthListener(this,mProgress,1));
        			PAManager.getInstance().mFacebook.authorize(this, PAConfig.FACEBOOK_PERMISSIONS, new LoginDialogListener());
        		}            		
    		} 
			
		} else if( v == mBtnInviteEmail ){
		 	// Opens a chooser for any app that accepts ACTION_SEND; the recipient list is empty,
		 	// so the user fills it in.
		 	Intent email = new Intent(Intent.ACTION_SEND);
		 	
		 	email.setType("plain/text");  
		 	email.putExtra(Intent.EXTRA_EMAIL,  new String[0]);  
		 	email.putExtra(Intent.EXTRA_SUBJECT, PAConfig.EMAIL_SUBJECT);  
		 	email.putExtra(Intent.EXTRA_TEXT, PAConfig.EMAIL_TEXT);  
		 	startActivity(Intent.createChooser(email, "Send email")); 		
		}	
		if ( v == mBtnMailLogin ) {
			PAEmailCheckDialog.toChallengeFriend = true;
			PAEmailCheckDialog emailCheckDialog = new PAEmailCheckDialog(this);
			emailCheckDialog.show();
		} else if( v == mBtnUpdateProfile ){
			Intent intent = new Intent(this,PAMyProfileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if( v == mBtnHome ){
			Intent intent = new Intent(this,PAChooseChallengerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if( v == mIbNotification ){
			Intent intent = new Intent(this,PANotificationsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if( v == mIbMenu){
			PAManager.getInstance().showPocketArenaMenu(PAChallengeFriendActivity.this, mIbMenu);	
		} else if( v == mBtnPrev ){	
			// On page 1 Prev keeps the page at 1 but still reloads; from page 3, one tap gives
			// page 2.
			if( mCurrentPage == 1 )
				mCurrentPage = 1;				
			else
				mCurrentPage--;										
			getFriendList();
	    } else if( v == mBtnNext ){								
			// Next has no upper bound here; setFooterViewState hides it when the last load
			// reported no next page.
			mCurrentPage++;
			getFriendList();								
	    } 
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PALog.e("TEST", "activity result");
	    PAManager.getInstance().mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	
	/**
	 * Builds a dialog where the user types one recipient. Send with an empty field only shows a
	 * toast and leaves the dialog open; otherwise it opens a send chooser addressed to that
	 * recipient and dismisses the dialog.
	 */
	private void inviteEmail(){
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.pa_compete_invite_email_dial);
		
		final EditText etToEmail = (EditText)dialog.findViewById(R.id.compete_invite_email_to_et);
		TextView tvSubject = (TextView)dialog.findViewById(R.id.compete_invite_email_subject_tv);
		TextView tvText = (TextView)dialog.findViewById(R.id.compete_invite_email_text_tv);
		Button btnSend = (Button)dialog.findViewById(R.id.compete_invite_email_send_btn);
		Button btnCancel = (Button)dialog.findViewById(R.id.compete_invite_email_cancel_btn);
		
		tvSubject.setText(PAConfig.EMAIL_SUBJECT);
		tvText.setText(PAConfig.EMAIL_TEXT);
		
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mailAddress = etToEmail.getText().toString();
				if(mailAddress.equals("")){
					PAManager.getInstance().mUtils.showToast("please input email address");
				}else{
					Intent email = new Intent(Intent.ACTION_SEND);
				 	email.setType("plain/text");  
				 	email.putExtra(Intent.EXTRA_EMAIL,  new String[] {mailAddress});  
				 	email.putExtra(Intent.EXTRA_SUBJECT, PAConfig.EMAIL_SUBJECT);  
				 	email.putExtra(Intent.EXTRA_TEXT, PAConfig.EMAIL_TEXT);  
				 	startActivity(Intent.createChooser(email, "Send email")); 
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
	 * Sets the page label and Prev and Next from mCurrentPage and the last load's next-page flag,
	 * and does nothing if that load gave null. Prev shows only past page 1. Next shows for "1",
	 * hides for "0", and stays as it was for any other value. Page 1 with "1" hides Prev and shows
	 * Next; page 3 with "0" shows Prev and hides Next.
	 */
	private void setFooterViewState() {
		if (mListData != null) {
			String strNextPage = mListData.getIsNextPage();
			mTvPage.setText(new StringBuilder().append(mCurrentPage).toString());
			if (mCurrentPage == 1) {
				mBtnPrev.setEnabled(false);
				mBtnPrev.setVisibility(View.INVISIBLE);			
				if (strNextPage.equals("1")) {
					mBtnNext.setEnabled(true);
					mBtnNext.setVisibility(View.VISIBLE);
				} else if (strNextPage.equals("0")) {
					mBtnNext.setEnabled(false);
					mBtnNext.setVisibility(View.INVISIBLE);
				}			
			} else {
				mBtnPrev.setEnabled(true);
				mBtnPrev.setVisibility(View.VISIBLE);
				if (strNextPage.equals("1")) {
					mBtnNext.setEnabled(true);
					mBtnNext.setVisibility(View.VISIBLE);
				} else if (strNextPage.equals("0")) {
					mBtnNext.setEnabled(false);
					mBtnNext.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mLnLoGuestUpdateProfile.setVisibility(View.GONE);
        mLnLoGuestUpdateInclude.setVisibility(View.GONE);
        mBtnUpdateProfile.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if (mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}

	/**
	 * Back goes to the challenger-choice screen with clear-top flags instead of only closing this
	 * one.
	 */
	public void onBackPressed() {
		Intent i = new Intent(this,PAChooseChallengerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bAlreadyHandled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				PAManager.getInstance().showPocketArenaMenu(PAChallengeFriendActivity.this, mIbMenu);	
				break;
			}
			default: {
				bAlreadyHandled = false;
			}
		}
		return bAlreadyHandled || super.onKeyDown(keyCode, event);
	}
	
}
