/*
 * Shows the detail screen for the current sponsor campaign, with its image, its title and how many
 * more wins the player needs for the reward, all read from the shared PAManager instance in
 * onCreate. The header's home, notification and menu buttons and a back button are routed through
 * the single onClick handler.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

/**
 * The activity is its own click listener, so each button is told apart in onClick by comparing the
 * clicked view with the stored field.
 */
public class PAADMainSponsorDesActivity extends Activity implements View.OnClickListener {

	private TextView mTvAdMainSponsorTitle;

	private TextView mTvAdMainSponsorWinText;
	private TextView mTvAdMainSponsorVictoryText;
	private TextView mTvAdMainSponsorWhatText;

	private String mWinNumber;

	private ImageView mIvAdMainSponsor;
	
	private Button mBtnGetBack;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	
	private PAMenuDialog menuDialog;
    
	@Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_ad_main_sponsor_description);
        
        mBtnGetBack = (Button) findViewById(R.id.ad_main_sponsor_get_back_btn);
        mBtnGetBack.setOnClickListener(this);
        
        TextView tvGamePAEnabled = (TextView) findViewById(R.id.tvGamePAEnabled);
        // The game name comes from the manager's game info and is set here, before any sponsor
        // data is checked.
        tvGamePAEnabled.setText(PAManager.getInstance().mGameInfo.getGameName() + "Pocket Arena Enabled");
        
        mIvAdMainSponsor = (ImageView) findViewById(R.id.ad_main_sponsor_iv);

        mTvAdMainSponsorVictoryText = (TextView) findViewById(R.id.ad_main_sponsor_victory_tv);
        mTvAdMainSponsorVictoryText.setVisibility(View.INVISIBLE);

        mTvAdMainSponsorWhatText = (TextView) findViewById(R.id.ad_main_sponsor_what_tv);
        mTvAdMainSponsorWhatText.setVisibility(View.INVISIBLE);

        mTvAdMainSponsorTitle = (TextView) findViewById(R.id.tv_campaign_title);

        mTvAdMainSponsorWinText = (TextView) findViewById(R.id.ad_main_sponsor_win_tv);
        
        // Without sponsor data, the image, the title and the win text keep whatever the layout
        // gives them.
        if(PAManager.getInstance().mSponsorData != null) {
        	// The view's tag is set to the same URL that is passed to the image loader on the next
        	// line.
        	mIvAdMainSponsor.setTag(PAManager.getInstance().mSponsorData.getImageUrl());
        	PAManager.getInstance().mImageLoader.DisplayImage(PAManager.getInstance().mSponsorData.getImageUrl(), mIvAdMainSponsor, false);

			mTvAdMainSponsorTitle.setText(PAManager.getInstance().mSponsorData.getCampaignTitle());
			
			// The wins still needed are the campaign's reward points minus the user's current
			// victory points. For example, a reward point of 10 and a victory point of 7 give "win
			// 3 more times and get..".
			mWinNumber = Integer.toString(Integer.valueOf(PAManager.getInstance().mSponsorData.getRewardPoint()) -
					Integer.valueOf(PAManager.getInstance().mUserInfo.getUserVictoryPoint()));
			mTvAdMainSponsorWinText.setText("win " + mWinNumber + " more times and get..");
        }
        
        ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
        ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
        
        mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		
		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		if(v == mBtnHome) {
			// CLEAR_TOP with SINGLE_TOP brings an existing PAActivity to the front and closes the
			// activities above it, instead of stacking a new copy.
			Intent intent = new Intent(this, PAActivity.class);		
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);		
			startActivity(intent);
			finish();
		} else if(v == mIbNotification) {
			Intent intent = new Intent(this,
					PANotificationsActivity.class);
			startActivity(intent);
			finish();
		} else if(v == mIbMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		} else if(v == mBtnGetBack) {
			finish();
		}
	}
}
