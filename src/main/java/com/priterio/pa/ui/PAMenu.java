/*
 * Builds the pop-up menu whose rows lead to the profile, friends, privacy, help and login or
 * logout screens. setting() fills a new PAPopUpAction with items, choosing a shorter set when
 * there is no internet connection. It then attaches a click listener that routes by action id
 * rather than by position, so the missing items do not shift the others. setPreviousActivity
 * should be called before a row is clicked, since each screen intent carries that value, and until
 * then it is null.
 */
package com.priterio.pa.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.android.SessionEvents;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.data.PAPopUpItem;

public class PAMenu {
	
	private Context mContext;
	/**
	 * Static and replaced on every setting() call, so only the most recently built menu is
	 * reachable here.
	 */
	public static PAPopUpAction popUpAction;
	private String mMenuLogInOutText;
	private String previousActivity;
	
	public PAMenu(Context context) {
		mContext = context;
	}
	
	public void setting() {
		
		if(PAManager.getInstance().mUtils.isInternetConnected()) {
			// An auth number of "0" is treated as not signed in, which labels the last item Login;
			// any other value labels it Logout.
			if(PAManager.getInstance().mSignUpData.getAuthNumber().equals("0")){
				mMenuLogInOutText = "Login";
			}
			else{
				mMenuLogInOutText = "Logout";
			}
			
			// The shared name is refreshed only when online; the offline branch below reuses
			// whatever PAActivity.userName already holds.
			PAActivity.userName = PAManager.getInstance().mUserInfo.getNickName();
			
			popUpAction = new PAPopUpAction(mContext);
			
			//Create Item 1, 2, and etc
			PAPopUpItem myProfileItem = new PAPopUpItem(1, mContext.getResources().getDrawable(R.drawable.my_profile), PAActivity.userName,
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			PAPopUpItem myFriendsItem = new PAPopUpItem(2, mContext.getResources().getDrawable(R.drawable.my_friends), "My Friends",
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			PAPopUpItem privacySettingsItem = new PAPopUpItem(3, mContext.getResources().getDrawable(R.drawable.privacy_setting), "Privacy Settings",
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			PAPopUpItem helpItem = new PAPopUpItem(4, mContext.getResources().getDrawable(R.drawable.help), "Help",
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			PAPopUpItem loginoutItem = new PAPopUpItem(5, mContext.getResources().getDrawable(R.drawable.menu_lock), mMenuLogInOutText,
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			//add action items into popup window
			popUpAction.addItem(myProfileItem);
			popUpAction.addItem(myFriendsItem);
			popUpAction.addItem(privacySettingsItem);
			popUpAction.addItem(helpItem);
			popUpAction.addItem(loginoutItem);
			
		} 
		else {
			// Offline, the friends and login or logout items are left out, while ids 1, 3 and 4
			// keep their online values.
			popUpAction = new PAPopUpAction(mContext);
			
			//Create Item 1, 2, and etc
			PAPopUpItem myProfileItem = new PAPopUpItem(1, mContext.getResources().getDrawable(R.drawable.my_profile), PAActivity.userName,
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			PAPopUpItem privacySettingsItem = new PAPopUpItem(3, mContext.getResources().getDrawable(R.drawable.privacy_setting), "Privacy Settings",
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			PAPopUpItem helpItem = new PAPopUpItem(4, mContext.getResources().getDrawable(R.drawable.help), "Help",
					mContext.getResources().getDrawable(R.drawable.menu_arrow));
			
			//add action items into popup window
			popUpAction.addItem(myProfileItem);
			popUpAction.addItem(privacySettingsItem);
			popUpAction.addItem(helpItem);           
		}
		
		popUpAction.setOnActionItemClickListener(new PAPopUpAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(PAPopUpAction source, int pos, int actionId) {
				// These are action ids, not positions: in the offline menu Help sits at position 2
				// but still reports id 4.
				if (actionId == 1 ) {
					Intent intent = new Intent(mContext, PAMyProfileActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
				}
				else if (actionId == 2) {
					Intent intent = new Intent(mContext,PAMyFrienedsListActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
				}
				else if (actionId == 3) {
					Intent intent = new Intent(mContext, PAPrivacySettingActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
				}
				else if (actionId == 4) {
					Intent intent = new Intent(mContext, PAHelpActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
				}
				else if(actionId == 5){
					// Signed-in users get a confirmation first; a user whose auth number is "0"
					// goes straight to the login screen.
					if(!PAManager.getInstance().mSignUpData.getAuthNumber().equals("0")){
						new AlertDialog.Builder(mContext)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle("Logout")
				        .setMessage("Do you want to logout?")
				        .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	// Auth number "2" also fires the Facebook session logout event,
				            	// before the saved sign-up info is deleted and createGuestAccount
				            	// runs.
				            	if(PAManager.getInstance().mSignUpData.getAuthNumber().equals("2")){
				            		PALog.d("TEST", "session clear");
		                			SessionEvents.onLogoutBegin();
		                		}
			                	PAManager.getInstance().mUtils.deleteSavedSignupInfo();
			                	PAManager.getInstance().createGuestAccount(mContext); 
				            }

				        })
				        .setNegativeButton("No", null)
				        .show();
					}
					else{
						Intent intent = new Intent(mContext, PALoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mContext.startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * @param previousActivity the previousActivity to set
	 */
	public void setPreviousActivity(String previousActivity) {
		this.previousActivity = previousActivity;
	}

}
