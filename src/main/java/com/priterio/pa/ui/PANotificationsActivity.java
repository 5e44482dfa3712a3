/*
 * Shows two tabs, current games and notifications, filled by one background fetch. onCreate builds
 * the tabs only when the active network reports CONNECTED. It then calls getNotifications, which
 * shows a progress dialog and starts a thread running getNotificationsChallenges. That runnable
 * fetches both lists with the auth number and key from PAManager's sign-up data and posts the
 * drawing back through a Handler made on the UI thread. The tab listener and the drawing step
 * share the two list fields and indicator layouts, so the icon of an empty list follows the
 * selected tab. Home, close and back return to PAActivity; the notification button restarts this
 * screen.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.android.LoginButton;
import com.priterio.pa.PAConfig;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAChallengeAdapter;
import com.priterio.pa.adapter.PANotificationsAdapter;
import com.priterio.pa.data.PANotifyParcel;

import java.io.UnsupportedEncodingException;

public class PANotificationsActivity extends Activity implements View.OnClickListener{

	/**
	 * Created in getNotifications and set to null by the posted drawing step once dismissed, so
	 * onDestroy only dismisses a dialog still showing.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Created in getNotifications on the UI thread; the fetch thread posts its drawing step
	 * through it so adapters and indicator views are set on that thread.
	 */
	Handler handler = null;
	
	private ListView lvNotifications;
	private ListView lvChallenges;

	/**
	 * Public static, reassigned on each draw to the count label inside the notifications
	 * indicator, so it refers to the views of the instance that drew last.
	 */
	public static TextView tvNotificationsNo;	
	public static TextView tvCurrentGamesNo;

	private TabHost.TabSpec tabChallengesSpec;	
	private TabHost.TabSpec tabNotificationsSpec;	
	/**
	 * Inflated only on a connected network; the tab listener and drawing step look up ivNotify and
	 * tvNotificationsNo inside these layouts.
	 */
	private LinearLayout notificationsTabIndicator = null;
	private LinearLayout currentGamesTabIndicator = null;
	
	/**
	 * Written by the fetch thread, read by the drawing step and the tab listener; each stays null
	 * until the fetch assigns it.
	 */
	private PANotifyParcel currentGamesList;
	private PANotifyParcel notificationsList;

	
	private PAChallengeAdapter challengedAdapter = null;
	private PANotificationsAdapter notificationsAdapter = null;	
	
	private LinearLayout llGuest = null;
	private PAMenuDialog menuDialog;

	/** menu and title **/
    private Button mBtnHome, mIbNotification , mIbMenu ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_notifications);
		ImageView ivGameAvatar = (ImageView)this.findViewById(R.id.ivGameAvatar);
		// setContentView must come first, or findViewById finds nothing here.
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());	
		
		/** menu and title **/
		mBtnHome = ((Button)findViewById(R.id.home_button));
		mBtnHome.setOnClickListener(this);
		mIbNotification = ((Button)findViewById(R.id.notifi_button));
		mIbNotification.setOnClickListener(this);
		mIbMenu = ((Button)findViewById(R.id.menu_button));
		mIbMenu.setOnClickListener(this);
		
		/** guest header **/
		guestLayout();
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// A null result, meaning no active network, skips the whole tab setup and fetch; the error
		// dialog below runs only for a network that exists but is not CONNECTED.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		// check internet connection
		if (networkInfo != null) {
			if(networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				/** tab code **/
				/** instantiate tab indicator layout **/
				final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				// Two separate inflations of the same layout, so each tab owns its own ivTabName,
				// ivNotify and tvNotificationsNo views.
				currentGamesTabIndicator = (LinearLayout) inflater.inflate(R.layout.tab_indicator, null);
				notificationsTabIndicator =  (LinearLayout) inflater.inflate(R.layout.tab_indicator, null);
				
				TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
				// A TabHost found by id needs setup() before addTab can be used.
				tabHost.setup();			
				
				final ImageView ivCurrentGamesTab = (ImageView)currentGamesTabIndicator.findViewById(R.id.ivTabName);
				final ImageView ivNotificationsTab = (ImageView)notificationsTabIndicator.findViewById(R.id.ivTabName);
				
				// The selected tab's text image turns white and the other's blue; an icon is
				// swapped only for a list that is loaded and empty, while a non-empty list keeps
				// the icon its indicator already shows beside its count.
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

					@Override
					public void onTabChanged(String tabId) {
						// These ids must match the strings given to newTabSpec below; any other id
						// changes nothing.
						if(tabId.equals("tabCurrentGames")){
							if(currentGamesList != null && currentGamesList.mListChallengeData.size() == 0){
								ImageView ivNotify = (ImageView)currentGamesTabIndicator.findViewById(R.id.ivNotify);
								ivNotify.setImageResource(R.drawable.current_games_icon_white);	
							}
							if(notificationsList != null && notificationsList.mListHistoryData.size() == 0){
								ImageView ivNotify = (ImageView)notificationsTabIndicator.findViewById(R.id.ivNotify);
								ivNotify.setImageResource(R.drawable.notification_icon_blue);
							}
							ivCurrentGamesTab.setImageResource(R.drawable.current_games_txt_white);
							ivNotificationsTab.setImageResource(R.drawable.notification_txt_blue);							
						} else if(tabId.equals("tabNotification")){
							// For example, with zero current games and this tab chosen, the
							// current-games icon turns blue as the unselected tab.
							if(currentGamesList != null && currentGamesList.mListChallengeData.size() == 0){
								ImageView ivNotify = (ImageView)currentGamesTabIndicator.findViewById(R.id.ivNotify);
								ivNotify.setImageResource(R.drawable.current_games_icon_blue);	
							}
							if(notificationsList != null && notificationsList.mListHistoryData.size() == 0){
								ImageView ivNotify = (ImageView)notificationsTabIndicator.findViewById(R.id.ivNotify);
								ivNotify.setImageResource(R.drawable.notification_icon_white);
							}
							ivCurrentGamesTab.setImageResource(R.drawable.current_games_txt_blue);
							ivNotificationsTab.setImageResource(R.drawable.notification_txt_white);
						}
					}					
				});				
				
				tabChallengesSpec = tabHost.newTabSpec("tabCurrentGames");
				tabChallengesSpec.setContent(R.id.tabCurrentGames);				
				currentGamesTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_states_indicator));
				notificationsTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_states_indicator));
				
				tabChallengesSpec.setIndicator(currentGamesTabIndicator);				
				tabNotificationsSpec = tabHost.newTabSpec("tabNotification");
				tabNotificationsSpec.setContent(R.id.tabNotifications);				
				tabNotificationsSpec.setIndicator(notificationsTabIndicator);				
				// Because the listener is set before addTab, adding the first tab selects it and
				// runs the listener while both lists are still null, so only the two text images
				// are set.
				tabHost.addTab(tabChallengesSpec); 
				tabHost.addTab(tabNotificationsSpec);
				
				/** list views of notifications and challenges */
				lvNotifications = (ListView)findViewById(R.id.lvNotifications);			
				lvChallenges = (ListView)findViewById(R.id.lvChallenges);
		
				// Called after the list views are found, because the posted drawing step sets
				// adapters on them.
				getNotifications();							
				/**
				 * BUTTON CLOSE
				 */
				ImageButton ibClose = (ImageButton)findViewById(R.id.ibClose);
				ibClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PANotificationsActivity.this,PAActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings an existing PAActivity below forward
						// instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						finish();
						startActivity(intent);
					}  
				});
				// Second close button does exactly what the first does.
				ImageButton ibClose2 = (ImageButton)findViewById(R.id.ibClose2);
				ibClose2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PANotificationsActivity.this,PAActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						finish();
						startActivity(intent);
					}  
				});
				
			} else {						
				errorMessage();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the stored fields.
		if(v == mBtnHome){
			Intent intent = new Intent(PANotificationsActivity.this,PAActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();			
		} else if(v == mIbNotification){
			// Restarting this screen reruns onCreate and so fetches both lists again.
			Intent intent = new Intent(PANotificationsActivity.this,PANotificationsActivity.class);
			startActivity(intent);
			finish();
		} else if(v == mIbMenu){	
			// The menu is anchored to the menu button, as it is for the menu key.
			PAManager.getInstance().showPocketArenaMenu(PANotificationsActivity.this, mIbMenu);
		}		
	}
	
	void getNotifications(){
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		// Set after show, so the custom progress_dialog layout replaces the content the dialog
		// builds while showing.
		progressDialog.setContentView(R.layout.progress_dialog);
		handler = new Handler();
		Thread thread = new Thread(getNotificationsChallenges);
		thread.start();
	}
	
	/**
	 * Runs on the worker thread: notifications are fetched before current games, both with the
	 * same auth number and key, and one drawing step is posted. An UnsupportedEncodingException is
	 * only printed; a list not assigned stays as it was, and a null list shows the error dialog
	 * when drawn.
	 */
	Runnable getNotificationsChallenges = new Runnable() {
		
		@Override
		public void run() {
			
            try				 
            {
            	notificationsList = PAParseXml.getNotifyList(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());	            	
            	currentGamesList = PAParseXml.getCurrentGamesList(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
            } 
            catch (UnsupportedEncodingException e) 
            {
           		e.printStackTrace();
            }
            handler.post(new Runnable()
            {
                 public void run() 
                 {
                	 if (progressDialog != null) 
                	 {
                		 progressDialog.dismiss();
        				 progressDialog = null;
                	 }                		                	
                	 // Draw function
                	 if(currentGamesList != null){	                		
                		 challengedAdapter = new PAChallengeAdapter(PANotificationsActivity.this, R.layout.pa_notifications_challenges_row, currentGamesList.mListChallengeData);
		                 // set the adapter
		                 lvChallenges.setAdapter(challengedAdapter);
		                 // set the number of current challenges
		                 if (currentGamesList.mListChallengeData.size() > 0){
		                	 tvCurrentGamesNo = (TextView)currentGamesTabIndicator.findViewById(R.id.tvNotificationsNo);
		                	 tvCurrentGamesNo.setText(String.valueOf(currentGamesList.mListChallengeData.size()));
		                 }	            	     
		                 else{
		                	 tvCurrentGamesNo = (TextView)currentGamesTabIndicator.findViewById(R.id.tvNotificationsNo);
		                	 tvCurrentGamesNo.setText("");
		                	 ImageView ivNotify = (ImageView)currentGamesTabIndicator.findViewById(R.id.ivNotify);
		                	 ivNotify.setImageResource(R.drawable.current_games_icon_white);
		                 }
                	 } else {
                		 errorMessage();
                	 }
                	 
                	 // Get notifications
                	 if(notificationsList != null){
                		 // Notifications reuse the row layout of the challenges list.
                		 notificationsAdapter = new PANotificationsAdapter(PANotificationsActivity.this, R.layout.pa_notifications_challenges_row, notificationsList.mListHistoryData);
	            		 // set the adapter
	            		 lvNotifications.setAdapter(notificationsAdapter);

	            		 // Rewires the guest buttons after the fetch, as onCreate did before the
	            		 // network check.
	            		 guestLayout();
	                	 llGuest = (LinearLayout)PANotificationsActivity.this.findViewById(R.id.llGuestFragment);
	                	 llGuest.setVisibility(View.VISIBLE);
	                	 
	                	 PALog.i("TEST","authnumber: " + PAManager.getInstance().mSignUpData.getAuthNumber() );
	                	 // The guest block stays visible only when the auth number is the string
	                	 // "0"; any other value hides it.
	                	 if(PAManager.getInstance().mSignUpData.getAuthNumber().equals("0")){
	                		 llGuest.setVisibility(View.VISIBLE);	                		 
	                	 } else {
	                		 llGuest.setVisibility(View.GONE);
	                	 }
	                	 
	            		 PALog.i("NOTIFY", "history size: " + notificationsList.mListHistoryData.size());
	            		 // Notifications is the second tab, so an empty list gets the blue icon of
	            		 // an unselected tab and a blank count.
	            		 if (notificationsList.mListHistoryData.size() > 0){
	            			 tvNotificationsNo = (TextView)notificationsTabIndicator.findViewById(R.id.tvNotificationsNo);
	            			 tvNotificationsNo.setText(String.valueOf(notificationsList.mListHistoryData.size()));
	            		 }	            	     
	            		 else if(notificationsList.mListHistoryData.size() == 0){
	            			 tvNotificationsNo = (TextView)notificationsTabIndicator.findViewById(R.id.tvNotificationsNo);
	            			 tvNotificationsNo.setText("");
	            			 ImageView ivNotify = (ImageView)notificationsTabIndicator.findViewById(R.id.ivNotify);
	            			 ivNotify.setImageResource(R.drawable.notification_icon_blue);
	            		 }
	            	 } else {
                		 errorMessage();
                	 }	                		                	 
                 }                       
            });	            
		}
	};
	
	/**
	 * Called from onCreate before the network check, so the guest buttons work even when no tabs
	 * are built; the Facebook button gets PAManager's shared Facebook object and the configured
	 * permissions.
	 */
	private void guestLayout(){
		Button btnEmailAddress = (Button)findViewById(R.id.btnEmailAddress);
		btnEmailAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PAEmailCheckDialog emailCheckDialog = new PAEmailCheckDialog(PANotificationsActivity.this);
				emailCheckDialog.show();				
			}
		});
		
		LoginButton btnGuestFacebook = (LoginButton)findViewById(R.id.btnGuestFacebook);
		PALog.i("TEST", "init FB button");
		btnGuestFacebook.init(PANotificationsActivity.this, 0, PAManager.getInstance().mFacebook, PAConfig.FACEBOOK_PERMISSIONS);
	}
	
	/**
	 * Same wiring as guestLayout, but only when llGuestFragment exists in the current layout; the
	 * layout or null is returned and also kept in llGuest.
	 */
	public View inflateGuestLayout(){
		llGuest = (LinearLayout)PANotificationsActivity.this.findViewById(R.id.llGuestFragment);
		if(llGuest != null){
			Button btnEmailAddress = (Button)findViewById(R.id.btnEmailAddress);
			btnEmailAddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PAEmailCheckDialog emailCheckDialog = new PAEmailCheckDialog(PANotificationsActivity.this);
					emailCheckDialog.show();				
				}
			});
			
			LoginButton btnGuestFacebook = (LoginButton)findViewById(R.id.btnGuestFacebook);
			btnGuestFacebook.init(PANotificationsActivity.this, 0, PAManager.getInstance().mFacebook, PAConfig.FACEBOOK_PERMISSIONS);
		}
		return llGuest;
	}
	
	//---------------------------------------------------------------------------------
	// throw error message
	//---------------------------------------------------------------------------------
	private void errorMessage(){
		// A screen already finished has no window to show the dialog in.
		if (isFinishing()) return;
		// Its OK button finishes this screen and opens the device home screen, not PAActivity.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Please check your network connectivity");
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);			
			}
		});
		dialogBuilder.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume runs after onCreate and on every return to the screen, so a lost connection
		// raises this alert even when the tabs were never built.
		if(!PAManager.getInstance().mUtils.isInternetConnected())
		{	// check if internet is disabled
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage("Please check your network connectivity");
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					finish();
					startActivity(intent);			
				}
			});
			dialogBuilder.create().show();
		}	
	}
	
	// forward activity results to Facebook for authorization
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		PALog.e("TEST", "activity result");
		// Every result reaches the Facebook callback, whatever its request code.
		PAManager.getInstance().mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			PAManager.getInstance().showPocketArenaMenu(PANotificationsActivity.this, mIbMenu);
			// Returning true consumes the menu key so the default options menu does not open.
			return true;
		}
						
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A fetch still running leaves no dialog on the closed screen.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen; the intent then brings PAActivity forward as the home button
		// does.
		super.onBackPressed();
		Intent intent = new Intent(PANotificationsActivity.this,PAActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();		
	}

}
