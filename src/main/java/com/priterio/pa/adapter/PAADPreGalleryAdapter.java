/*
 * Supplies a Gallery with one image cell per drawable in mThumbIds, so the gallery shows exactly
 * as many cells as the array holds. Each cell is inflated from a layout and given a drawable, a
 * stretch-to-fill scale type and a fixed 150 by 150 pixel size.
 */
package com.priterio.pa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.priterio.pa.R;

public class PAADPreGalleryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Public and mutable; getCount reads this array's length on each call, so the cell count
     * follows whatever array is stored here.
     */
    public Integer[] mThumbIds = { R.drawable.coca, R.drawable.mcdonald,
            R.drawable.burgerk,R.drawable.dunkin ,R.drawable.gnote,R.drawable.kfc};

    public PAADPreGalleryAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the drawable id at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;

        if (retval == null) {
            retval = mInflater.inflate(R.layout.pa_ad_image_item, null);
            ImageView imageView = (ImageView) retval.findViewById(R.id.ad_image_item);
            imageView.setImageResource(mThumbIds[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The 10-pixel padding on each side falls inside these 150 by 150 pixel bounds, and
            // FIT_XY stretches the drawable to whatever space is left, ignoring its aspect ratio.
            retval.setLayoutParams(new Gallery.LayoutParams(150, 150));

            retval.setPadding(10, 10, 10, 10);
        }

        return retval;
    }
}
