/*
 * Shows leaderboard rows with the rank, username and victory text from each PARankData in a
 * PAListRankData. The list is held by reference, and addItem and clearItem change it without
 * refreshing the view. getView caches three text views in a LeaderboardViewHolder per inflated row
 * and swallows any binding exception.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.R;
import com.priterio.pa.data.PAListRankData;
import com.priterio.pa.data.PARankData;
import com.priterio.pa.data.PAXmlResponseData;

public class PALeaderboardListAdapter extends BaseAdapter{
	PAListRankData mListData;
	PAXmlResponseData mXmlResponseData;
	private int mLayout;
	private LayoutInflater mInflater;
	private Context mContext;
	private String opponentId;
	
	public static class LeaderboardViewHolder {		
		TextView mTvLeaderboardUser;
		TextView mTvLeaderboardRank;
		TextView mTvLeaderboardVectory;
		ImageView mIvUserImage;
	}
	
	public PALeaderboardListAdapter(Context context, int layout, PAListRankData listRankData) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mListData = listRankData;
		mLayout = layout;
	}
	
	public void addItem(PARankData rankData) {
		mListData.mListRankData.add(rankData);
	}
	
	public void clearItem() {
		mListData.mListRankData.clear();
	}
	
	@Override
	public int getCount() {
		int nReturn = 0;
		// A null list reports zero rows.
		if(mListData.mListRankData != null)
			nReturn = mListData.mListRankData.size();
		
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		return mListData.mListRankData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try 
		{
			LeaderboardViewHolder holder = null;
			
			// The holder is built only for newly inflated rows, and recycled rows read it back
			// from their tag.
			if(convertView == null) {
				holder = new LeaderboardViewHolder();
				convertView = mInflater.inflate(mLayout, null);
				holder.mTvLeaderboardRank = (TextView)convertView.findViewById(R.id.tvRank);
				holder.mTvLeaderboardUser = (TextView)convertView.findViewById(R.id.tvLeaderboardUserName);
				holder.mTvLeaderboardVectory = (TextView)convertView.findViewById(R.id.tvLeaderboardVictory);
				
				convertView.setTag(holder);
			} else {
				holder = (LeaderboardViewHolder)convertView.getTag();
			}
			
			PARankData mData = mListData.mListRankData.get(position);
			
			// A null entry skips binding, so a recycled row keeps the previous entry's rank, name
			// and victories.
			if(mData != null) {
				holder.mTvLeaderboardRank.setText(mData.getRank());
				holder.mTvLeaderboardUser.setText(mData.getUsername());
				holder.mTvLeaderboardVectory.setText(mData.getVectories());
			}
		}
		catch(Exception ex) 
		{
			// The exception is printed and the view is returned anyway, possibly partly bound.
			ex.printStackTrace();
		}
		
		
		return convertView;
	}
}
