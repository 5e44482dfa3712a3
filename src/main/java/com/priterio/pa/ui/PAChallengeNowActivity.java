/*
 * After a game, offers a choice between going on to challenge others and skipping to start a
 * challenge game, showing the saved score and, when PAManager's bServiced flag is set, a sponsor
 * panel. onCreate fills the screen once from the intent and PAManager's shared state. onClick
 * routes each button and finishes this screen on home, notifications, connect and no-thanks; the
 * menu and sponsor panel leave it open.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAChallengeNowActivity extends Activity implements View.OnClickListener{

	private TextView mTvSavedScore;
	private Button mBtnConnectToPA;
	private Button mBtnNoThanks;
	private ImageView mIvAdMainSponsor;
	private TextView mTvAdMainSponsorWinText;
	private String mWinNumber;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	
	private LinearLayout mAdMainSponsorLayout;

	private PAMenuDialog menuDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.pa_saved_score_compete_now);
		Intent intent = getIntent();		
		// A missing extra gives a score of 0, which is shown through the challenge_now format
		// string.
		Integer score = intent.getIntExtra("savedscore", 0);
		
		mBtnHome = (Button)findViewById(R.id.home_button);
        mBtnHome.setOnClickListener(this);
        mIbNotification = (Button)findViewById(R.id.notifi_button);
        mIbNotification.setOnClickListener(this);
        mIbMenu  = (Button)findViewById(R.id.menu_button);
        mIbMenu.setOnClickListener(this);
		
		mTvSavedScore = (TextView)findViewById(R.id.saved_score_tv);
		mTvSavedScore.setText(String.format(getString(R.string.challenge_now),String.valueOf(score)));
		mBtnConnectToPA = (Button)findViewById(R.id.connect_to_btn);
		mBtnConnectToPA.setOnClickListener(this);
		mBtnNoThanks = (Button)findViewById(R.id.no_thanks_btn);
		mBtnNoThanks.setOnClickListener(this);
		mIvAdMainSponsor = (ImageView)findViewById(R.id.ad_main_sponsor_iv);
		mAdMainSponsorLayout = (LinearLayout)findViewById(R.id.ad_main_sponsor_layout);
		mAdMainSponsorLayout.setOnClickListener(this);
		mTvAdMainSponsorWinText = (TextView)findViewById(R.id.ad_main_sponsor_win_tv);		
		
		// The sponsor panel shows only when bServiced is set; otherwise it is GONE and takes no
		// space.
		if (PAManager.getInstance().bServiced) {
			mAdMainSponsorLayout.setVisibility(View.VISIBLE);
		} else {
			mAdMainSponsorLayout.setVisibility(View.GONE);
		}
		
		if (PAManager.getInstance().mSponsorData != null ) {
			mIvAdMainSponsor.setTag(PAManager.getInstance().mSponsorData.getImageUrl());
			PAManager.getInstance().mImageLoader.DisplayImage(PAManager.getInstance().mSponsorData.getImageUrl(), mIvAdMainSponsor, false);		
			// Wins still needed are the sponsor's reward points minus the user's victory points.
			// Both are parsed from strings, so both must be integers or Integer.valueOf throws. A
			// reward of 10 and 3 victory points give "win 7 more times and get..".
			mWinNumber = Integer.toString(Integer.valueOf(PAManager.getInstance().mSponsorData.getRewardPoint())-Integer.valueOf(PAManager.getInstance().mUserInfo.getUserVictoryPoint()));
			mTvAdMainSponsorWinText.setText("win " + mWinNumber + " more times and get..");
		}
		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
	}
	
	@Override
	public void onClick(View v) {			
		if ( v == mBtnHome) {
			Intent intent = new Intent(this,PAActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if( v == mIbNotification){
			Intent intent = new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
			finish();
		} else if( v == mIbMenu){
			//Pocket Arena menu
			PAManager.getInstance().showPocketArenaMenu(PAChallengeNowActivity.this, mIbMenu);	
						
		}else if (v == mBtnConnectToPA) {	
			Intent intent = new Intent(this,PAChooseChallengerActivity.class);
			startActivity(intent);
			finish();
		} else if ( v == mBtnNoThanks) {
			// Skipping starts the challenge game through PAManager, then closes this screen.
			PAManager.getInstance().startChallengeGame();
			finish();
		} else if ( v == mAdMainSponsorLayout) {
			Intent intent = new Intent(this, PAADMainSponsorDesActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
