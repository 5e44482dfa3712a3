/*
 * Shows the install success screen with the game avatar and the shared header buttons. Open and
 * Close both just finish, returning to whatever screen lies beneath. Home and notifications open
 * their screens and finish, and both the menu button and the hardware menu key show the same menu
 * anchored on the menu button.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAInstallationSuccessfullyActivity extends Activity implements View.OnClickListener {
	Button mBtnOpen, mBtnClose;
	TextView mTvGameName, mTvGameReleaseDate, mTvGameCompany;
	ImageView mIvGameIcon;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	private PAMenuDialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_installation_successfully);

		mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);

		mTvGameName = (TextView) findViewById(R.id.tv_game_name);
		mTvGameReleaseDate = (TextView) findViewById(R.id.tv_game_release_date);
		mTvGameCompany = (TextView) findViewById(R.id.tv_game_company);
		mIvGameIcon = (ImageView) findViewById(R.id.iv_game_icon);
		mBtnOpen = (Button) findViewById(R.id.btn_open_game);
		mBtnOpen.setOnClickListener(this);
		mBtnClose = (Button) findViewById(R.id.btn_close_game);
		mBtnClose.setOnClickListener(this);
		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
	}

	public void onClick(View v) {
		// Open starts no game here; like Close, it only ends this screen.
		if (v == mBtnOpen) {
			finish();
		}
		if (v == mBtnClose) {
			finish();
		}
		if (v == mBtnHome) {
			Intent intent = new Intent(this, PAActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}

		if (v == mIbNotification) {
			Intent intent = new Intent(this, PANotificationsActivity.class);
			startActivity(intent);
			finish();
		}

		if (v == mIbMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so the default handling is skipped; every other key
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as Close.
		finish();
	}
}
