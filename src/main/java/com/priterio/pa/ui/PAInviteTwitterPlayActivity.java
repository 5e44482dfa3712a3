/*
 * Shows the signed-in user's Twitter followers as a list and, after a tap and a confirmation,
 * posts an @-mention invitation tweet to that follower and then reports the invite to the game
 * server. onCreate fetches the followers on a worker thread into the static followersList, then
 * posts back to the main thread to build the adapter and dismiss the progress dialog. A row tap
 * copies the follower's screen name and id into friendName and friendId. The confirm button's
 * worker thread and the inviteTwitterFriend runnable read those two fields later, so they carry
 * state from the tap to the tweet and on to the server call.
 */
package com.priterio.pa.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAInviteTwitterListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

import java.util.ArrayList;
import java.util.List;

import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.TwitterException;

public class PAInviteTwitterPlayActivity extends ListActivity {
	
	PAListUserInfoData mListData;
	Handler handler;
	ProgressDialog progressDialog;
	PAInviteTwitterListAdapter mAdapter;
	String friendName;
	long friendId;
	/**
	 * Static, so the list outlives this instance; onListItemClick indexes it by row position,
	 * which lines up because onCreate hands this same list to the adapter.
	 */
	protected static List<Twitter.User> followersList;
	
	PAXmlResponseData mXmlResponseData;	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_compete_invite_twitter_playlist);
        
        handler = new Handler();

		// The dialog is shown only after the loading thread has started, at the end of onCreate;
		// the runnable posted back from that thread dismisses it once the adapter is set.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Twitter Invite List");
		progressDialog.setMessage("Loading ...");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					followersList = PAManager.getInstance().mTwitter.getFollowers();
				} catch (TwitterException e) {
					// The list stays empty, and the reason is shown.
					followersList = new ArrayList<Twitter.User>();
					PAManager.getInstance().mUtils.showToast("Error: " + e.getMessage());
				}
				// Views may only be touched on the main thread, so the adapter is built inside a
				// runnable posted to the handler that onCreate created there.
				handler.post(new Runnable() {
					public void run() {

						mAdapter = new PAInviteTwitterListAdapter(PAInviteTwitterPlayActivity.this,
								R.layout.pa_compete_invite_facebook_playlist_row,
								followersList);
						setListAdapter(mAdapter);
						progressDialog.dismiss();
					}
				});
			}
		});
		thread.start();
		progressDialog.show();
    }
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	try {
    		friendName = followersList.get(position).screenName;
    		friendId = followersList.get(position).getId();
    		
        	new AlertDialog.Builder(PAInviteTwitterPlayActivity.this)
            .setTitle("Tweet on Wall?")
            .setMessage(String.format(getString(R.string.tweet_on_wall) , friendName))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The tweet is sent on a worker thread.
            	new Thread(new Runnable() { public void run() {
           		 try {
 					// The mention and the invitation resource text together form the format
 					// string, and PAActivity.userName fills its placeholder; e.g. friendName "bob"
 					// yields "@bob " followed by the invitation text with the user name filled in.
 					PAManager.getInstance().mTwitter.setStatus(
 							String.format(
 									"@" + friendName + " "
 											+ getString(R.string.twitter_invitation),
 									PAActivity.userName));
 					
 					PAManager.getInstance().mUtils.showToast("Done");
 					// The server hears of the invite only after setStatus returns without
 					// throwing; a failed tweet skips this call.
 					inviteTwitterFriend();
 				} catch (TwitterException e) {
					e.printStackTrace();
					PAManager.getInstance().mUtils.showToast("This tweet Tweeted before");
				} 
            	} }).start();
            }
            })
            .setNegativeButton("Cancel", null)
            .show();
			} catch (TwitterException e) {
				PAManager.getInstance().mUtils.showToast("Error: " + e.getMessage());				
			}
    	
    }

    /**
     * Sends friendId with the stored auth number and key through PAParseXml; the result goes only
     * to the log, and a status of "OK" counts as success.
     */
    private Runnable inviteTwitterFriend = new Runnable(){
    	public void run() {
        		mXmlResponseData = PAParseXml.InviteTwitterUser(friendId,
        				PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
        		if(mXmlResponseData.getStatus().equals("OK")){
        			PALog.d("PA101", "inviteTwitterFriend ok");            			
            	}
        		else{
        			PALog.e("PA101", "inviteTwitterFriend error");             			
            	}               	
    	}
    };
    
	/**
	 * Runs the runnable above on its own named thread, so the server call stays off the thread
	 * that sent the tweet.
	 */
	private void inviteTwitterFriend(){
		Thread thread =  new Thread(null, inviteTwitterFriend, "inviteFBFriendThread");
	    thread.start();
    }
    
	@Override
	protected void onDestroy() {
		// A load still running leaves no dialog on the closed screen.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// Back goes explicitly to the challenge screen and closes this one, instead of returning
		// to whatever screen was below it.
		Intent i = new Intent(PAInviteTwitterPlayActivity.this,PAChallengeFriendActivity.class);
		startActivity(i);
		this.finish();
	}
    
}
