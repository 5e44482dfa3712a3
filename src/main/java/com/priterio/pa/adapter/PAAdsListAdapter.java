/*
 * Backs a list of sponsored ad rows from the entries in a PAListAdsData, editing that object's
 * list in place, so callers see the same data. Each row shows the ad name, its ticket count and a
 * thumbnail loaded through the image loader that PAManager holds. Child views are looked up once
 * per inflated row and cached in a holder on the row's tag for reuse.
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
import com.priterio.pa.data.PAAdsData;
import com.priterio.pa.data.PAListAdsData;

public class PAAdsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private PAImageLoader mImageLoader;
	PAListAdsData mListData;
	private int mLayout;

	public PAAdsListAdapter(Context c, int layout, PAListAdsData listData) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		mListData = listData;
		mLayout = layout;
		mImageLoader = new PAImageLoader(c);
	}

	/**
	 * Adds to the shared list without notifying the list view; call notifyDataSetChanged
	 * afterwards to redraw.
	 */
	public void addItem(PAAdsData item) {
		mListData.mListAdsData.add(item);
	}

	public void clearItem() {
		mListData.mListAdsData.clear();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		int nReturn = 0;
		if (mListData.mListAdsData != null) {
			nReturn = mListData.mListAdsData.size();
		}
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from the list; it is not checked here.
		return mListData.mListAdsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, and the view is returned only as
		// far as it was filled.
		try {
			AdsViewHolder holder;
			PAAdsData mData;

			if (convertView == null)
			{
				holder = new AdsViewHolder();
				convertView = mInflater.inflate(mLayout, null);
				holder.mTvAdsName = (TextView) convertView
						.findViewById(R.id.sponser_game_name_tv);
				holder.mTvAdsPoints = (TextView) convertView
						.findViewById(R.id.sponser_game_points_tv);
				holder.mIvGameImage = (ImageView) convertView
						.findViewById(R.id.sponser_iv);

				convertView.setTag(holder);
			} else {
				holder = (AdsViewHolder) convertView.getTag();
			}

			mData = mListData.mListAdsData.get(position);

			// A row with an empty thumbnail string is not sent to the loader, and a recycled row's
			// image and tag are cleared. The URL is put on the view's tag before loading starts.
			if (!mData.getAdsThumbnail().equals("")) {
				holder.mIvGameImage.setTag(mData.getAdsThumbnail());
				PAManager.getInstance().mImageLoader.DisplayImage(
						mData.getAdsThumbnail(), holder.mIvGameImage, false);
			} else {
				holder.mIvGameImage.setTag(null);
				holder.mIvGameImage.setImageDrawable(null);
			}
			// Rewritten on every bind, so a recycled row's holder always carries the id of the ad
			// that the row now shows.
			holder.mAdId = mData.getAdsId();
			holder.mTvAdsName.setText(mData.getAdsName());
			holder.mTvAdsPoints.setText(mData.getAdsTicketCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one row's child views and the ad id of the row's current entry.
	 */
	public static class AdsViewHolder {
		TextView mTvAdsName;
		TextView mTvAdsPoints;
		String mAdId;
		ImageView mIvGameImage;
	}
}
