/*
 * Shows the friends leaderboard in two tabs and lets the user move to other screens. onCreate
 * binds the buttons, builds the tab host and list adapter, then calls getFriendsLeaderboardList,
 * which shows a progress dialog and starts a worker thread. That thread runs the fetching
 * Runnable, stores the parsed result in mListData and posts the filling Runnable through mHandler,
 * so the adapter and the labels are updated on the thread that created the activity. Row clicks
 * read back from mListData by position, which relies on the rows having been added in list order.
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

public class PALeaderboardFriendsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Starts as an empty result so the row click handler and the filling step have an object
	 * before the fetch ends; the worker thread later replaces it with the parsed leaderboard.
	 */
	private PAListRankData mListData;
	private TabHost.TabSpec thisMonthTabSpec;
	private TabHost.TabSpec allTimeTabSpec;
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	private Button mBtnLeaderboardCountry;
	private Button mBtnAchievements;
	private Button mBtnLeaderboardCountryAllTime;
	private Button mBtnAchievementsAllTime;
	private TextView mTvThisMonthFriendsName;
	private TextView mTvThisMonthFriendsRank;
	private TextView mTvAllTimeFriendsName;
	private TextView mTvAllTimeFriendsRank;
	private ListView mLvThisMonthFriendsList;
	private PALeaderboardListAdapter mAdapter;
	private PAMenuDialog menuDialog;

	private ProgressDialog mProgress = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * anything the worker thread posts through it runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_leaderboard_friends);
		
		mListData = new PAListRankData();
		
		mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		mBtnLeaderboardCountry = (Button) findViewById(R.id.btnLeaderboardCountry);
		mBtnLeaderboardCountry.setOnClickListener(this);
		mBtnAchievements = (Button) findViewById(R.id.btnAchievements);
		mBtnAchievements.setOnClickListener(this);
		mBtnLeaderboardCountryAllTime = (Button) findViewById(R.id.btnLeaderboardCountryAllTime);
		mBtnLeaderboardCountryAllTime.setOnClickListener(this);
		mBtnAchievementsAllTime = (Button) findViewById(R.id.btnAchievementsAllTime);
		mBtnAchievementsAllTime.setOnClickListener(this);
		
		mTvThisMonthFriendsName = (TextView) findViewById(R.id.tvFriendsThisMonthName);
		mTvThisMonthFriendsRank = (TextView) findViewById(R.id.tvFriendsThisMonthRank);
		mTvAllTimeFriendsName = (TextView) findViewById(R.id.tvFriendsAllTimeName);
		mTvAllTimeFriendsRank = (TextView) findViewById(R.id.tvFriendsAllTimeRank);
		mLvThisMonthFriendsList = (ListView) findViewById(R.id.lvfriendsthismonth);
		
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// Required before addTab when the TabHost is looked up from a layout rather than supplied
		// by a TabActivity.
		tabHost.setup();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Both indicators come from the same layout; only the background drawables set below tell
		// the two tabs apart.
		LinearLayout thisMonthTabIndicator = (LinearLayout) inflater.inflate(R.layout.leaderboard_tab_indicator, null);
		LinearLayout allTimeTabIndicator = (LinearLayout) inflater.inflate(R.layout.leaderboard_tab_indicator, null);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
			}
		});
		
		thisMonthTabSpec = tabHost.newTabSpec("ThisMonthTabSpec");
		allTimeTabSpec = tabHost.newTabSpec("AllTimeTabSpec");
		thisMonthTabSpec.setContent(R.id.tabThisMonth);
		allTimeTabSpec.setContent(R.id.tabAllTime);
		thisMonthTabSpec.setIndicator(thisMonthTabIndicator);
		allTimeTabSpec.setIndicator(allTimeTabIndicator);
		thisMonthTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.leaderboard_tab_states_indicator));
		allTimeTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_states_indicator));
		tabHost.addTab(thisMonthTabSpec);
		tabHost.addTab(allTimeTabSpec);

		final ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
		
		mAdapter = new PALeaderboardListAdapter(this, R.layout.pa_leaderboard_list_row, mListData);
		mLvThisMonthFriendsList.setAdapter(mAdapter);
		mLvThisMonthFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListData != null) {
					// The position indexes straight into mListRankData because the filling step
					// adds rows in that list's order.
					String strUserId = mListData.mListRankData.get(position).getUserId().toString();
					PALog.i("TEST", "position: " + position);
					PALog.i("TEST", "friendid: " + strUserId);
					// Tapping the user's own row does nothing; only other users open the friend
					// profile, keyed by the friendid extra.
					if(!strUserId.equals(PAManager.getInstance().mUserInfo.getUserId())){
						Intent intent = new Intent(PALeaderboardFriendsActivity.this, PAMyFriendsProfileActivity.class);
						intent.putExtra("friendid", strUserId);
						startActivity(intent);
					}
				}
			}
		});
		
		getFriendsLeaderboardList();
	}
	
	public void getFriendsLeaderboardList()
	{
		// Shown before the thread starts, so it is already up when the result is posted back; the
		// custom layout replaces the dialog's default look.
		mProgress = ProgressDialog.show(PALeaderboardFriendsActivity.this, "", "Loading...", true);
		mProgress.setContentView(R.layout.progress_dialog);
		Thread thread = new Thread(null, getFriendsLeaderboardList, "getFriendsLeaderboardListThread");
		thread.start();	
	}

	/**
	 * Runnable object that gets the friends leaderboard list from the server
	 */
	private Runnable getFriendsLeaderboardList = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Runs off the UI thread because the request blocks; the auth number and key come
				// from the stored sign-up data, and the last two arguments are left empty.
				mListData = PAParseXml.getLeaderboard("friend", "all", 
						PAManager.getInstance().mSignUpData.getAuthNumber(), 
						PAManager.getInstance().mSignUpData.getAuthKey(), "", "");				
				
			} catch (UnsupportedEncodingException e) {
				// On this exception mListData keeps its previous value, and the post below still
				// runs, so the progress dialog is dismissed either way.
				e.printStackTrace();
			}
			mHandler.post(setFriendsLeaderboardList);
		}
	};
	
	/**
	 * Add friends leaderboard list to listview
	 */
		private Runnable setFriendsLeaderboardList = new Runnable() {
		
		@Override
		public void run() {
			
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			
			// Clearing first means an empty or failed fetch leaves an empty list rather than stale
			// rows.
			mAdapter.clearItem();
			// The header labels change only when at least one row came back; both tabs get the
			// same name and rank from mUserData.
			if(mListData != null && mListData.mListRankData.size() > 0){
				PALog.i("PA101", "achievements list size: " + mListData.mListRankData.size());
				mTvThisMonthFriendsName.setText(mListData.mUserData.getNickName());
				mTvThisMonthFriendsRank.setText(mListData.mUserData.getUserRank());
				mTvAllTimeFriendsName.setText(mListData.mUserData.getNickName());
				mTvAllTimeFriendsRank.setText(mListData.mUserData.getUserRank());
				
				for (int i = 0; i < mListData.mListRankData.size(); i++) {
					mAdapter.addItem(mListData.mListRankData.get(i));
				}
			}
			
			// Called once after all adds so the ListView redraws with the new rows.
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mBtnHome) {
			Intent intent = new Intent(this, PAActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing PAActivity in the task and removes
			// the screens above it instead of stacking a new copy; this screen then finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		else if (v == mIbNotification) {
			Intent intent = new Intent(this, PANotificationsActivity.class);
			intent.putExtra("PreviousActivity", "PALeaderboardFriendsActivity");
			startActivity(intent);
			finish();
		}
		else if (v == mIbMenu) {
			// Opens the shared pop-up menu anchored to the menu button, and this screen stays
			// open.
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		}
		else if(v == mBtnAchievements || v == mBtnAchievementsAllTime){
			Intent intent = new Intent(this, PAAchievementsActivity.class);
			intent.putExtra("PreviousActivity", "PALeaderboardFriendsActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		else if(v == mBtnLeaderboardCountry || v == mBtnLeaderboardCountryAllTime){
			Intent intent = new Intent(this, PALeaderboardCountryActivity.class);
			intent.putExtra("PreviousActivity", "PALeaderboardFriendsActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
		// The hardware menu key opens the same menu as the on-screen button; returning true stops
		// the default options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			   PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		       return true;
		   }

		   return super.onKeyDown(keyCode, event);
	}
}
