/*
 * Shows the country leaderboard for the signed-in user: the user's own nickname and rank under two
 * tabs, and the ranked list under the this-month tab, plus buttons leading to other leaderboard,
 * achievement, notification and home screens. onCreate wires the buttons and tabs, sets the
 * adapter on an empty PAListRankData, then calls getCountryLeaderboardList. That method shows a
 * progress dialog and starts a worker thread, which replaces mListData from the server and posts
 * setCountryLeaderboardList to fill the adapter and rank text on the main thread. Tapping a row
 * opens that user's profile unless the row is the signed-in user.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PALeaderboardListAdapter;
import com.priterio.pa.data.PAListRankData;

import java.io.UnsupportedEncodingException;

public class PALeaderboardCountryActivity extends Activity implements
		View.OnClickListener {

	private PAMenuDialog menuDialog;

	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	private Button mBtnLeaderboardFriends;
	private Button mBtnAchievements;
	private Button mBtnLeaderboardFriendsAllTime;
	private Button mBtnAchievementsCountryAllTime;
	private TextView mTvLeaderboardCountryName;
	private TextView mTvThisMonthCountryName;
	private TextView mTvThisMonthCountryRank;
	private TextView mTvAllTimeCountryName;
	private TextView mTvAllTimeCountryRank;

	private PALeaderboardListAdapter mAdapter;
	private ListView mLvThisMonthCountryList;

	private ProgressDialog mProgress = null;
	private Handler mHandler = new Handler();

	private PAListRankData mListData;

	private TabHost.TabSpec thisMonthTabSpec;
	private TabHost.TabSpec allTimeTabSpec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts empty so the adapter built below has data to hold before the load finishes.
		mListData = new PAListRankData();

		setContentView(R.layout.pa_leaderboard_country);

		mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		mBtnLeaderboardFriends = (Button) findViewById(R.id.btnLeaderboardFreinds);
		mBtnLeaderboardFriends.setOnClickListener(this);
		mBtnAchievements = (Button) findViewById(R.id.btnAchievements);
		mBtnAchievements.setOnClickListener(this);
		mBtnLeaderboardFriendsAllTime = (Button) findViewById(R.id.btnLeaderboardFriendsAllTime);
		mBtnLeaderboardFriendsAllTime.setOnClickListener(this);
		mBtnAchievementsCountryAllTime = (Button) findViewById(R.id.btnAchievementsCountryAllTime);
		mBtnAchievementsCountryAllTime.setOnClickListener(this);
		mTvLeaderboardCountryName = (TextView) findViewById(R.id.tvLeaderboardCountryName);
		// The country heading is the signed-in user's location, held by PAManager.
		mTvLeaderboardCountryName.setText(PAManager.getInstance().mUserInfo
				.getUserLocation());

		mTvThisMonthCountryName = (TextView) findViewById(R.id.tvThisMonthCountryName);
		mTvThisMonthCountryRank = (TextView) findViewById(R.id.tvThisMonthCountryRank);
		mTvAllTimeCountryName = (TextView) findViewById(R.id.tvAllTimeCountryName);
		mTvAllTimeCountryRank = (TextView) findViewById(R.id.tvAllTimeCountryRank);
		mLvThisMonthCountryList = (ListView) findViewById(R.id.lvcountrythismonth);

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found by id, outside a TabActivity, needs setup() before any tab can be added.
		tabHost.setup();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout thisMonthIndicator = (LinearLayout) inflater.inflate(
				R.layout.leaderboard_tab_indicator, null);
		LinearLayout allTimeIndicator = (LinearLayout) inflater.inflate(
				R.layout.leaderboard_tab_indicator, null);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
		thisMonthTabSpec = tabHost.newTabSpec("ThisMonthTabSpec");
		allTimeTabSpec = tabHost.newTabSpec("AllTimeTabSpec");

		// Each tab shows a view that already exists in this layout, rather than a separate
		// activity.
		thisMonthTabSpec.setContent(R.id.tabThisMonth);
		allTimeTabSpec.setContent(R.id.tabAllTime);

		thisMonthTabSpec.setIndicator(thisMonthIndicator);
		allTimeTabSpec.setIndicator(allTimeIndicator);

		thisMonthIndicator
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.leaderboard_tab_states_indicator));
		allTimeIndicator.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tab_states_indicator));

		tabHost.addTab(thisMonthTabSpec);
		tabHost.addTab(allTimeTabSpec);

		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
		
		mAdapter = new PALeaderboardListAdapter(this,
				R.layout.pa_leaderboard_list_row, mListData);

		mLvThisMonthCountryList.setAdapter(mAdapter);
		mLvThisMonthCountryList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position is the row position. It indexes mListRankData, which was copied
						// into the adapter in the same order.
						if (mListData != null) {
							String strUserId = mListData.mListRankData.get(position)
											.getUserId().toString();
							PALog.i("TEST", "position: " + position);
							PALog.i("TEST", "friendid: " + strUserId);

							// The signed-in user's own row opens nothing; the ids are compared as
							// strings.
							if (!strUserId.equals(PAManager.getInstance().mUserInfo.getUserId())) {
								Intent intent = new Intent(
										PALeaderboardCountryActivity.this,
										PAMyFriendsProfileActivity.class);
								intent.putExtra("friendid", strUserId);
								startActivity(intent);
							}
						}

					}

				});
		getCountryLeaderboardList();
	}

	public void getCountryLeaderboardList() {

		// Replaces the shown dialog's content with the custom progress layout.
		mProgress = ProgressDialog.show(this, "", "Loading...", true);
		mProgress.setContentView(R.layout.progress_dialog);
		Thread thread = new Thread(null, getCountryLeaderboardList,
				"getCountryLeaderboardListThread");
		thread.start();
	}

	private Runnable getCountryLeaderboardList = new Runnable() {

		public void run() {
			try {
				// Passes "country" and "all" with the stored auth number and key. If an encoding
				// error is caught, mListData keeps its earlier value and the post below still
				// runs, so the dialog is still dismissed.
				mListData = PAParseXml.getLeaderboard("country", "all",
						PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager
								.getInstance().mSignUpData.getAuthKey(), "", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mHandler.post(setCountryLeaderboardList);
		}
	};

	private Runnable setCountryLeaderboardList = new Runnable() {

		public void run() {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			// Cleared first, so a null or empty result shows no rows; the rank texts change only
			// when there is at least one row.
			mAdapter.clearItem();
			if (mListData != null) {
				if (mListData.mListRankData.size() > 0) {
					PALog.i("PA101", "achievements list size: "
							+ mListData.mListRankData.size());

					// Both tabs show the same nickname and rank, taken from mListData.mUserData.
					mTvThisMonthCountryName.setText(mListData.mUserData.getNickName());
					mTvThisMonthCountryRank.setText(mListData.mUserData.getUserRank());
					mTvAllTimeCountryName.setText(mListData.mUserData.getNickName());
					mTvAllTimeCountryRank.setText(mListData.mUserData.getUserRank());
					for (int i = 0; i < mListData.mListRankData.size(); i++) {
						mAdapter.addItem(mListData.mListRankData.get(i));
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the stored fields; every branch except the menu
		// finishes this screen after starting the next one.
		if (v == mBtnHome) {
			Intent intent = new Intent(PALeaderboardCountryActivity.this,
					PAActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing PAActivity in the task and removes
			// the screens above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (v == mIbNotification) {
			Intent intent = new Intent(PALeaderboardCountryActivity.this,
					PANotificationsActivity.class);
			// Passes this screen's class name under "PreviousActivity" to the opened screen.
			intent.putExtra("PreviousActivity",
					"PALeaderboardCountryActivity");
			startActivity(intent);
			finish();
		} else if (v == mIbMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		} else if (v == mBtnAchievements
				|| v == mBtnAchievementsCountryAllTime) {
			// The this-month and all-time achievement buttons both lead to this same screen.
			Intent intent = new Intent(PALeaderboardCountryActivity.this,
					PAAchievementsActivity.class);
			intent.putExtra("PreviousActivity",
					"PALeaderboardCountryActivity");
			startActivity(intent);
			finish();
		} else if (v == mBtnLeaderboardFriends
				|| v == mBtnLeaderboardFriendsAllTime) {
			Intent intent = new Intent(PALeaderboardCountryActivity.this,
					PALeaderboardFriendsActivity.class);
			intent.putExtra("PreviousActivity",
					"PALeaderboardCountryActivity");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The hardware menu key opens the same menu as mIbMenu and is reported as handled; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
