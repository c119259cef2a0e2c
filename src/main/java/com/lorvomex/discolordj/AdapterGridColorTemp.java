package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid of colour swatches. Each entry of colors is a colour value used as a background, and each
 * entry of names is a string resource id.
 */
public class AdapterGridColorTemp extends BaseAdapter {
	private Context context;
	private final int[] names,colors;

	public AdapterGridColorTemp(Context context,int[] string, int[] colorValues) {
		this.context = context;
		names = string;
		colors = colorValues;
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
			
			gridView = inflater.inflate(R.layout.adapter_grid_color_temp, null);
			
		} else {
			gridView = convertView;
		}
		ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
		imageView.setBackgroundColor(colors[position]);
		TextView textView = (TextView)gridView.findViewById(R.id.grid_item_text);
		textView.setText(names[position]);
		return gridView;
	}

	@Override
	public int getCount() {
		// The count follows colors, so names needs at least as many entries.
		return colors.length;
	}
}
