/*
 * Help center screen that shows the game avatar and a header with home, notification and menu
 * buttons. onClick sends the user home (clearing the screens above it), to notifications, to the
 * install screen, or opens the menu. Back always opens the install game screen.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

public class PAHelpCenterActivity extends Activity implements View.OnClickListener{
	private PAMenuDialog menuDialog;
	private Button mIbMenu;
	private Button mBtnHome,mIbNotification;
	
	
	 TextView mTvHelpContent;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_help_center);
        ImageView ivGameAvatar=(ImageView)this.findViewById(R.id.ivGameAvatar);
		 ivGameAvatar.setImageResource(PAManager
		    .getInstance().getGameAvatar());
        
         mBtnHome=(Button)this.findViewById(R.id.home_button);
         mBtnHome.setOnClickListener(this);
        mIbNotification=(Button)this.findViewById(R.id.notifi_button);
        mIbNotification.setOnClickListener(this);
        mIbMenu=(Button)this.findViewById(R.id.menu_button);
        mIbMenu.setOnClickListener(this);
        
	     
        
    }
	Button mBtnInstallGame ;
	/**
	 * Views are matched by reference; each branch except the menu starts another screen and
	 * finishes this one.
	 */
	public void onClick(View v) {
		if(v == mBtnInstallGame) {
			Intent intent = new Intent(this, PAInstallGameActivity.class);
			startActivity(intent);
            finish();
		}else if(v  == mBtnHome) {
			Intent intent=new Intent(this,PAActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a home activity already in the task and drops every
			// screen above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}else if (v  == mIbNotification) {
			Intent intent=new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
            finish();
		}
		else if (v  == mIbMenu) {
			  PAManager.getInstance().showPocketArenaMenu(PAHelpCenterActivity.this, mIbMenu);
	      } 
	}
	
	@Override
	  public void onBackPressed() {
	            
	          // Back does not return to the previous screen; it opens the install game screen and
	          // closes this one.
	          Intent intent=new Intent(this,PAInstallGameActivity.class);
	
	          startActivity(intent);
	          finish();        
	        }
}
