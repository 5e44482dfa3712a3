package com.priterio.pa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.priterio.pa.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * The Facebook friends list with a check box on each row. The caller toggles rows; getChecked
 * gives the checked positions in the friends array.
 */
public class PAInviteFacebookCheckListAdapter extends PAInviteFacebookListAdapter {
	private boolean[] mChecked;

	public PAInviteFacebookCheckListAdapter(Context context, int layout, JSONArray friends) {
		super(context, layout, friends);
		mChecked = new boolean[friends.length()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((CheckBox) row.findViewById(R.id.chkbox_invite)).setChecked(mChecked[position]);
		return row;
	}

	public void setAllChecked(boolean checked) {
		Arrays.fill(mChecked, checked);
	}

	/** Toggles the row. */
	public void setChecked(int position) {
		mChecked[position] = !mChecked[position];
	}

	public ArrayList<Integer> getChecked() {
		ArrayList<Integer> checked = new ArrayList<Integer>();
		for (int i = 0; i < mChecked.length; i++) {
			if (mChecked[i]) {
				checked.add(i);
			}
		}
		return checked;
	}
}
