/*
 * Hosts three tabs, each filled by its own activity: PAPlayTwitterPlayActivity, the follower
 * invite list in PAInviteTwitterPlayActivity, and PAHelpActivity. Each tab gets its own inflated
 * indicator view with a distinct state drawable for its background, and the first tab is selected
 * when the screen opens.
 */
package com.priterio.pa.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.priterio.pa.R;

public class PAInviteTwitterTabActivity extends TabActivity implements View.OnClickListener{

	Button mBtnFriends;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_compete_invite_facebook_tab);
        
        ((TextView) findViewById(R.id.titleTv)).setText("Twitter");

        Intent playIntent = new Intent(PAInviteTwitterTabActivity.this, PAPlayTwitterPlayActivity.class);
        Intent inviteIntent = new Intent(PAInviteTwitterTabActivity.this, PAInviteTwitterPlayActivity.class);
        
        TabHost tabHost = getTabHost();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A separate indicator is inflated for each tab, because a single view can have only one
        // parent.
        LinearLayout playTabIndicator = (LinearLayout )inflater.inflate(R.layout.facebook_tab_indicator, null);
        LinearLayout inviteTabIndicator = (LinearLayout )inflater.inflate(R.layout.facebook_tab_indicator, null);
        LinearLayout shareTabIndicator = (LinearLayout )inflater.inflate(R.layout.facebook_tab_indicator, null);
        
        playTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_tab_states_indicator));
        inviteTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.invite_tab_states_indicator));
        shareTabIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_tab_states_indicator));
        
        // Tabs keep the order in which they are added, so the index 0 selected below is this play
        // tab.
        tabHost.addTab(tabHost
                .newTabSpec("tab_play")
                .setIndicator(playTabIndicator)
                .setContent(playIntent));          
        tabHost.addTab(tabHost
                .newTabSpec("tab_invite")
                .setIndicator(inviteTabIndicator)
                .setContent(inviteIntent));
        tabHost.addTab(tabHost
                .newTabSpec("tab_share")
                .setIndicator(shareTabIndicator)
                .setContent(new Intent(PAInviteTwitterTabActivity.this, PAHelpActivity.class)));

        
        tabHost.setCurrentTab(0);

    }

	@Override
	public void onClick(View v) {
	}
}
