package com.priterio.pa.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priterio.pa.R;
import com.priterio.pa.data.PAPopUpItem;

/**
 * The Pocket Arena pop-up menu: a list of items shown below an anchor view. A click closes the
 * popup and then reports the item's position and action id to the listener.
 */
public class PAPopUpAction {

	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private ViewGroup mTracks;
	private OnActionItemClickListener mListener;

	public interface OnActionItemClickListener {
		void onItemClick(PAPopUpAction source, int pos, int actionId);
	}

	public PAPopUpAction(Context context) {
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(R.layout.pa_menu_layout, null);
		mTracks = (ViewGroup) root.findViewById(R.id.pop_up_tracks);

		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background, a touch outside the popup or Back closes it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
	}

	public void addItem(PAPopUpItem item) {
		View row = mInflater.inflate(R.layout.action_item_vertical__, mTracks, false);
		((ImageView) row.findViewById(R.id.pop_up_iv_icon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.pop_up_tv_title)).setText(item.getTitle());
		((ImageView) row.findViewById(R.id.pop_up_menu_arrow)).setImageDrawable(item.getRightIcon());

		final int pos = mTracks.getChildCount();
		final int actionId = item.getActionId();
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWindow.dismiss();
				if (mListener != null) {
					mListener.onItemClick(PAPopUpAction.this, pos, actionId);
				}
			}
		});
		mTracks.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
