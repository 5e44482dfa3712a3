package com.priterio.pa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
			postOnMyWall(PAShareFacebookActivity.this, String.format(getString(R.string.app_desc_my), PAActivity.userName),
					getString(R.string.my_fb_after_request));
		}
	};

	/**
	 * Posts the message to the user's own wall and toasts done, or that nothing was posted. Runs
	 * the Graph request, so it is called off the main thread.
	 */
	static void postOnMyWall(Context context, String message, String done) {
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("caption", context.getString(R.string.app_name));
		params.putString("description", message);
		params.putString("name", context.getString(R.string.app_action));
		params.putString("link", "http://games.example/link/index.php?game=tellefen");
		try {
			// The Graph API answers a post with its id, and an error otherwise.
			JSONObject reply = new JSONObject(PAManager.getInstance().mFacebook.request("me/feed", params, "POST"));
			done = reply.has("id") ? done : "No message posted on the wall.";
		} catch (Exception e) {
			done = "No message posted on the wall.";
		}
		PAManager.getInstance().mUtils.showToast(done);
	}
}
