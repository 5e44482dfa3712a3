/*
 * Binds a list of played games to rows showing the name, the type in the status field, a comment
 * and an icon. Rows come from the PAGameData entries of a PAListGameData held by reference. View
 * lookups are cached in a GamesPlayedViewHolder on each inflated row, and icons load through the
 * loader held by PAManager.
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
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.data.PAGameData;
import com.priterio.pa.data.PAListGameData;

public class PAGamesPlayedListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private PAImageLoader mImageLoader; 
	private Context mContext;
	PAListGameData mListData;
	private int mLayout;
	
	public static class GamesPlayedViewHolder {		
		TextView mTvGameName;
		TextView mTvGameStatus;
		TextView mTvGameComment;
		ImageView mIvGameImage;
	}
	
	public PAGamesPlayedListAdapter(Context context, int layout, PAListGameData listGameData) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mListData = listGameData;
		mLayout = layout;
		mImageLoader = new PAImageLoader(context);
	}
	
	/**
	 * Changes the caller's list in place without notifying, so a refresh must follow.
	 */
	public void addItem(PAGameData gameData) {
		mListData.mListGameData.add(gameData);
	}
	
	public void clearItem() {
		mListData.mListGameData.clear();
	}
	
	@Override
	public int getCount() {
		int nReturn = 0;
		// A null list reports zero rows.
		if(mListData.mListGameData != null)
			nReturn = mListData.mListGameData.size();
		
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		return mListData.mListGameData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, and the view is still returned. A
		// failing row may therefore show partly bound or recycled contents.
		try
		{
			GamesPlayedViewHolder holder = null;
			
			// Lookups happen only when a row is inflated; recycled rows reuse the holder stored in
			// their tag.
			if(convertView == null) {
				holder = new GamesPlayedViewHolder();
				convertView = mInflater.inflate(mLayout, null);
				holder.mTvGameName = (TextView)convertView.findViewById(R.id.game_name_tv);
				holder.mTvGameStatus = (TextView)convertView.findViewById(R.id.game_status_tv);
				holder.mTvGameComment = (TextView)convertView.findViewById(R.id.game_comment_tv);
				holder.mIvGameImage = (ImageView)convertView.findViewById(R.id.game_icon_iv);
				
				convertView.setTag(holder);
			} else {
				holder = (GamesPlayedViewHolder)convertView.getTag();
			}
			
			PAGameData mData = mListData.mListGameData.get(position);
			
			// An empty icon URL clears a recycled row's image and tag. A non-empty URL is stored in
			// the view's tag, then loaded through the PAManager loader.
			if(!mData.getIconUrl().equals("")) {
				holder.mIvGameImage.setTag(mData.getIconUrl());
				PAManager.getInstance().mImageLoader.DisplayImage(mData.getIconUrl(), holder.mIvGameImage, false);
			} else {
				holder.mIvGameImage.setTag(null);
				holder.mIvGameImage.setImageDrawable(null);
			}
			
			holder.mTvGameName.setText(mData.getName());
			holder.mTvGameStatus.setText(mData.getType());
			holder.mTvGameComment.setText(mData.getComment());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return convertView;
	}
	
}
