/*
 * Builds three tabs that each host a separate activity and handles the header buttons itself. The
 * API_RESPONSE extra is read once and copied into the Play and Invite tab intents, while the Share
 * tab starts with no extras. Each tab indicator is a freshly inflated view from one layout with
 * its own text label. After the tabs are added, the first one is shown and the header avatar and
 * buttons are set up.
 */
package com.priterio.pa.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

/**
 * Tab host with a Play tab, an Invite tab and a Share tab, plus the common home, notification and
 * menu header buttons.
 */
public class PAInviteFacebookTabActivity extends TabActivity implements
		View.OnClickListener {
	private PAMenuDialog menuDialog;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_compete_invite_facebook_tab);

		Bundle bundle = this.getIntent().getExtras();
		// Extras must hold API_RESPONSE. It is passed on unchanged to the Play and Invite tabs, which
		// parse it.
		String apiResponse = bundle.getString("API_RESPONSE");

		// Play and Invite get the same response string, so both start from the same friend data.
		Intent playIntent = new Intent(this, PAPlayFacebookPlayActivity.class)
				.putExtra("API_RESPONSE", apiResponse);
		
		Intent inviteIntent = new Intent(this, PAInviteFacebookPlayActivity.class)
		.putExtra("API_RESPONSE", apiResponse);

		TabHost tabHost = getTabHost();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null parent inflates each indicator as a standalone view for the tab host to adopt.
		// Three separate inflations are needed because a view can have only one parent.
		LinearLayout playTabIndicator = (LinearLayout) inflater.inflate(
				R.layout.facebook_tab_indicator_2, null);
		LinearLayout inviteTabIndicator = (LinearLayout) inflater.inflate(
				R.layout.facebook_tab_indicator_2, null);
		LinearLayout shareTabIndicator = (LinearLayout) inflater.inflate(
				R.layout.facebook_tab_indicator_2, null);

		// All indicators inflate the same layout and use the same background drawable; only their
		// text differs.
		playTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_invite));
		inviteTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_invite));
		shareTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_invite));

		TextView tvTabPlay = (TextView) playTabIndicator
				.findViewById(R.id.ivTabName);
		TextView tvTabInvite = (TextView) inviteTabIndicator
				.findViewById(R.id.ivTabName);
		TextView tvTabShare = (TextView) shareTabIndicator
				.findViewById(R.id.ivTabName);

		tvTabPlay.setText("Play");
		tvTabInvite.setText("Invite");
		tvTabShare.setText("Share");

		// Tab order fixes the indexes: Play is 0, Invite 1 and Share 2, so setCurrentTab(0) opens on
		// Play.
		tabHost.addTab(tabHost.newTabSpec("tab_play").setIndicator(
				playTabIndicator).setContent(playIntent));
		tabHost.addTab(tabHost.newTabSpec("tab_invite").setIndicator(
				inviteTabIndicator).setContent(inviteIntent));
		tabHost.addTab(tabHost.newTabSpec("tab_share").setIndicator(
				shareTabIndicator).setContent(
				new Intent(this, PAShareFacebookActivity.class)));
		tabHost.setCurrentTab(0);
		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		// The avatar comes from the manager's current game, the same call the other screens make.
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
		// Home and notifications open their screens and then finish this one; the menu is shown
		// over it and leaves it open.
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
			PAManager.getInstance().showPocketArenaMenu(PAInviteFacebookTabActivity.this, mIbMenu);
		}

	}
}
