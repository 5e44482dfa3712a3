package com.priterio.pa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAImageLoader;
import com.priterio.pa.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import winterwell.jtwitter.Twitter;

/**
 * Lists Twitter followers from the list reference given to the constructor. Size and order follow
 * that list.
 */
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
		
		// position must be below followersList.size(), which getCount reports.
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
		
			// Downloads the follower's profile image directly; on failure the stream stays null
			InputStream istr = null;
	        Bitmap mIcon;
	        try {
	            // Every bind opens a new connection and downloads the image again, including when
	            // a recycled row is rebound. Any failure here is only printed.
	            HttpURLConnection conn= (HttpURLConnection)follower.getProfileImageUrl().toURL().openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            istr = conn.getInputStream();
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        // When the connection failed, istr is still null. decodeStream then yields no bitmap,
	        // and the image view is cleared.
	        mIcon = BitmapFactory.decodeStream(istr);
	        holder.mIvFriendImage.setImageBitmap(mIcon);      
	        
	        holder.mTvFriendName.setText(follower.name);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return followersList.size();
	}
	
	/**
	 * Always null, and getItemId always 0. Code needing the follower must read followersList
	 * directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
