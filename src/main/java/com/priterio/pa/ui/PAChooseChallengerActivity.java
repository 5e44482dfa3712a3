/*
 * Lets the player pick a friend challenge or a random challenge, recording the choice as a
 * challenge type in PAManager before moving on, and also offers the shared home, notification and
 * menu buttons. Each view is wired to one onClick handler that compares the clicked view with the
 * stored fields.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAChooseChallengerActivity extends Activity implements View.OnClickListener{

	private Button mBtnChallengeFriend;
	private Button mBtnChallengeRandom;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	
	private PAMenuDialog menuDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.pa_challenge);
		mBtnChallengeFriend = (Button)findViewById(R.id.challenge_friend_btn);
		mBtnChallengeFriend.setOnClickListener(this);
		mBtnChallengeRandom = (Button)findViewById(R.id.challenge_random_btn);
		mBtnChallengeRandom.setOnClickListener(this);
		
		mBtnHome = (Button)findViewById(R.id.home_button);
        mBtnHome.setOnClickListener(this);
        mIbNotification = (Button)findViewById(R.id.notifi_button);
        mIbNotification.setOnClickListener(this);
        mIbMenu  = (Button)findViewById(R.id.menu_button);
        mIbMenu.setOnClickListener(this);
        
		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
	}
	
	@Override
	public void onClick(View v) {			
		if ( v == mBtnChallengeFriend ) {
			// The types set here are 2 for a friend challenge and 1 for a random one; the friend
			// screen is brought forward with clear-top flags and this one finishes.
			PAManager.getInstance().setChallengeType(2);
			Intent intent = new Intent(this,PAChallengeFriendActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if ( v == mBtnChallengeRandom ) {
			PAManager.getInstance().setChallengeType(1);
			// With bServiced set, random play goes through the sponsor picker; otherwise the
			// current score is submitted at once with 0 as the last argument, and this screen
			// stays open.
			if (PAManager.getInstance().bServiced) {
				Intent i = new Intent(this,PAChooseSponsorActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			} else {
				PAManager.getInstance().submitGameScore(this, PAManager.getInstance().getmPaScore(), 0);	
			}
			
		} else if( v == mBtnHome ){
			Intent intent = new Intent(this,PAActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if( v == mIbNotification ){
			Intent intent = new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
			finish();
		} else if( v == mIbMenu){
			PAManager.getInstance().showPocketArenaMenu(PAChooseChallengerActivity.this, mIbMenu);	
		}
	}
	/**
	 * Back closes the screen without starting another.
	 */
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bAlreadyHandled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				PAManager.getInstance().showPocketArenaMenu(PAChooseChallengerActivity.this, mIbMenu);	
				break;
			}
			default: {
				bAlreadyHandled = false;
			}
		}
		return bAlreadyHandled || super.onKeyDown(keyCode, event);
	}
}
