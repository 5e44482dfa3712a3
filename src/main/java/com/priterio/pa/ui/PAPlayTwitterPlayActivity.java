/*
 * Lists the Twitter followers of the account held by PAManager and picks one as opponent, as the
 * Facebook list does. onCreate fetches the followers while the screen is being created and keeps
 * them in a static list that the adapter and the click handler share by position. A chosen
 * follower's id and screen name go to PAManager, then either PAChooseSponsorActivity opens or the
 * score is submitted directly, depending on bServiced.
 */
package com.priterio.pa.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAInviteTwitterListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

import java.util.ArrayList;
import java.util.List;

import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.TwitterException;

public class PAPlayTwitterPlayActivity extends ListActivity{
	
	PAListUserInfoData mListData;
	PAXmlResponseData mXmlResponseData;
	PAInviteTwitterListAdapter mAdapter;
	protected static List<Twitter.User> followersList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_compete_invite_twitter_playlist);

        try {
        	// The call runs on the UI thread, so the screen appears only after the followers
        	// arrive or the call fails.
        	followersList = PAManager.getInstance().mTwitter.getFollowers();
        } catch (TwitterException e) {
        	// The list stays empty, and the reason is shown.
        	followersList = new ArrayList<Twitter.User>();
        	PAManager.getInstance().mUtils.showToast("Error: " + e.getMessage());
        }
        
        // Each follower row reuses the Facebook playlist row layout.
        mAdapter = new PAInviteTwitterListAdapter(this,R.layout.pa_compete_play_facebook_playlist_row,followersList);
        setListAdapter(mAdapter);
                
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// The clicked position indexes followersList directly, the same list the adapter was
			// given.
			String friendId = String.valueOf(followersList.get(position).getId());
			String friendName = followersList.get(position).screenName;
			
			PAManager.getInstance().setOpponentId(friendId);
			PAManager.getInstance().setOpponentName(friendName);
			
			if(PAManager.getInstance().bServiced){			
				// new activity
				Intent i = new Intent(PAPlayTwitterPlayActivity.this,PAChooseSponsorActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			} else {
				// Api Direct
				PAManager.getInstance().submitGameScore(PAPlayTwitterPlayActivity.this, PAManager.getInstance().getmPaScore(), 0);					
			}			
       	} catch (TwitterException e) {
       		// On failure the error text is shown as a toast and the screen stays open.
       		PAManager.getInstance().mUtils.showToast("Error: " + e.getMessage());
       	}	
	}
	
	@Override
	public void onBackPressed() {
		// Back opens PAChallengeFriendActivity with no flags, then closes this screen.
		Intent i = new Intent(PAPlayTwitterPlayActivity.this,PAChallengeFriendActivity.class);
		startActivity(i);
		finish();
	}
}
