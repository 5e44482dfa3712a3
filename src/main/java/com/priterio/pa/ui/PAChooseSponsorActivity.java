/*
 * Shows a list of sponsor ads for the player to choose from. onCreate wires the buttons, puts a
 * fresh empty list on the shared PAManager, binds the adapter to it and calls getAdsList.
 * getAdsList shows a progress dialog and fetches on a worker thread; the fetch replaces
 * PAManager's mListAdsData with the parsed result. It then posts setAdsList through mHandler,
 * which dismisses the dialog and copies the items into the adapter on the UI thread. Item clicks
 * read the shared list by position, so the list and the adapter rows must stay in the same order.
 */
package com.priterio.pa.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAAdsListAdapter;
import com.priterio.pa.data.PAAdsData;
import com.priterio.pa.data.PAListAdsData;

import java.io.UnsupportedEncodingException;

public class PAChooseSponsorActivity extends ListActivity implements
		View.OnClickListener {

	private Button btnHome;
	private Button btnMenu;
	private Button btnNotifications;

	private PAAdsListAdapter mAdapter;

	private ProgressDialog mProgress = null;

	private PAMenuDialog menuDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pa_compete_choose_sponsor);

		btnHome = (Button) findViewById(R.id.home_button);
		btnHome.setOnClickListener(this);

		btnMenu = (Button) findViewById(R.id.menu_button);
		btnMenu.setOnClickListener(this);

		btnNotifications = (Button) findViewById(R.id.notifi_button);
		btnNotifications.setOnClickListener(this);

		// Reset the shared list before the adapter is built, so no entries left from earlier use
		// of PAManager show while the fetch is running.
		PAManager.getInstance().mListAdsData = new PAListAdsData();

		mAdapter = new PAAdsListAdapter(this,
				R.layout.pa_compete_choose_sponser_row, PAManager
						.getInstance().mListAdsData);

		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
		
		setListAdapter(mAdapter);

		getAdsList();
	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	public void getAdsList() {
		// The dialog uses a custom layout and stays up until setAdsList dismisses it.
		mProgress = ProgressDialog.show(this, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);

		// The network fetch runs off the UI thread; its results come back through mHandler.
		Thread thread = new Thread(null, getAdsList, "getAdsListThread");
		thread.start();
	}

	private Runnable getAdsList = new Runnable() {
		public void run() {

			try {
				// On UnsupportedEncodingException the field keeps its previous value, and
				// setAdsList is still posted so the progress dialog gets dismissed.
				PAManager.getInstance().mListAdsData = PAParseXml
						.getAdvertList(PAManager.getInstance().mSignUpData
								.getAuthNumber(), PAManager.getInstance().mSignUpData
								.getAuthKey(), "", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mHandler.post(setAdsList);
		}
	};

	private Runnable setAdsList = new Runnable() {
		public void run() {

			// The dialog may already be gone, so it is dismissed only if it is still showing.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			// Clear first so that repeated calls do not duplicate rows.
			mAdapter.clearItem();

			// The parsed result is checked for null before it is read; an empty or null list
			// leaves the adapter empty.
			if (PAManager.getInstance().mListAdsData != null && 
					PAManager.getInstance().mListAdsData.mListAdsData.size() > 0) {
				
				PALog.i("PA101", "Ads list size: " +	PAManager.getInstance().mListAdsData.mListAdsData.size());
				
				for (int i = 0; i < PAManager.getInstance().mListAdsData.mListAdsData
						.size(); i++) {
					mAdapter.addItem(PAManager.getInstance().mListAdsData.mListAdsData
							.get(i));
				}
			}

			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes PAManager's list directly; this matches the adapter because
		// setAdsList adds the items in list order.
		PAAdsData adsData = PAManager.getInstance().mListAdsData.mListAdsData
				.get(position);
		if (adsData != null) {
			String adId = adsData.getAdsId();

			Intent intent = new Intent(PAChooseSponsorActivity.this,
					PAADActivity.class);
			// Passes the ad id and the row position to the ad screen under these keys.
			intent.putExtra("adid", adId);
			intent.putExtra("position", position);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes explicitly to the challenger screen instead of popping the stack, and this
		// screen is closed.
		Intent i = new Intent(this, PAChooseChallengerActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnHome) {
			Intent intent = new Intent(this, PAActivity.class);
			// If PAActivity is already in the task, CLEAR_TOP removes the activities above it and
			// SINGLE_TOP reuses that instance rather than creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();

			return;
		}

		if (v == btnMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, btnMenu);
		}

		if (v == btnNotifications) {
			Intent intent = new Intent(
					PAChooseSponsorActivity.this,
					PANotificationsActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware menu key opens the same menu as the menu button; returning true consumes
		// the event.
		case KeyEvent.KEYCODE_MENU:
			PAManager.getInstance().showPocketArenaMenu(this, btnMenu);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
