/*
 * Lists the users who were last online, as fetched from the server, and opens a profile for the
 * tapped user. getLastOnlineInfo shows a progress dialog and runs getLastOnLine on a worker
 * thread. That thread replaces mListData and posts setLastOnLine, which refills the adapter on the
 * main thread. A row tap fetches full player info on another worker thread and posts the start of
 * PAMyFriendsProfileActivity back through mHandler.
 */
package com.priterio.pa.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAUserNameListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAUserInfoData;

public class PALastOnLineActivity extends ListActivity implements
		View.OnClickListener {
	PAUserNameListAdapter mAdapter;
	PAListUserInfoData mListData;
	PAUserInfoData mData;

	/**
	 * Created along with the activity on the main thread, so every runnable posted to it runs
	 * there.
	 */
	private Handler mHandler = new Handler();

	private ProgressDialog mProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pa_lastonline_list);
		
		// An empty list is set first so the screen has an adapter before the first load returns.
		mListData = new PAListUserInfoData();
		mAdapter = new PAUserNameListAdapter(this, mListData);
		setListAdapter(mAdapter);
		
		getLastOnlineInfo();
	}

	private Runnable getLastOnLine = new Runnable() {
		public void run() {
			// mListData is reassigned on the worker thread; setLastOnLine reads it only after this
			// post.
			mListData = PAParseXml.getLastOnLineInfo(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
			mHandler.post(setLastOnLine);
		}
	};

	private Runnable setLastOnLine = new Runnable() {
		public void run() {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			// The adapter is cleared before refilling, so a null or empty result leaves an empty
			// list rather than old rows.
			mAdapter.clearItem();
			if (mListData != null) {
				if (mListData.mListUserInfo.size() > 0) {
					PALog.i("PA101", "lastonline list size: "+ mListData.mListUserInfo.size());

					for (int i = 0; i < mListData.mListUserInfo.size(); i++) {
						mAdapter.addItem(mListData.mListUserInfo.get(i));
					}
				}
			} 
			mAdapter.notifyDataSetChanged();
		}
	};

	public void getLastOnlineInfo() {

		mProgress = ProgressDialog.show(this, "", "Loading...", true);
		Thread thread = new Thread(null, getLastOnLine, "getLastOnLineThread");
		thread.start();

	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The player info is fetched on this worker thread; the profile opens from mHandler.
		new Thread(null, new Runnable() { public void run() {

		String friendId = "";
		String friendName = "";
		String friendNickName = "";
		String friendGender = "";
		String friendBirthday = "";
		String friendPhoto = "";
		String friendLocation = "";
		String friendInterests = "";
		String friendGamePlayed = "";
		String friendVictories = "";
		String friendVictoryPoint = "";
		String friendFriends = "";
		String isFriend = "";

		// position indexes mListData.mListUserInfo, which setLastOnLine copied into the adapter in
		// the same order.
		PAUserInfoData rowData = mListData.mListUserInfo.get(position);

		// For a null row, every extra below stays an empty string and no player info is fetched.
		if (rowData != null) {
			friendId = rowData.getUserId();
			
			PAUserInfoData friendData = PAParseXml.getPlayerInfo(friendId, PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
			friendName = friendData.getUserName();
			friendNickName = friendData.getNickName();
			friendGender = friendData.getUserGender();
			friendBirthday = friendData.getUserBirthday();
			friendPhoto = friendData.getUserPhoto();
			friendLocation = friendData.getUserLocation();
			friendGamePlayed = friendData.getUserGamePlayed();
			friendVictories = friendData.getUserVictories();
			friendVictoryPoint = friendData.getUserVictoryPoint();
			friendFriends = friendData.getUserFriends();
			isFriend = friendData.getIsFriend();
		}

		final Intent intent = new Intent(PALastOnLineActivity.this, PAMyFriendsProfileActivity.class);
		intent.putExtra("friendid", friendId);
		intent.putExtra("friendname", friendName);
		intent.putExtra("friendnickname", friendNickName);
		intent.putExtra("friendgender", friendGender);
		intent.putExtra("friendbirthday", friendBirthday);
		intent.putExtra("friendphoto", friendPhoto);
		intent.putExtra("friendlocation", friendLocation);
		intent.putExtra("friendinterests", friendInterests);
		intent.putExtra("friendgameplayed", friendGamePlayed);
		intent.putExtra("friendvictories", friendVictories);
		intent.putExtra("friendvictorypoint", friendVictoryPoint);
		intent.putExtra("friendfriends", friendFriends);
		intent.putExtra("isfriend", isFriend);
		// startActivity is posted to mHandler so the profile opens on the main thread once the
		// network call has finished.
		mHandler.post(new Runnable() {
			public void run() {
				startActivity(intent);
			}
		});
		} }, "getPlayerInfoThread").start();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if (mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		
		// Back only closes this screen, with no explicit navigation elsewhere.
		this.finish();
	}
}
