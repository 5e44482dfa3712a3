/*
 * Shows one friend's profile and the games they have played, for the friend id passed in the
 * "friendid" extra. onCreate wires the buttons and an empty games adapter, then getGamesList shows
 * a progress dialog and starts a worker thread. That thread fetches the profile and the games list
 * using the signed-up user's auth number and key. It then posts setGameList through a Handler
 * bound to the UI thread, which fills the views, closes the dialog and reloads the adapter.
 * mPlayerInfo and mListData carry the results from the worker to the UI, and tapping a game opens
 * its info screen and closes this one.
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
import android.widget.TextView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAGamesPlayedListAdapter;
import com.priterio.pa.data.PAGameData;
import com.priterio.pa.data.PAListGameData;
import com.priterio.pa.data.PAUserInfoData;

public class PAMyFriendsProfileActivity extends ListActivity implements View.OnClickListener {

	private String mFriendName;
	private String mFriendId;
	private TextView mTvNickName;
	private TextView mTvLocation;
	private TextView mTvInterests;
    private TextView mTvPlayed;
    private TextView mTvVictories;
    private TextView mTvVictoryPts;
    private TextView mTvFriends;
	private TextView mTvFriendRank;
	private TextView mTvCountryRank;
	private TextView mTvUserName;
	private TextView mTvAmongCountry;
	
	private ImageView mIvPicture;

	private PAMenuDialog 	menuDialog;
	
	private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	
	/**
	 * Profile fetched by the worker thread; it is null until the load finishes, and setPlayerInfo
	 * draws nothing while it is null.
	 */
	public  PAUserInfoData mPlayerInfo;	
	private PAGamesPlayedListAdapter mAdapter;
	
	private ProgressDialog mProgress = null;
	/**
	 * Created while the activity is built on the UI thread, so runnables the worker posts here run
	 * on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Starts as an empty list so the adapter has data before the load; the worker then replaces
	 * the reference with the parsed result, which may be null.
	 */
	PAListGameData mListData ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_friend_profile);

		mBtnHome 			= (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification 	= (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu 			= (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		
        mIvPicture 		  = (ImageView) findViewById(R.id.ivMyImage);
        mTvUserName       = (TextView) findViewById(R.id.tvUserName);
        mTvNickName       = (TextView) findViewById(R.id.tvNickName);
        mTvLocation       = (TextView) findViewById(R.id.tvLocation);
        mTvInterests      = (TextView) findViewById(R.id.tvInterests);
        mTvPlayed		  = (TextView) findViewById(R.id.tvPlayed);
        mTvVictories      = (TextView) findViewById(R.id.tvVectories);
        mTvVictoryPts     = (TextView) findViewById(R.id.tvVectoryPoints);
        mTvFriends 		  = (TextView) findViewById(R.id.tvFriends);
        mTvFriendRank     = (TextView) findViewById(R.id.tvAmongFriends);
        mTvCountryRank    = (TextView) findViewById(R.id.tvAmongCountry);
		mTvAmongCountry   = (TextView) findViewById(R.id.among_country_click_tv);
		
		// Only this extra is read here; the same id goes into both the profile request and the
		// games request.
		mFriendId=getIntent().getStringExtra("friendid");

		final ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
		
		// The adapter starts empty; setGameList copies the fetched rows into it once they arrive.
		mListData = new PAListGameData();
		mAdapter = new PAGamesPlayedListAdapter(this, R.layout.pa_games_played_row, mListData);
		setListAdapter(mAdapter);

		getGamesList();
	}	
	
	/**
	 * Copies each field of mPlayerInfo into its view, skipping any view the layout did not supply.
	 * The interests line is always cleared, and the location fills both the location view and the
	 * label beside the country rank.
	 */
	private void setPlayerInfo(){
		if(mPlayerInfo!=null){
	        if(mIvPicture!=null){
	        	mIvPicture.setTag(mPlayerInfo.getUserPhoto());
	        	PAManager.getInstance().mImageLoader.DisplayImage(mPlayerInfo.getUserPhoto(), mIvPicture, false);
	        }else{
	        	PALog.i("TEST", "mIvPicture is null");
	        }
	        if(mTvUserName != null){
	        	mTvUserName.setText(mPlayerInfo.getUserName());
	        }
	        if(mTvNickName != null){
	        	mTvNickName.setText(mPlayerInfo.getNickName());
	        }
	        if(mTvLocation != null){
	        	mTvLocation.setText(mPlayerInfo.getUserLocation());
	        }
	        if(mTvInterests != null){
	        	mTvInterests.setText("");
	        }
	        if(mTvPlayed != null){
	        	mTvPlayed.setText(mPlayerInfo.getUserGamePlayed());
			}
			if(mTvVictories != null){
				mTvVictories.setText(mPlayerInfo.getUserVictories());
			}
			if(mTvVictoryPts != null){
				mTvVictoryPts.setText(mPlayerInfo.getUserVictoryPoint());
			}
			if(mTvFriends != null){
				mTvFriends.setText(mPlayerInfo.getUserFriends());
			}
			if(mTvAmongCountry != null){
				mTvAmongCountry.setText(mPlayerInfo.getUserLocation());
			}
			if(mTvFriendRank != null){
				mTvFriendRank.setText(mPlayerInfo.getFriendRank());
			}
			if(mTvCountryRank != null){
				mTvCountryRank.setText(mPlayerInfo.getCountryRank());
			}
		}
	}

	public void getGamesList(){
		// Each call shows its own dialog and starts a new thread; onCreate calls it once.
		mProgress = ProgressDialog.show(this, "", "Loading...", true);
		Thread thread = new Thread(null, getGamesList, "getGamesListThread");
		thread.start();
	}
	
	// Loads the friend's profile and played games off the UI thread
	private Runnable getGamesList = new Runnable(){
		@Override
		public void run() {
			// The profile and the games list are fetched one after the other on this thread, and
			// the UI is reached only through the post after both return.
			mPlayerInfo = PAParseXml.getPlayerInfo(mFriendId,PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
			mListData = PAParseXml.getGamesPlayedList(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey(), mFriendId);
			mHandler.post(setGameList);
		}		
	};
	
	private Runnable setGameList = new Runnable(){
		@Override
		public void run() {
			// Fills the profile views before the dialog closes and the rows load, so both appear
			// together.
			setPlayerInfo();
			
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			// Clearing first means a null or empty result shows an empty list rather than stale
			// rows.
			mAdapter.clearItem();
			if(mListData!=null&&mListData.mListGameData.size()>0){
				PALog.i("PA101", "games list size: "+mListData.mListGameData.size());
				for(int i=0;i<mListData.mListGameData.size();i++){
					mAdapter.addItem(mListData.mListGameData.get(i));
				}
			}
			mAdapter.notifyDataSetChanged();
		}		
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// position lines up with mListData because setGameList adds the rows in list order.
		PAGameData data = mListData.mListGameData.get(position);
		// Game info's Back reopens this profile from the extras handed on here.
		Intent intent = new Intent(this, PAGameInfoActivity.class);
		intent.putExtra("friendid", mFriendId);
		intent.putExtra("gameid", data.getGameId());
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if(mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Menu key opens the same menu as the on-screen menu button, anchored to that
		// button, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
        	PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
	        	
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v==mBtnHome){
			Intent intent= new Intent(this,PAActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing home activity and removes the
			// screens above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		else if(v==mIbNotification){
			// Opening notifications also closes this screen.
			Intent intent= new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
			finish();
		}else if(v==mIbMenu){	
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
        }
	}
}
