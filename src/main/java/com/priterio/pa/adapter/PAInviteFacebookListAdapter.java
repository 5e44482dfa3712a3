/*
 * Binds each JSON friend object of the given array to a row of the given layout, showing its
 * picture through PAManager's shared image loader and its name. When the list passes in a recycled
 * row, that row is reused, and positions, item ids and items all map one to one onto array
 * indexes.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists Facebook friends from the "data" array of a me/friends reply: picture and name. Positions
 * are positions in that array.
 */
public class PAInviteFacebookListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mLayout;
	private JSONArray mFriends;

	public PAInviteFacebookListAdapter(Context context, int layout, JSONArray friends) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mFriends = friends;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached, since the list
			// attaches the row itself.
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		JSONObject friend = mFriends.optJSONObject(position);
		ImageView ivPicture = (ImageView) convertView.findViewById(R.id.compete_invite_facebook_user_iv);
		String picture = friend.optString("picture");
		// The tag records which picture URL this row now shows, and it is set before the image
		// load starts.
		ivPicture.setTag(picture);
		PAManager.getInstance().mImageLoader.DisplayImage(picture, ivPicture, false);
		((TextView) convertView.findViewById(R.id.compete_invite_facebook_username_tv)).setText(friend.optString("name"));
		return convertView;
	}

	@Override
	public int getCount() {
		return mFriends.length();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are array positions, so they stay stable only while the array is unchanged.
		return position;
	}
}
