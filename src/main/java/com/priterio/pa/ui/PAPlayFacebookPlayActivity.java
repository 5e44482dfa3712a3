/*
 * Lists the player's Facebook friends from a JSON response passed in the launching intent under
 * API_RESPONSE, and picks one as opponent. onCreate parses the "data" array into a static field
 * that the adapter and the click handler share by position. A chosen friend's id and name go to
 * PAManager, then either PAChooseSponsorActivity opens or the score is submitted directly,
 * depending on bServiced.
 */
package com.priterio.pa.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAInviteFacebookListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAPlayFacebookPlayActivity extends ListActivity {
	
	private String apiResponse;
	PAListUserInfoData mListData;
	PAXmlResponseData mXmlResponseData;
	PAInviteFacebookListAdapter mAdapter;
	protected static JSONArray jsonArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_compete_invite_facebook_playlist);
        
        // getExtras() is null for an intent without extras, so the launcher must supply
        // API_RESPONSE.
        apiResponse = this.getIntent().getExtras().getString("API_RESPONSE");
        
        try {
       		jsonArray = new JSONObject(apiResponse).getJSONArray("data");
       	} catch(JSONException e) {
       		PALog.d("PA_SNS", "Error: " + e.getMessage());
       		// On a parse error no adapter is set, leaving the list empty.
       		return;
       	}	
        
        mAdapter = new PAInviteFacebookListAdapter(this,R.layout.pa_compete_play_facebook_playlist_row,jsonArray);
        setListAdapter(mAdapter);
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// getLong accepts a number or numeric string; a missing or non-numeric id lands in the
			// catch and shows a toast.
			String friendId = String.valueOf(jsonArray.getJSONObject(position).getLong("id"));
			String friendName = jsonArray.getJSONObject(position).getString("name");
			
			PAManager.getInstance().setOpponentId(friendId);
			PAManager.getInstance().setOpponentName(friendName);
			
			if(PAManager.getInstance().bServiced){			
				// new activity
				Intent i = new Intent(PAPlayFacebookPlayActivity.this,PAChooseSponsorActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			} else {
				// Api Direct
				PAManager.getInstance().submitGameScore(PAPlayFacebookPlayActivity.this, PAManager.getInstance().getmPaScore(), 0);
			}			
       	} catch(JSONException e) {
       		PAManager.getInstance().mUtils.showToast("Error: " + e.getMessage());
       	}	
	}
	
	@Override
	public void onBackPressed() {		
		// Back only closes this screen, unlike the Twitter list, which reopens
		// PAChallengeFriendActivity.
		finish();
	}
	
}
