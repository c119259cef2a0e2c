/*
 * Grid adapter that shows one image per position, taken from images by index. getView never sets
 * any text, and the count is images.length. getItem returns null and getItemId returns 0 for every
 * cell, so a click listener can identify the chosen cell only by its position.
 */
package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class AdapterGridMainMenu extends BaseAdapter {
	private Context context;
	private final String[] names;
	private final int[] images;

	public AdapterGridMainMenu(Context context,String[] string, int[] imageId) {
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
			
			gridView = inflater.inflate(R.layout.adapter_grid_mainmenu, null);

		} else {
			gridView = convertView;
		}
		ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
		// Only the image is bound; the layout's other views keep whatever the inflated or recycled
		// view already held.
		imageView.setImageResource(images[position]);
		
		return gridView;
	}

	@Override
	public int getCount() {
		return images.length;
	}
}
