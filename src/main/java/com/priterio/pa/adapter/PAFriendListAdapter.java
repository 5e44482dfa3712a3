/*
 * Shows the user's friends as rows of name and picture, read from the list inside a
 * PAListUserInfoData that the adapter edits in place. Pictures come through the image loader that
 * PAManager holds, with a bundled default image for friends without a photo. Child views are
 * looked up once per inflated row and cached in a holder on the row's tag, so recycled rows only
 * rebind data.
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
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

public class PAFriendListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	PAListUserInfoData mListData;
	private int mLayout;
	PAXmlResponseData mXmlResponseData;
	private String opponentId;

	
	public PAFriendListAdapter(Context c, int layout,
			PAListUserInfoData listData) {
		
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		
		mListData = listData;
		mLayout = layout;
	}

	/**
	 * Adds to the shared list without notifying the list view; call notifyDataSetChanged for the
	 * rows to redraw.
	 */
	public void addItem(PAUserInfoData item) {
		mListData.mListUserInfo.add(item);
	}

	public void clearItem() {
		mListData.mListUserInfo.clear();
	}

	@Override
	public int getCount() {
		int nReturn = 0;
		// A null list counts as empty, so no rows are requested.
		if (mListData.mListUserInfo != null) {
			nReturn = mListData.mListUserInfo.size();
		}
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from the list; it is not checked here.
		return mListData.mListUserInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendLViewHolder holder;
		PAUserInfoData mData;

		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored on its tag.
		if (convertView == null) {
			holder = new FriendLViewHolder();
			convertView = mInflater.inflate(mLayout, null);

			holder.mTvFriendName = (TextView) convertView
					.findViewById(R.id.tv_friend_name);
			holder.mIvFriendPic = (ImageView) convertView
					.findViewById(R.id.iv_friend_pic);

			convertView.setTag(holder);
			
		} else {
			holder = (FriendLViewHolder) convertView.getTag();
		}

		mData = mListData.mListUserInfo.get(position);

		if (mData != null) {
			// An empty photo string skips the loader and shows the default profile image, not a
			// recycled row's picture. The URL goes on the view's tag before loading starts.
			if (!mData.getUserPhoto().equals("")) {
				holder.mIvFriendPic.setTag(mData.getUserPhoto());
				PAManager.getInstance().mImageLoader.DisplayImage(mData.getUserPhoto(),
						holder.mIvFriendPic, false);
			} else {
				holder.mIvFriendPic.setTag(null);
				holder.mIvFriendPic.setImageResource(R.drawable.nophoto_profile_image);
			}
			
			holder.mTvFriendName.setText(mData.getUserName());
		}

		return convertView;
	}

	/**
	 * Caches one row's name and picture views for reuse across binds.
	 */
	public static class FriendLViewHolder {
		
		TextView mTvFriendName;
		ImageView mIvFriendPic;
	}
	
}
