/*
 * Backs a list of achievement rows from the entries held in a PAListAchievementData. The adapter
 * reads and edits that object's list directly, so items added or cleared here, or by any other
 * holder of the same object, appear once the list view is notified. Each row shows the sponsor
 * name, reward type, date and an image fetched through the image loader that PAManager holds.
 * Inflated child views are cached in a holder kept on the row's tag so that recycled rows skip the
 * view lookups.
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
import com.priterio.pa.data.PAAchievementData;
import com.priterio.pa.data.PAListAchievementData;
import com.priterio.pa.data.PAXmlResponseData;

public class PAAchievementsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	PAListAchievementData mListData;
	private int mLayout;
	PAXmlResponseData mXmlResponseData;
	private String opponentId;

	public PAAchievementsListAdapter(Context c, int layout,
			PAListAchievementData listData) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		mListData = listData;
		mLayout = layout;
	}

	/**
	 * Changes the shared list without notifying the list view; callers must call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void addItem(PAAchievementData item) {
		mListData.mListAchievementData.add(item);
	}

	public void clearItem() {
		mListData.mListAchievementData.clear();
	}

	@Override
	public int getCount() {
		int nReturn = 0;
		// A null list counts as empty, so the list view asks for no rows.
		if (mListData.mListAchievementData != null) {
			nReturn = mListData.mListAchievementData.size();
		}
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from the list, as the value is not checked here.
		return mListData.mListAchievementData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding, such as a null reward image string reaching equals, is
		// printed. The view is then returned only as far as it was filled.
		try {
			AchievementsViewHolder holder;
			PAAchievementData mData;

			// A row is inflated and its child views looked up only once, when no view is passed in
			// for reuse. Later binds take the cached views from the holder on the tag.
			if (convertView == null)
			{
				holder = new AchievementsViewHolder();
				convertView = mInflater.inflate(mLayout, null);
				holder.mTvRewardSponsorName = (TextView) convertView.findViewById(R.id.tvRewardSponsorName);
				holder.mTvRewardValue = (TextView) convertView.findViewById(R.id.tvRewardValue);
				holder.mTvRewardDate = (TextView) convertView.findViewById(R.id.tvRewardDate);
				holder.mIvSponsorImage = (ImageView)convertView.findViewById(R.id.ivSponsorImage);
				convertView.setTag(holder);
			} else {
				holder = (AchievementsViewHolder) convertView.getTag();
			}

			mData = mListData.mListAchievementData.get(position);

			// An empty image string skips the loader and clears a recycled row's image and tag.
			// Otherwise the URL is put on the view's tag before loading starts.
			if (!mData.getRewardImage().equals("")) {
				holder.mIvSponsorImage.setTag(mData.getRewardImage());
				PAManager.getInstance().mImageLoader.DisplayImage(
						mData.getRewardImage(), holder.mIvSponsorImage, false);
			} else {
				holder.mIvSponsorImage.setTag(null);
				holder.mIvSponsorImage.setImageDrawable(null);
			}
			holder.mTvRewardSponsorName.setText(mData.getSponser());
			holder.mTvRewardValue.setText(mData.getRewardType());
			holder.mTvRewardDate.setText(mData.getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so that each bind can reach them without calling findViewById
	 * again.
	 */
	public static class AchievementsViewHolder {
		TextView mTvRewardSponsorName;
		TextView mTvRewardValue;
		TextView mTvRewardDate;
		ImageView mIvSponsorImage;
		}
}
