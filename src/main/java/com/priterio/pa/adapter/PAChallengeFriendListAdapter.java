/*
 * Lists friends the user can challenge, each row with a name, a picture and a Play button. The
 * context passed in must be a PAChallengeFriendActivity, because the constructor casts it and the
 * Play listener uses it to start and finish activities. Pressing Play stores that friend's id and
 * name in PAManager. If PAManager.bServiced is set, it then opens PAChooseSponsorActivity and
 * finishes the current activity; otherwise it submits the current PA score right away through
 * submitGameScore. Rows are recycled through a holder on each view's tag, and the friend for a
 * click is read from the button's tag.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.R;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAChooseSponsorActivity;

public class PAChallengeFriendListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	PAListUserInfoData mListData;
	private int mLayout;
	PAXmlResponseData mXmlResponseData;
	private String opponentId;
	private String opponentName;
	/**
	 * The same object as mContext, cast once here so that the listener can start and finish
	 * activities.
	 */
	PAChallengeFriendActivity mActivity;

	public PAChallengeFriendListAdapter(Context c, int layout,
			PAListUserInfoData listData) {

		opponentId = "";
		opponentName = "";

		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		// Throws ClassCastException if the adapter is built with any other kind of context.
		mActivity = (PAChallengeFriendActivity) mContext;

		mListData = listData;
		mLayout = layout;
	}

	/**
	 * Edits the shared list without notifying the list view; call notifyDataSetChanged afterwards.
	 */
	public void addItem(PAUserInfoData item) {
		mListData.mListUserInfo.add(item);
	}

	public void clearItem() {
		mListData.mListUserInfo.clear();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		int nReturn = 0;
		if (mListData.mListUserInfo != null) {
			nReturn = mListData.mListUserInfo.size();
		}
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
		ChallengeFriendLViewHolder holder;
		PAUserInfoData mData;

		if (convertView == null) {
			holder = new ChallengeFriendLViewHolder();
			convertView = mInflater.inflate(mLayout, null);

			holder.mIvFriendPic = (ImageView) convertView
					.findViewById(R.id.compete_friend_pic_iv);
			holder.mTvFriendName = (TextView) convertView
					.findViewById(R.id.compete_friend_name_tv);
			holder.mBtnPlay = (Button) convertView
					.findViewById(R.id.compete_friend_play_btn);
			// A single listener instance, attached once when a row is inflated, serves all rows;
			// it tells rows apart by the button's tag.
			holder.mBtnPlay.setOnClickListener(btnPlayListener);

			convertView.setTag(holder);
		} else {
			holder = (ChallengeFriendLViewHolder) convertView.getTag();
		}

		mData = mListData.mListUserInfo.get(position);

		if (mData != null) {
			// A fresh ListInfo is tagged on every bind, so a recycled button always points at the
			// friend now shown in its row.
			ListInfo listInfo = new ListInfo();

			listInfo.userId = mData.getUserId();
			listInfo.userName = mData.getUserName();
			holder.mBtnPlay.setTag(listInfo);

			holder.mTvFriendName.setText(mData.getUserName());

			// An empty photo string skips the loader and shows the default profile image, not a
			// recycled row's picture. The URL is put on the view's tag before loading.
			if (!mData.getUserPhoto().equals("")) {
				holder.mIvFriendPic.setTag(mData.getUserPhoto());
				PAManager.getInstance().mImageLoader.DisplayImage(mData.getUserPhoto(),
						holder.mIvFriendPic, false);
			} else {
				holder.mIvFriendPic.setTag(null);
				holder.mIvFriendPic.setImageResource(R.drawable.nophoto_profile_image);
			}
		}

		return convertView;
	}

	public static class ChallengeFriendLViewHolder {
		Button mBtnPlay;
		TextView mTvFriendName;
		ImageView mIvFriendPic;
	}

	public static class ListInfo {
		String userId;
		String userName;
	}

	/**
	 * Reads the friend from the clicked button's tag, so it acts on the row that was clicked
	 * whatever position the view was first inflated for.
	 */
	final View.OnClickListener btnPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ListInfo listInfo = (ListInfo) v.getTag();

			opponentId = listInfo.userId;
			opponentName = listInfo.userName;
			
			PAManager.getInstance().setOpponentId(opponentId);
			PAManager.getInstance().setOpponentName(opponentName);

			PALog.i("TEST", "save opponent id: " + opponentId);
			PALog.i("TEST", "save opponent name: " + opponentName);

			// With bServiced set, the user picks a sponsor before playing. Otherwise the current
			// PA score is submitted straight away, with 0 as the third argument.
			if (PAManager.getInstance().bServiced) {
				Intent intent = new Intent(mActivity,
						PAChooseSponsorActivity.class);

				// If PAChooseSponsorActivity is already on the back stack, the activities above it
				// are cleared and that instance receives the intent instead of a new one being
				// created.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				mActivity.startActivity(intent);
				// Closes the friend list so that going back from sponsor selection does not return
				// to it.
				mActivity.finish();

			} else {
				PAManager.getInstance().submitGameScore(
						mActivity,
						PAManager.getInstance().getmPaScore(), 0);

			}

		}
	};
}
