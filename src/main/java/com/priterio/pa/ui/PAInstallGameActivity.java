/*
 * Shows the game install prompt with the game avatar and the shared home, notification and menu
 * header buttons, and routes each click to another screen. onCreate wires every clickable view to
 * this activity, and onClick matches the clicked view by identity. Install leads to the
 * installation success screen, while Cancel and the back key both return to the game info screen.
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

public class PAInstallGameActivity extends Activity implements View.OnClickListener {

	Button mBtnInstall, mBtnCancel;
	TextView mTvGameName, mTvGameReleaseDate, mTvGameCompany, mTvVisitStore;
	ImageView mIvGameIcon;
	private Button mIbMenu;
	private Button mIbNotification;
	private Button mBtnHome;
	private PAMenuDialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_install_game);

		mTvGameName = (TextView) findViewById(R.id.tv_game_name);
		mTvGameReleaseDate = (TextView) findViewById(R.id.tv_game_release_date);
		mTvGameCompany = (TextView) findViewById(R.id.tv_game_company);
		mIvGameIcon = (ImageView) findViewById(R.id.iv_game_icon);
		mBtnInstall = (Button) findViewById(R.id.btn_install_game);
		mBtnInstall.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel_install_game);
		mBtnCancel.setOnClickListener(this);
		mTvVisitStore = (TextView) findViewById(R.id.tv_visit_store);
		mTvVisitStore.setOnClickListener(this);
		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());

		mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but each view matches one field, so at most one branch runs
		// per click.
		if (v == mBtnInstall) {
			Intent i = new Intent(this, PAInstallationSuccessfullyActivity.class);
			startActivity(i);
			finish();
		}
		if (v == mBtnCancel) {
			Intent i = new Intent(this, PAGameInfoActivity.class);
			startActivity(i);
			finish();
		}
		// The store link only closes this screen and opens nothing.
		if (v == mTvVisitStore) {
			finish();
		}
		if (v == mBtnHome) {
			Intent intent = new Intent(this, PAActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing home screen to the front and drops the
			// screens above it, rather than stacking a new one.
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
			// The menu opens on this screen; it is the only header action that does not finish it.
			PAManager.getInstance().showPocketArenaMenu(PAInstallGameActivity.this, mIbMenu);
		}

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, PAGameInfoActivity.class);
		startActivity(i);
		finish();
	}

}
