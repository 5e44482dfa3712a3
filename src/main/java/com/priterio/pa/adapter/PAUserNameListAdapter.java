/*
 * Backs a list view with the user names held in a PAListUserInfoData. addItem and clearItem change
 * its inner list in place, and getView shows one name per row, reusing recycled views.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterio.pa.R;
import com.priterio.pa.data.PAListUserInfoData;
import com.priterio.pa.data.PAUserInfoData;

public class PAUserNameListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's object is held, not copied. addItem and clearItem do not call
     * notifyDataSetChanged, so the view refreshes only when that is called.
     */
    PAListUserInfoData mListData;

    public PAUserNameListAdapter(Context context, PAListUserInfoData aListData) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListData = aListData;
    }

    public void addItem(PAUserInfoData aPAUserInfoData) {
    	mListData.mListUserInfo.add(aPAUserInfoData);
    }

    public void clearItem() {
    	mListData.mListUserInfo.clear();
    }

	@Override
	public int getCount() {
        int nReturn = 0;

        // A null inner list counts as zero rows, so getItem and getView are not asked for any
        // position.
        if (mListData.mListUserInfo != null) {
        	nReturn = mListData.mListUserInfo.size();
        } else {
        	nReturn = 0;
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
		MyFriendsListViewHolder holder;
		// Inflation and the holder lookup happen only for new views. Recycled views reuse the
		// holder stored in their tag.
		if(convertView == null) {
			holder = new MyFriendsListViewHolder();
			convertView = mInflater.inflate(R.layout.pa_user_list_row, null);
			holder.mTvUserName = (TextView) convertView.findViewById(R.id.userlist_name);
			convertView.setTag(holder);
		} else {
			holder = (MyFriendsListViewHolder)convertView.getTag();
		}

		PAUserInfoData mData = mListData.mListUserInfo.get(position);
		// A null entry leaves whatever name the recycled row last showed.
		if (mData != null) {
			// 名前をセット
			holder.mTvUserName.setText(mData.getUserName());
		}

		return convertView;
	}

	public static class MyFriendsListViewHolder {
		TextView mTvUserName;
	}

}
