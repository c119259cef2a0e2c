/*
 * Grid adapter that pairs each image resource id in images with the string resource id at the same
 * index in names. The count is images.length, so names needs at least as many entries. getItem
 * returns null and getItemId returns 0, so cells are identified by position alone.
 */
package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterGridProfiles extends BaseAdapter {
	private Context context;
	private final int[] names,images;

	public AdapterGridProfiles(Context context,int[] string, int[] imageId) {
		this.context = context;
		names = string;
		images = imageId;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public Object getItem(int position) {
		return null;
	}
	/**
	 * A recycled convertView is bound again to this position's content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		
		if (convertView == null) {
			
			gridView = inflater.inflate(R.layout.adapter_grid_profiles, null);
			
		} else {
			gridView = convertView;
		}
		ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
		imageView.setImageResource(images[position]);
		TextView textView = (TextView)gridView.findViewById(R.id.grid_item_text);
		// names holds resource ids, so this uses setText(int), which looks up the string resource.
		textView.setText(names[position]);
		return gridView;
	}

	@Override
	public int getCount() {
		return images.length;
	}
}
