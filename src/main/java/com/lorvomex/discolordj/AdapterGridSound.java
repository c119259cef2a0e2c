/*
 * Feeds a grid exactly five cells, whose item and id are both the position, each labelled one
 * higher than it.
 */
package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The sound screen's five cells, numbered 1 to 5.
 */
public class AdapterGridSound extends BaseAdapter {
	private final LayoutInflater inflater;

	public AdapterGridSound(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; simple_list_item_1's root is a TextView, which makes
		// the cast below hold. Position 0 shows 1, position 4 shows 5.
		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(String.valueOf(position + 1));
		return convertView;
	}
}
