/*
 * A full-screen translucent dialog lists the same choices as the pop-up menu, built from the
 * static text arrays and the shared icon array. onCreate picks the offline, logged-out or
 * logged-in array, writes the current nickname into its first slot and wraps one PAMenuData per
 * entry in a PAMenuAdapter. The click listener turns a list position into a fixed case number,
 * starts the matching screen and then dismisses the dialog. setPreviousActivity should be called
 * before a row is clicked, because every screen intent passes that value along.
 */
package com.priterio.pa.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.SessionEvents;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAMenuAdapter;
import com.priterio.pa.data.PAMenuData;

import java.util.ArrayList;

public class PAMenuDialog extends Dialog {
	/**
	 * Slot 0 is read from PAActivity.userName once, when the class loads, and is overwritten with
	 * the current nickname whenever onCreate builds a list from that array; the arrays are static
	 * and shared by all instances.
	 */
	static final String[] menuList_logout = new String[] {
		PAActivity.userName, "My Friends", "Privacy Settings", "Help", "Logout"};
	static final String[] menuList_login = new String[] {
		PAActivity.userName, "My Friends", "Privacy Settings", "Help", "Login"};
	static final String[] noInternetMenu = new String[] {
		PAActivity.userName, "Privacy Settings", "Help"};
	/**
	 * Row i of the online menus takes icon imagesIds[i], so no text array may hold more than five
	 * entries.
	 */
	static final int[] imagesIds = new int[] {
		R.drawable.my_profile, R.drawable.my_friends, R.drawable.privacy_setting, 
		R.drawable.help, R.drawable.menu_lock};
	
	private Context context;
	private PAMenuAdapter menuadapter;
	private String previousActivity;
	
	public PAMenuDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
	}
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
	    // The edited attributes reach the window only when setAttributes writes them back.
	    wmlp.y -= 150;
	    this.getWindow().setAttributes(wmlp);
	    
	    setContentView(R.layout.pa_menu);
	    ArrayList<PAMenuData> menuDataList = new ArrayList<PAMenuData>();

	    if(!PAManager.getInstance().mUtils.isInternetConnected()){
	    	noInternetMenu[0] = PAManager.getInstance().mUserInfo.getNickName();
	    	for(int i = 0, iCount = noInternetMenu.length; i < iCount; i++) {
				PAMenuData menuDataItem = new PAMenuData();
				// The offline rows skip "My Friends", so each takes the icon of its online row.
				menuDataItem.setLeftImageId(imagesIds[i == 0 ? 0 : i + 1]);
				menuDataItem.setRightImageId(R.drawable.menu_arrow);
				menuDataItem.setMenuText(noInternetMenu[i]);
				menuDataList.add(menuDataItem);
			}
	        
	        menuadapter = new PAMenuAdapter(context, R.layout.pa_menuitem_layout, menuDataList);
	    }
	    else{
	        // Auth number "0" picks the array ending in Login, and any other value picks the one
	        // ending in Logout; both have five rows, matching imagesIds.
	        if(PAManager.getInstance().mSignUpData.getAuthNumber().equals("0")){
	        	menuList_login[0] = PAManager.getInstance().mUserInfo.getNickName();
	        	for(int i = 0, iCount = menuList_login.length; i < iCount; i++) {
					PAMenuData menuDataItem = new PAMenuData();
					menuDataItem.setLeftImageId(imagesIds[i]);
					menuDataItem.setRightImageId(R.drawable.menu_arrow);
					menuDataItem.setMenuText(menuList_login[i]);
					menuDataList.add(menuDataItem);
				}
	        }
	        else{
	        	menuList_logout[0] = PAManager.getInstance().mUserInfo.getNickName();
	        	for(int i = 0, iCount = menuList_logout.length; i < iCount; i++) {
					PAMenuData menuDataItem = new PAMenuData();
					menuDataItem.setLeftImageId(imagesIds[i]);
					menuDataItem.setRightImageId(R.drawable.menu_arrow);
					menuDataItem.setMenuText(menuList_logout[i]);
					menuDataList.add(menuDataItem);
				}
	        }
			
	        
	        menuadapter = new PAMenuAdapter(context, R.layout.pa_menuitem_layout, menuDataList);
	    }
		
	    //get the items in the listview
		ListView lvMenu = (ListView) findViewById(R.id.lvMenu);
	    lvMenu.setAdapter(menuadapter);
		//handle on item click of the listview
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 4 follow the row order of the online arrays; the offline rows
				// after the first skip "My Friends".
				switch (parent.getCount() == noInternetMenu.length && position > 0 ? position + 1 : position) {
				case 0:	{
					Intent intent = new Intent(context, PAMyProfileActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
					dismiss();
				} break;
				
				case 1: {
					Intent intent = new Intent(context, PAMyFrienedsListActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
					dismiss();
				} break;
				
				case 2: {
					Intent intent = new Intent(context, PAPrivacySettingActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
					dismiss();
				} break;
				
				case 3:	{
					Intent intent = new Intent(context, PAHelpActivity.class);
					intent.putExtra("PreviousActivity", previousActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
					dismiss();
				} break;
				
				// Reached only from the five-row online lists, since the offline mapping goes no
				// higher than case 3.
				case 4:	{
					if(!PAManager.getInstance().mSignUpData.getAuthNumber().equals("0")){
						new AlertDialog.Builder(context)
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
			                	PAManager.getInstance().createGuestAccount(context); 
				            }

				        })
				        .setNegativeButton("No", null)
				        .show();
						
						// The confirmation is a separate dialog, so closing this menu right after
						// show() leaves the question on screen.
						dismiss();
					}
					else{
						Intent intent = new Intent(context, PALoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
						dismiss();
					}
					
				} break;

				default:
					break;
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
