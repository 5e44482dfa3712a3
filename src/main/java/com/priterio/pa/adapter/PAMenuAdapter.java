/*
 * Shows menu rows built from PAMenuData, each with a title, a left icon and a right image, all
 * given as resource ids. The adapter has no view holder, so every bind calls findViewById. The
 * menu list is held by reference and changes through addItem and clearItem without a refresh.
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
import com.priterio.pa.data.PAMenuData;

import java.util.ArrayList;

public class PAMenuAdapter extends BaseAdapter{
	private Context context;
	private int layout;
	/**
	 * The three view fields below are shared by the whole adapter. Each getView overwrites them,
	 * so they refer only to the views of the row bound last.
	 */
	ArrayList<PAMenuData> menuDataList;
	TextView tvItemText;
	ImageView ivLeft, ivRight;
	
	public PAMenuAdapter(Context context, int layout, ArrayList<PAMenuData> menuDataList) {
		this.context = context;
		this.menuDataList = menuDataList;
		this.layout = layout;
	}
	
	public void addItem(PAMenuData menuData) {
		menuDataList.add(menuData);
	}
	
	public void clearItem() {
		menuDataList.clear();
	}
	
	@Override
	public int getCount() {
		int nReturn = 0;
		// A null list reports zero rows.
		if(menuDataList != null)
			nReturn = menuDataList.size();
		
		return nReturn;
	}

	@Override
	public Object getItem(int position) {
		return menuDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if(v == null) 
		{
			// The inflater is fetched from the context only when a new row has to be inflated.
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layout, null);
		}
		
		// Bind on every call so recycled rows show the item at this position
		PAMenuData menuData = menuDataList.get(position);
		
		// A null entry leaves the row unbound, so a recycled view keeps its previous title and
		// icons.
		if(menuData != null)
		{
			tvItemText = (TextView)v.findViewById(R.id.menu_title_tv);
			ivLeft = (ImageView)v.findViewById(R.id.menu_icon_iv);
			ivRight = (ImageView)v.findViewById(R.id.menu_arrow_iv);
			
			tvItemText.setText(menuData.getMenuText());
			ivLeft.setImageResource(menuData.getLeftImageId());
			ivRight.setImageResource(menuData.getRightImageId());
		}
		
		return v;
	}
	
	
}
