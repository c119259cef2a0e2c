/*
 * Grid adapter that binds, for each position, the image resource id in images and the text at the
 * same index in fre. The count is images.length, so fre needs at least as many entries. getItem
 * returns null and getItemId returns 0, so callers can tell cells apart only by position.
 */
package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterGridFrechanel extends BaseAdapter {
	private Context context;
	private final String[] fre;
	private final int[] images;

	public AdapterGridFrechanel(Context context,String[] string, int[] imageId) {
		this.context = context;
		fre = string;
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
			
			// With a null root, the layout parameters on the layout's root element are not
			// applied.
			gridView = inflater.inflate(R.layout.adapter_grid_channle_fre, null);
			
		} else {
			gridView = convertView;
		}
		ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
		imageView.setImageResource(images[position]);
		TextView textView = (TextView)gridView.findViewById(R.id.grid_item_text);
		textView.setText(fre[position]);
		return gridView;
	}

	@Override
	public int getCount() {
		return images.length;
	}
}
