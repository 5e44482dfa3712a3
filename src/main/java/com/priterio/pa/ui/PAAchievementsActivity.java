/*
 * Lists the player's achievements together with their total victory points and the number of
 * rewards won. onCreate attaches an adapter over an empty list, then getAchievementsList shows a
 * progress dialog and fetches the data on a worker thread through PAParseXml. When the fetch ends,
 * setAchievementsList is posted to the main-thread Handler, which dismisses the dialog, refills
 * the adapter and sets the summary texts. Header and leaderboard buttons move to other screens.
 * Back chooses its target from the "PreviousActivity" intent extra.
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
import com.priterio.pa.adapter.PAAchievementsListAdapter;
import com.priterio.pa.data.PAListAchievementData;

import java.io.UnsupportedEncodingException;

public class PAAchievementsActivity extends ListActivity implements View.OnClickListener {
	
    private ProgressDialog mProgress = null;
    
    /**
     * Replaced as a whole by the worker thread and then read on the UI thread once the result is
     * posted.
     */
    private PAListAchievementData mListData;
    private PAAchievementsListAdapter mAdapter;
    
    private TextView mTvTotalVictoryPoints;
    private TextView mTvNoOfRewards;
    
    private Button mBtnHome;
	private Button mIbNotification;
	private Button mIbMenu;
	private Button mBtnFriendsLeaderboard;
	private Button mBtnCountryLeaderboard;
	
	private PAMenuDialog menuDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_achievements);
        
        // Starts as an empty list so the adapter has data before the fetch returns.
        mListData = new PAListAchievementData();
        
        mBtnHome = (Button) findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		
		mIbNotification = (Button) findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		
		mIbMenu = (Button) findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		
        mTvNoOfRewards = (TextView) findViewById(R.id.tvNoOfRewards);
        mTvTotalVictoryPoints = (TextView) findViewById(R.id.tvTotalVictoryPoints);
        
        mBtnFriendsLeaderboard = (Button) findViewById(R.id.btnLeaderboardFreinds);
        mBtnFriendsLeaderboard.setOnClickListener(this);
        
        mBtnCountryLeaderboard = (Button) findViewById(R.id.btnLeaderboardCountry);
        mBtnCountryLeaderboard.setOnClickListener(this);
        
        ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
        ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());

        // The adapter is built over the initial empty list, and rows are added later through
        // addItem in setAchievementsList.
        mAdapter = new PAAchievementsListAdapter(PAAchievementsActivity.this, R.layout.pa_achievements_list_row, mListData);
        setListAdapter(mAdapter);
        getAchievementsList();       
        
    }
    
    public void getAchievementsList(){
		mProgress = ProgressDialog.show(PAAchievementsActivity.this,"","Loading..."
				, true);
		
        // The dialog's content is replaced with a custom layout after it is shown, so its
        // "Loading..." text is replaced as well.
        mProgress.setContentView(R.layout.progress_dialog);
        
		// The fetch runs on its own named thread, so the UI thread is not blocked while the data
		// is loaded.
		Thread thread = new Thread(null, getAchievementsList, "getAchievementsListThread");
		thread.start();
	}

    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler();
    private Runnable getAchievementsList = new Runnable(){
        public void run(){
                    
			try {
				// The last two arguments are passed as empty strings. If an
				// UnsupportedEncodingException is thrown, mListData keeps its previous value.
				mListData = PAParseXml.getAchievementsList(
						PAManager.getInstance().mSignUpData.getAuthNumber(),
						PAManager.getInstance().mSignUpData.getAuthKey(),
						"",
						"");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

            // Posted on both the success and the exception path, so the progress dialog is
            // dismissed either way.
            mHandler.post(setAchievementsList);
        }
    };
    
    private Runnable setAchievementsList = new Runnable(){
        public void run(){
        	if(mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
        	
        	// Clearing first means a second load replaces the rows instead of appending to them.
        	mAdapter.clearItem();
    		if(mListData != null) {
        		if(mListData.mListAchievementData.size() > 0) {
        			PALog.i("PA101", "achievements list size: " + mListData.mListAchievementData.size());
        			for(int i=0; i<mListData.mListAchievementData.size(); i++) {
        				mAdapter.addItem(mListData.mListAchievementData.get(i));
        			}
        		}
        	}
    		
    		// The user summary is read only when a list object exists. The texts read, for
    		// example, "120 Total Victory Points" and "Won 2 Rewards!!".
    		if(mListData != null) {
    		mTvTotalVictoryPoints.setText(mListData.mUserData.getUserVictoryPoint() + " Total Victory Points");

    		mTvNoOfRewards.setText("Won " + mListData.mUserData.getRewards() + " Rewards!!");
    		}
    		
    		// Called after all the rows are added, so the list redraws once with the full data.
    		mAdapter.notifyDataSetChanged();
    	}    
    };

    public void onClick(View v) {
		if(v == mBtnHome) {
			Intent intent = new Intent(this, PAActivity.class);		
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);		
			startActivity(intent);
			finish();
		} else if(v == mIbNotification) {
			Intent intent = new Intent(this,
					PANotificationsActivity.class);
			startActivity(intent);
			finish();
		} else if(v == mIbMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
		} else if(v == mBtnFriendsLeaderboard) {
			Intent intent = new Intent(this, PALeaderboardFriendsActivity.class);	
			intent.putExtra("PreviousActivity", "PAAchievementsActivity");
			startActivity(intent);
			finish();
		} else if(v == mBtnCountryLeaderboard) {
			Intent intent = new Intent(this, PALeaderboardCountryActivity.class);
			intent.putExtra("PreviousActivity", "PAAchievementsActivity");
			startActivity(intent);
			finish();
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean result;
		
		// The hardware menu key opens the same menu as the menu button and is consumed; every
		// other key goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if (mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}

	public void onBackPressed() {    	
    	// The extra names the screen that opened this one. The three known names bring that screen
    	// forward with CLEAR_TOP and SINGLE_TOP.
    	String strPreviousActivity = getIntent().getExtras().getString("PreviousActivity");
    	if(strPreviousActivity.equals("PAMyProfileActivity")) {
    		Intent intent = new Intent(this, PAMyProfileActivity.class);        		
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		finish();
    	} else if(strPreviousActivity.equals("PALeaderboardCountryActivity")) {
    		Intent intent = new Intent(this, PALeaderboardCountryActivity.class);        		
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		finish();
    	} else if(strPreviousActivity.equals("PALeaderboardFriendsActivity")) {
    		Intent intent = new Intent(this, PALeaderboardFriendsActivity.class);    
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
    				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		finish();
    	}
    	
        // Runs after every branch. When the name matches none of the three, only this step
        // applies, and this screen closes to whatever lies beneath it.
        super.onBackPressed();
	}
}
