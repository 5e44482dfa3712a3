/*
 * Lists friends from a JSON API response in a checkable list and posts an invite to the feed of
 * each friend chosen. onCreate parses the "data" array into a static field that the adapter and
 * the posting runnable both read by row position, so list positions must match array indexes. Row
 * clicks and the select-all box change the adapter's checked set. Invite asks for confirmation,
 * shows a progress dialog and runs the posting on a worker thread. For each checked row that
 * thread makes a Facebook feed request and starts another thread to report the invite to the game
 * server, then posts the dialog dismissal to the main thread.
 */
package com.priterio.pa.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.facebook.android.BaseDialogListener;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.adapter.PAInviteFacebookCheckListAdapter;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAInviteFacebookPlayActivity extends ListActivity implements
		View.OnClickListener {

	PAInviteFacebookCheckListAdapter mAdapter;
	PAListUserInfoData mListData;
	private Button mBtnInvite;
	private CheckBox mChkAll;
	/**
	 * Set in inviteSelectedFBFriend and cleared by the handler callback once posting ends;
	 * onDestroy dismisses it if it is still set.
	 */
	public ProgressDialog mProgress = null;
	Handler mHandler = new Handler();
	/**
	 * Shared by every pass of the posting loop; each row overwrites it before use.
	 */
	private long friendId;
	PAXmlResponseData mXmlResponseData;
	private String apiResponse;
	/**
	 * Static, so the last parsed response is held at class level and shared by all instances of
	 * this screen.
	 */
	protected static JSONArray jsonArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_compete_invite_facebook_playlist);
		mBtnInvite = (Button) findViewById(R.id.btn_invite_selected);
		mChkAll = (CheckBox) findViewById(R.id.chk_select_all);

		mBtnInvite.setOnClickListener(this);
		mChkAll.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();
		// Extras must exist and hold API_RESPONSE as a JSON object string with a "data" array.
		apiResponse = bundle.getString("API_RESPONSE");

		try {
			JSONObject responseJson = new JSONObject(apiResponse);
			jsonArray = responseJson.getJSONArray("data");
		} catch (JSONException ex) {
			PALog.d("PA_SNS", "Error: " + ex.getMessage());
			// If parsing fails, the adapter is set on an empty list.
			jsonArray = new JSONArray();
		}
		mAdapter = new PAInviteFacebookCheckListAdapter(this,
				R.layout.pa_compete_invite_facebook_playlist_row, jsonArray);
		setListAdapter(mAdapter);

	}

	public void onClick(View v) {
		if (v == mBtnInvite) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Post on Wall?");

			alert.setMessage(getString(R.string.post_selected_wall));
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							inviteSelectedFBFriend();
						}
					});

			alert.setNegativeButton("Cancel", null);
			alert.show();
		}
		if (v == mChkAll) {
			// The box's new state is applied to every row, and notifyDataSetChanged redraws the
			// rows to match.
			mAdapter.setAllChecked(mChkAll.isChecked());
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Passes the clicked position to the adapter's check state, then redraws the list.
		mAdapter.setChecked(position);
		mAdapter.notifyDataSetChanged();

	}

	private void inviteSelectedFBFriend() {
		mProgress = ProgressDialog.show(PAInviteFacebookPlayActivity.this, "",
				"", true);
		mProgress.setContentView(R.layout.progress_dialog);

		// A null thread group puts the worker in the current thread's group; the name only labels
		// the thread.
		Thread thread = new Thread(null, inviteSelectedFBFriend,
				"inviteSelectedFBFriend");
		thread.start();
	}

	// Posts to the wall of each selected friend, then dismisses the progress dialog
	private Runnable inviteSelectedFBFriend = new Runnable() {
		@Override
		public void run() {
			// Both outcomes end with the same dismissal posted to the main thread, since the
			// dialog and adapter must be touched there.
			ArrayList<Integer> arrSelected = mAdapter.getChecked();
			if (mAdapter.getChecked() != null) {
				for (int i = 0; i < arrSelected.size(); i++) {
					// If the id lookup throws, friendId keeps the value from the previous row. Each
					// invite gets the id as it is now.
					try {
						// The checked value is a row position used as the index into jsonArray,
						// and that object's "id" field is the friend id.
						friendId = jsonArray.getJSONObject(arrSelected.get(i))
								.getLong("id");
					} catch (JSONException e) {
					}
					Bundle params = new Bundle();
					// The message and the description are the same text: the app description
					// format with the current user name filled in.
					params.putString("message", String.format(
							getString(R.string.app_desc), PAActivity.userName));
					params.putString("caption", getString(R.string.app_name));
					params.putString("description", String.format(
							getString(R.string.app_desc), PAActivity.userName));
					params.putString("name", getString(R.string.app_action));
					params.putString("link",
							"http://games.example/link/index.php?game=tellefen");
					try {
						// The feed path is the friend id between slashes, so id 42 gives
						// "/42/feed". Any failure is dropped and the loop goes on to the server
						// invite.
						PAManager.getInstance().mFacebook.request("/"
								+ friendId + "/feed", params, "POST");

					} catch (Exception e) {
					}
					// The server invite is sent even if the feed post failed. It runs on its own
					// thread, so this loop does not wait for it.
					inviteFBFriend(friendId);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
							mAdapter.setAllChecked(false);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
							mAdapter.setAllChecked(false);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

	private void inviteFBFriend(final long friendId) {
		Thread thread = new Thread(null, new Runnable() {

		@Override
		public void run() {
			// Calls the server with the friend id as a decimal string and the stored auth number
			// and key; the returned status only decides which log line is written.
			mXmlResponseData = PAParseXml.InviteFBUser(Long
					.toString(friendId), PAManager.getInstance().mSignUpData
					.getAuthNumber(), PAManager.getInstance().mSignUpData
					.getAuthKey());
			if (mXmlResponseData.getStatus().equals("OK")) {
				PALog.d("PA101", "inviteFBFriend ok");
			} else {
				PALog.e("PA101", "inviteFBFriend error");
			}

		}
		}, "inviteFBFriendThread");
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// Invites still being sent leave no dialog on the closed screen.
		if (mProgress != null)
			mProgress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public class PostDialogListener extends BaseDialogListener {
		/**
		 * Friend to invite once the wall post dialog reports a post id.
		 */
		private final long mFriendId;

		public PostDialogListener(long friendId) {
			mFriendId = friendId;
		}

		@Override
		public void onComplete(Bundle values) {

			// A post id in the result means the post went through; only then is the friend invited
			// on the server.
			String postId = values.getString("post_id");
			if (postId != null) {
				PAManager.getInstance().mUtils
						.showToast("Message posted on the wall.");
				inviteFBFriend(mFriendId);
			} else {
				PAManager.getInstance().mUtils
						.showToast("No message posted on the wall.");
			}
		}
	}
}
