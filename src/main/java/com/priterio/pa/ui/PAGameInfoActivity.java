/*
 * Shows one game's details and a list of friends playing it, loading each part on a worker thread
 * that hands its result to the main thread through mHandler. onCreate reads the game id from the
 * launching intent and starts the game-info load. It then binds the views and starts the
 * friends-list load. The getX/setX Runnable pairs share the activity's fields: the worker writes
 * mGameData, the main-thread half reads it into the text and image views and dismisses that load's
 * own progress dialog. Header buttons and the menu key navigate to other screens, and Back returns
 * to the friend profile with the original extras.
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
import android.widget.TextView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAFriendListAdapter;
import com.priterio.pa.data.PAGameData;
import com.priterio.pa.data.PAListUserInfoData;

public class PAGameInfoActivity extends ListActivity implements View.OnClickListener{
	private PAMenuDialog menuDialog;
	
	private Button mBtnBuy;
	private ImageView mIvGameIcon;
	/**
	 * String copies of the loaded game's fields, filled in by setGameInfo on the main thread;
	 * mGameId comes from the "gameid" extra and may be null when the extra is absent.
	 */
	private String mGameId, mGameName, mGameCompany, mGameReleaseDate, mGameDescription, mGameIcon;
	private TextView mTvGameName, mTvGameCompany, mTvGameReleaseDate, mTvGameDescription;
	/**
	 * One dialog per load, so each setX Runnable dismisses only the dialog its own getX call
	 * opened.
	 */
	private ProgressDialog mProgress = null;
	private ProgressDialog mGameInfoProgress = null;
	/**
	 * Created while the activity is being constructed on the main thread, so every post() through
	 * it runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	 private PAListUserInfoData mListData;
	 private PAGameData mGameData;
	 private PAFriendListAdapter mAdapter;
		/**
		 * The launching intent is kept so onBackPressed can pass its extras, including "gameid",
		 * on to the profile screen.
		 */
		Intent mFriendProfileIntent;
		private Button mBtnHome,mIbNotification;
	private Button mIbMenu;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_game_info);
        

          mFriendProfileIntent=getIntent();
          mGameId=getIntent().getStringExtra("gameid");
          mGameData = new PAGameData();
            // Starting the load before the views below are looked up still works, because
            // setGameInfo is posted to the main thread and cannot run until onCreate has returned.
            getGameInfo();
       
        
    
        mListData = new PAListUserInfoData();
        mBtnHome=(Button)this.findViewById(R.id.home_button);
         mBtnHome.setOnClickListener(this);
         mIbNotification=(Button)this.findViewById(R.id.notifi_button);
        mIbNotification.setOnClickListener(this);
        mIbMenu=(Button)this.findViewById(R.id.menu_button);
        mIbMenu.setOnClickListener(this);
        mBtnBuy = (Button)this.findViewById(R.id.btn_free);
        mBtnBuy.setOnClickListener(this);
        mIvGameIcon = (ImageView)this.findViewById(R.id.iv_gameicon);
        mTvGameName = (TextView)this.findViewById(R.id.tv_gamename);
        mTvGameReleaseDate = (TextView)this.findViewById(R.id.tv_releasedate);
        mTvGameCompany = (TextView)this.findViewById(R.id.tv_gamecompany);
        mTvGameDescription = (TextView)this.findViewById(R.id.tv_gamedescription);
        ImageView ivGameAvatar=(ImageView)this.findViewById(R.id.ivGameAvatar);
	    ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());
        
        // The adapter is built over mListData and is refilled from it by setFriendsPlayingList.
        mAdapter = new PAFriendListAdapter(PAGameInfoActivity.this, R.layout.pa_friends_playing_list_row, mListData);
        setListAdapter(mAdapter);
        getFriendsPlayingList();
        
    }

	/**
	 * Runs on the worker thread started by getFriendsPlayingList() and only hands control to the
	 * main thread.
	 */
	private Runnable getFriendsPlayingList = new Runnable() {

        @Override
        public void run() {
            mHandler.post(setFriendsPlayingList);
        }
    };

    /**
     * Touches the dialog and adapter, so it must run on the main thread. The adapter is cleared
     * before refilling, so a repeated run does not duplicate rows.
     */
    private Runnable setFriendsPlayingList = new Runnable() {

        @Override
        public void run() {

            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            mAdapter.clearItem();

            // A null or empty list leaves the adapter empty, but notifyDataSetChanged still runs
            // so the list redraws.
            if (mListData != null && mListData.mListUserInfo.size() > 0) {
                 PALog.i("PA101", "friend list size: " + mListData.mListUserInfo.size());
                for (int i = 0; i < mListData.mListUserInfo.size(); i++)
                    mAdapter.addItem(mListData.mListUserInfo.get(i));
            }

            mAdapter.notifyDataSetChanged();
        }
    };
	/**
	 * The dialog is indeterminate (true) and stays up until setFriendsPlayingList dismisses it.
	 */
	public void getFriendsPlayingList() {

        mProgress = ProgressDialog.show(PAGameInfoActivity.this, "", "Loading...", true);
        mProgress.setContentView(R.layout.progress_dialog);
        Thread thread = new Thread(null, getFriendsPlayingList, "getFriendsPlayingListThread");
        thread.start();

    }
	
	/**
	 * Worker-thread half: fetches the game with the auth number and key from the shared sign-up
	 * data, replacing the empty PAGameData made in onCreate.
	 */
	private Runnable getGameInfo = new Runnable() {
        public void run() {              	
        	
			mGameData=PAParseXml.getGameInfo(PAManager.getInstance().mSignUpData.getAuthNumber(),
					PAManager.getInstance().mSignUpData.getAuthKey(),mGameId);
        	mHandler.post(setGameInfo);
        }
    };
    
    private Runnable setGameInfo = new Runnable() {
        public void run() {
            if (mGameInfoProgress != null && mGameInfoProgress.isShowing()) {
                mGameInfoProgress.dismiss();
            }
            
        
               mGameName = mGameData.getName();
    		  mGameCompany = mGameData.getCompany();
    		   mGameReleaseDate = mGameData.getReleaseDate();
    		   mGameDescription = mGameData.getDescription();     
    		   mGameIcon = mGameData.getIconUrl();
    		   
    		   mTvGameName.setText(mGameName);
    		   mTvGameReleaseDate.setText(mGameReleaseDate);
    		   mTvGameCompany.setText(mGameCompany);
    		   mTvGameDescription.setText(mGameDescription);
    		   // An empty icon URL skips image loading and leaves the ImageView as the layout set
    		   // it.
    		   if(!mGameIcon.equals("")) {
    			   mIvGameIcon.setTag(mGameIcon);
    			   PAManager.getInstance().mImageLoader.DisplayImage(mGameIcon,  mIvGameIcon, false);
    		   }
            
        }
    };
    
    /**
     * Same pattern as getFriendsPlayingList: show the dialog first, then start the thread whose
     * posted Runnable dismisses it.
     */
    public void getGameInfo() {

        mGameInfoProgress = ProgressDialog.show(PAGameInfoActivity.this, "", "Loading...", true);
        mGameInfoProgress.setContentView(R.layout.progress_dialog);
        Thread thread = new Thread(null, getGameInfo, "getGameInfoThread");
        thread.start();

    }

	/**
	 * Buttons are told apart by reference; each navigation except the menu also finishes this
	 * screen.
	 */
	public void onClick(View v) {
		if(v == mBtnHome) {
			Intent i=new Intent(this,PAActivity.class);
			  // CLEAR_TOP with SINGLE_TOP brings an existing home activity forward and removes the
			  // screens above it, rather than stacking a new copy.
			  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			  startActivity(i);
              finish();
		}else if(v == mIbNotification) {
			Intent intent=new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
            finish();
		}else if (v == mBtnBuy) {
			Intent i = new Intent(PAGameInfoActivity.this, PAInstallGameActivity.class);
			startActivity(i);
            finish();
		}else if (v  == mIbMenu) {
			  // The menu opens over this screen, so the activity is not finished here.
			  PAManager.getInstance().showPocketArenaMenu(PAGameInfoActivity.this, mIbMenu);
	      } 
		
		
	}


    
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if (mGameInfoProgress != null)
			mGameInfoProgress.dismiss();
		if (mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}

	@Override
      public void onBackPressed() {

		Intent intent=new Intent(this,PAMyFriendsProfileActivity.class);
		
		// putExtras(Intent) copies every extra of the launching intent, so the profile screen gets
		// back the data it used to open this one.
		intent.putExtras(mFriendProfileIntent);
		
		
		startActivity(intent);
		  finish();        
     
       
        }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled;
    	
    	// The hardware menu key opens the same menu as the header button and consumes the event;
    	// every other key keeps its default handling.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		PAManager.getInstance().showPocketArenaMenu(PAGameInfoActivity.this, mIbMenu);
    		handled = true;
    	} else {
    		handled = super.onKeyDown(keyCode, event);
    	}
    	
    	return handled;
    }
}
