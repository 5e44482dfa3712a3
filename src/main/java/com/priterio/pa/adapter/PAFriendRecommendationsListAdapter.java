/*
 * Fills rows of a recommended-users list from the PAUserInfoData entries in a PAListUserInfoData.
 * Each row shows a nickname, a location and a photo. The add button carries a ListInfo tag that
 * getView rewrites each time it binds the row. Clicking the button appends that nickname and a
 * comma to the static recipient field of PAFriendRequestActivity. It then removes the entry from
 * the shared list and refreshes, so the remaining rows are bound again with their new positions.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.ui.PAFriendRequestActivity;

public class PAFriendRecommendationsListAdapter extends BaseAdapter{
	PAUserInfoData mData;
	PAListUserInfoData mListData;
	private int mLayout;
	private LayoutInflater mInflater;
	private View mConvertView;
	private ViewGroup mParent;
	
	public static class FriendRecViewHolder {
		TextView mTvFriendName;
		TextView mTvFriendLocation;
		Button mBtnAddFriend;
		ImageView mIvFriendImage;
	}
	
	/**
	 * Carries a row's position and nickname to addListener through the add button's tag.
	 */
	public static class ListInfo {
		int position;
		String nickName;
		String id;
	}
	
	// Appends the chosen nickname to the recipient field and drops the row from the list
	final View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ListInfo listInfo = (ListInfo) v.getTag();
			PAFriendRequestActivity.mEtTo.setText(new StringBuilder(PAFriendRequestActivity.mEtTo.getText().toString()).append(listInfo.nickName).append(",").toString());
			// The position removed is the one recorded at the last bind. This stays correct
			// because notifyDataSetChanged makes getView rewrite every tag, shifting the rows
			// below down by one. For example, removing position 1 of three moves the last row's
			// tag from 2 to 1.
			mListData.mListUserInfo.remove(listInfo.position);
			notifyDataSetChanged();
		}
	};
	
	/**
	 * The list object is kept by reference, not copied, so the caller's data changes when rows are
	 * added, cleared or removed here.
	 */
	public PAFriendRecommendationsListAdapter(Context context, int layout, PAListUserInfoData listUserData) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListData = listUserData;
		mLayout = layout;
	}
	
	/**
	 * Neither addItem nor clearItem refreshes the view, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void addItem(PAUserInfoData userData) {
		mListData.mListUserInfo.add(userData);
	}
	
	public void clearItem() {
		mListData.mListUserInfo.clear();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter with no data yet shows an empty list.
		int nReturn = 0;
		if(mListData.mListUserInfo != null)
			nReturn = mListData.mListUserInfo.size();
		
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		return mListData.mListUserInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendRecViewHolder holder = null;
		
		if(convertView == null) {
			holder = new FriendRecViewHolder();
			convertView = mInflater.inflate(mLayout, null);
			
			holder.mTvFriendName = (TextView)convertView.findViewById(R.id.f_r_name_tv);
			holder.mTvFriendLocation = (TextView)convertView.findViewById(R.id.f_r_location_tv);
			holder.mBtnAddFriend = (Button)convertView.findViewById(R.id.f_r_add_btn);
			// One listener is shared by every row and attached only when a row is inflated.
			// Recycled rows need no new listener because the listener reads the row's data from
			// the tag.
			holder.mBtnAddFriend.setOnClickListener(addListener);
			holder.mIvFriendImage = (ImageView)convertView.findViewById(R.id.f_r_pic_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (FriendRecViewHolder)convertView.getTag();
		}
		
		// When the list is empty nothing is bound, and the row keeps its inflated or recycled
		// contents.
		if(mListData.mListUserInfo.size() != 0)
		{
			PAUserInfoData userData = mListData.mListUserInfo.get(position);
			if(userData != null)
			{
				ListInfo listInfo = new ListInfo();
				listInfo.position = position;
				listInfo.id = userData.getUserId();
				listInfo.nickName = userData.getNickName();
				holder.mBtnAddFriend.setTag(listInfo);
				
				holder.mTvFriendName.setText(userData.getNickName());
				holder.mTvFriendLocation.setText(userData.getUserLocation());
				
				// A photo URL is written to the image view's tag before loading starts. An empty
				// URL shows the placeholder drawable instead.
				if(!userData.getUserPhoto().equals("")) {
					holder.mIvFriendImage.setTag(userData.getUserPhoto());
					PAManager.getInstance().mImageLoader.DisplayImage(userData.getUserPhoto(), holder.mIvFriendImage, false);
				} else {
					holder.mIvFriendImage.setImageResource(R.drawable.nophoto_profile_image);
				}
			}
		}
		
		mConvertView = convertView;
		mParent = parent;
		
		return convertView;
	}
}
