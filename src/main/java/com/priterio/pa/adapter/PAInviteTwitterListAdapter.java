/*
 * Lists Twitter followers from a jtwitter User list, showing each follower's name and profile
 * image in rows. The image views are found through the R.id.compete_invite_facebook_* ids in the
 * row layout, and images load through this adapter's own PAImageLoader. The adapter serves no
 * items or ids, so callers must read followers from the list they passed in.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAImageLoader;
import com.priterio.pa.R;

import java.util.List;

import winterwell.jtwitter.Twitter;

public class PAInviteTwitterListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private PAImageLoader mImageLoader; 
	List<Twitter.User> followersList;
	private int mLayout;
	
	public static class InviteTwitterListViewHolder {		
		TextView mTvFriendName;
		ImageView mIvFriendImage;
	}
	
	public PAInviteTwitterListAdapter(Context context, int layout, List<Twitter.User> _followersList) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		followersList = _followersList;
		mLayout = layout;
		mImageLoader = new PAImageLoader(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteTwitterListViewHolder holder= null;
		
		// The follower is fetched first, so an out-of-range position throws before any view work
		// is done.
		Twitter.User follower = followersList.get(position);
		
		if(convertView == null) {
			holder = new InviteTwitterListViewHolder();
			convertView = mInflater.inflate(mLayout, null);
			holder.mIvFriendImage = (ImageView)convertView.findViewById(R.id.compete_invite_facebook_user_iv);
			holder.mTvFriendName = (TextView)convertView.findViewById(R.id.compete_invite_facebook_username_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (InviteTwitterListViewHolder)convertView.getTag();
		}
		
			// The follower's profile image is loaded in the background; the URL goes on the view's
			// tag first, so a recycled row only shows the image of the follower bound last.
			String imageUrl = follower.getProfileImageUrl().toString();
			holder.mIvFriendImage.setTag(imageUrl);
			// Clearing the bitmap keeps a recycled row from showing the previous follower's
			// picture while the new one loads.
			holder.mIvFriendImage.setImageBitmap(null);
			mImageLoader.DisplayImage(imageUrl, holder.mIvFriendImage, false);
	        
	        holder.mTvFriendName.setText(follower.name);
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The size is read without a null check, so the list passed to the constructor must not be
		// null.
		return followersList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so neither position lookups
		// nor stable ids are available through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
