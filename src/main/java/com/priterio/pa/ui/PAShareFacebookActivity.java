package com.priterio.pa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

import org.json.JSONObject;

/**
 * The Share tab: after a confirmation, posts the game to the user's own Facebook wall.
 */
public class PAShareFacebookActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_sharefacebook);
		findViewById(R.id.btn_share_facebook).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this)
				.setTitle("Post on Wall?")
				.setMessage(getString(R.string.post_on_my_wall))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(postOnMyWall).start();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	private Runnable postOnMyWall = new Runnable() {
		public void run() {
			Bundle params = new Bundle();
			params.putString("message", String.format(getString(R.string.app_desc_my), PAActivity.userName));
			params.putString("caption", getString(R.string.app_name));
			params.putString("description", String.format(getString(R.string.app_desc_my), PAActivity.userName));
			params.putString("name", getString(R.string.app_action));
			params.putString("link", "http://games.example/link/index.php?game=tellefen");
			String message;
			try {
				// The Graph API answers a post with its id, and an error otherwise.
				JSONObject reply = new JSONObject(PAManager.getInstance().mFacebook.request("me/feed", params, "POST"));
				message = reply.has("id") ? getString(R.string.my_fb_after_request) : "No message posted on the wall.";
			} catch (Exception e) {
				message = "No message posted on the wall.";
			}
			PAManager.getInstance().mUtils.showToast(message);
		}
	};
}
