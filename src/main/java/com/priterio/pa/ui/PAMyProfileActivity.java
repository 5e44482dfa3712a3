/*
 * Shows the signed-in user's profile by copying fields of the shared PAManager user info into text
 * views and loading the user's photo, and sends taps to other screens. onCreate binds every view
 * and click listener, then calls fillProfile. fillProfile runs again on each onResume and after
 * the edit screen returns RESULT_OK. PAConfig.isInMyProfile is set true on create and cleared only
 * on the paths that finish this screen: home, notifications and back.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priterio.pa.PAConfig;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.data.PAUserInfoData;

public class PAMyProfileActivity extends Activity implements View.OnClickListener{

	private TextView mTvNickName;
	private TextView mTvUserName;
	private TextView tvLocation;
	/**
	 * Each tv view shows a value and its mTv partner is a second tap target; both views of a pair
	 * open the same screen in onClick.
	 */
	private TextView mTvAmongCountry;
	private TextView tvAmongCountry;
	private TextView mTvAmongFriends;
	private TextView tvAmongFriends;
	private TextView mTvFriends;
	private TextView tvFriends;
	private TextView tvPlayed;
	private TextView tvVictories;
	private TextView tvVictoryPoints;

	private ImageView ivMyImage;

	private Button mBtnEditProfile;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	private PAMenuDialog menuDialog;
	private Button mBtnAchievements;

	private ProgressBar pbProfileProgress;
	private TextView tvProgressCompleted;

	ProgressDialog progressDialog = null;
	Handler mHandler = new Handler();

	/**
	 * Request code that links the edit-profile launch in onClick to the refresh check in
	 * onActivityResult.
	 */
	private final static int UPDATE_EDIT = 1011;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match, so backing out of the edit screen
		// without saving does not trigger this refresh.
		if( requestCode == UPDATE_EDIT && resultCode == RESULT_OK)
		{
			// RESULT_OK edit profile activity
			PALog.i("TEST", "update edit");
			fillProfile();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_myprofile);


		PAConfig.isInMyProfile = true;

		try
		{
			mTvNickName = (TextView) findViewById(R.id.tvNickName);
			// The nickname shown here is overwritten by fillProfile at the end of onCreate.
			mTvNickName.setText(PAActivity.userName);	

			mTvUserName = (TextView) findViewById(R.id.tvUserName);

			tvLocation  = (TextView) findViewById(R.id.tvLocation);

			tvAmongCountry = (TextView)findViewById(R.id.tvAmongCountry);
			tvAmongCountry.setOnClickListener(this);
			mTvAmongCountry = (TextView)findViewById(R.id.among_country_click_tv);
			mTvAmongCountry.setOnClickListener(this);
			
			tvAmongFriends = (TextView)findViewById(R.id.tvAmongFriends);
			tvAmongFriends.setOnClickListener(this);
			mTvAmongFriends =(TextView)findViewById(R.id.among_friends_click_tv);
			mTvAmongFriends.setOnClickListener(this);
			
			tvFriends = (TextView)findViewById(R.id.tvFriends);
			tvFriends.setOnClickListener(this);
			mTvFriends = (TextView)findViewById(R.id.friends_click_tv);
			mTvFriends.setOnClickListener(this);

			tvPlayed = (TextView)findViewById(R.id.tvPlayed);
			tvVictories = (TextView)findViewById(R.id.tvVectories);
			tvVictoryPoints = (TextView)findViewById(R.id.tvVectoryPoints);

			mBtnEditProfile = (Button)findViewById(R.id.myprofile_edit_btn);
			mBtnEditProfile.setOnClickListener(this);
			mBtnHome = (Button)findViewById(R.id.home_button);
			mBtnHome.setOnClickListener(this);
			
			mIbNotification = (Button)findViewById(R.id.notifi_button);
			mIbNotification.setOnClickListener(this);
			
			mIbMenu = (Button)findViewById(R.id.menu_button);
			mIbMenu.setOnClickListener(this);
			
			mBtnAchievements = (Button)findViewById(R.id.btnAchievements);
			mBtnAchievements.setOnClickListener(this);

			pbProfileProgress = (ProgressBar)findViewById(R.id.pbProfileProgress);
			pbProfileProgress.setProgress(PAActivity.profileProgress);

			tvProgressCompleted = (TextView)findViewById(R.id.tvProgressCompleted);
			// With a profileProgress of 40, this label reads "40% Completed", but both views are
			// hidden just below.
			tvProgressCompleted.setText(PAActivity.profileProgress +"% Completed");


			ivMyImage = (ImageView)findViewById(R.id.ivMyImage);

			pbProfileProgress.setVisibility(View.INVISIBLE);
			tvProgressCompleted.setVisibility(View.GONE);

			ImageView ivGameAvatar = (ImageView)findViewById(R.id.ivGameAvatar);
			ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());


			// Runs only after every view above is bound, because fillProfile writes to all of
			// them; an exception while binding skips it, and the catch below only prints the stack
			// trace.
			fillProfile();            

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the current PAManager user info on each call, so changes made elsewhere show up on the
	 * next resume. The country rank value goes to tvAmongCountry and the user location goes to its
	 * partner view.
	 */
	private void fillProfile()
	{
		PAUserInfoData userInfo = PAManager.getInstance().mUserInfo;

		mTvNickName.setText(userInfo.getNickName());
		mTvUserName.setText(userInfo.getUserName());
		tvLocation.setText( userInfo.getUserLocation());
		mTvAmongCountry.setText(userInfo.getUserLocation());
		tvAmongCountry.setText( userInfo.getCountryRank());
		tvAmongFriends.setText(userInfo.getFriendRank());
		tvFriends.setText( userInfo.getUserFriends());
		tvPlayed.setText( userInfo.getUserGamePlayed());
		tvVictories.setText( userInfo.getUserVictories());
		tvVictoryPoints.setText( userInfo.getUserVictoryPoint());


		// An empty photo string shows the bundled placeholder image; otherwise the loader's cache
		// is cleared and the view is tagged with the photo address before the image is loaded into
		// it.
		if (!userInfo.getUserPhoto().equals(""))
		{
			PAManager.getInstance().mImageLoader.clearCache();

			ivMyImage.setTag(userInfo.getUserPhoto());
			PAManager.getInstance().mImageLoader.DisplayImage(userInfo.getUserPhoto(),ivMyImage, false);   	            }
		else
		{
			ivMyImage.setImageResource(R.drawable.nophoto_profile_image);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		PALog.e("TEST", "myprofile resume");

		// Runs on every resume, including right after onCreate, so the profile is filled twice on
		// first launch.
		fillProfile();
	}

	@Override
	public void onClick(View v) {
		if( v == mBtnEditProfile)
		{
			try  {
				// When the sign-up auth number is "0" the user is sent to login instead of the
				// edit screen; any exception here is only printed.
				if( PAManager.getInstance().mSignUpData.getAuthNumber().equals("0"))
				{
					Intent intent = new Intent(PAMyProfileActivity.this, PALoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				else
				{	
					Intent intent = new Intent(PAMyProfileActivity.this,PAEditProfileActivity.class);
					intent.putExtra("PreviousActivity", "PAMyProfileActivity");
					// Started for a result so onActivityResult can refill the profile under
					// UPDATE_EDIT.
					startActivityForResult(intent, UPDATE_EDIT);    	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}} 
		
		else if( v == mBtnHome)
		{
			Intent intent = new Intent(PAMyProfileActivity.this, PAActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing home activity forward and drops the
			// activities above it, rather than stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// The flag is cleared before finishing because this screen is closing; the friends,
			// leaderboard and achievements branches leave it set because this screen stays in the
			// stack.
			PAConfig.isInMyProfile = false;
			finish();
		} 
		else if( v == mIbNotification)
		{
			Intent intent = new Intent(PAMyProfileActivity.this, PANotificationsActivity.class);
			intent.putExtra("PreviousActivity", "PAMyProfileActivity");
			startActivity(intent);
			PAConfig.isInMyProfile = false;
			finish();
		}
		else if( v == mIbMenu)
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		
		
		else if( v == mTvFriends || v == tvFriends)
		{
			Intent intent = new Intent(PAMyProfileActivity.this, PAMyFrienedsListActivity.class);
			intent.putExtra("PreviousActivity", "PAMyProfileActivity");
			startActivity(intent);

		}
		else if( v == mTvAmongFriends || v == tvAmongFriends)
		{
			Intent intent = new Intent(PAMyProfileActivity.this, PALeaderboardFriendsActivity.class);
			intent.putExtra("PreviousActivity", "PAMyProfileActivity");
			startActivity(intent);
		}
		// Start country leadership activity
		else if( v == mTvAmongCountry || v == tvAmongCountry)
		{
			Intent intent = new Intent(PAMyProfileActivity.this, PALeaderboardCountryActivity.class);
			intent.putExtra("PreviousActivity", "PAMyProfileActivity");
			startActivity(intent);
		}
		// Start achievements activity
		else if( v == mBtnAchievements)
		{
			Intent intent = new Intent(PAMyProfileActivity.this, PAAchievementsActivity.class);
			intent.putExtra("PreviousActivity", "PAMyProfileActivity");
			startActivity(intent);
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The hardware menu key opens the same menu as the menu button, and returning true
			// consumes the key.
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/*
	 *  BACK BUTTON HANDLING
	 */
	@Override
	public void onBackPressed() {
		// Clears the flag and finishes directly instead of calling the default back handling.
		PAConfig.isInMyProfile = false;
		finish();
	}
}
