/*
 * Supplies six fixed colour swatches to a grid, red through magenta, with the position as item id.
 * Each cell paints the image view of the main menu's grid item layout.
 */
package com.lorvomex.discolordj;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The light screen's preset swatches, in the order ActivityLight maps the positions.
 */
public class AdapterGridLightControl extends BaseAdapter {
	private static final int[] COLORS = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA };
	private final LayoutInflater inflater;

	public AdapterGridLightControl(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return COLORS.length;
	}

	@Override
	public Object getItem(int position) {
		return COLORS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.adapter_grid_mainmenu, parent, false);
		// The colour is set on every call, so a recycled cell never keeps the swatch of its
		// previous position.
		convertView.findViewById(R.id.grid_item_image).setBackgroundColor(COLORS[position]);
		return convertView;
	}
}
