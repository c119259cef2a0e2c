package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of TF card files, showing each file's name.
 */
public class FileInfoAdapter extends BaseAdapter {
	private final ArrayList<TfFileInfo> files = new ArrayList<TfFileInfo>();

	public FileInfoAdapter(Context context) {
		// Rows are inflated in the list's own theme: callers pass the activity's base context,
		// which has none.
	}

	public void addFile(TfFileInfo file) {
		files.add(file);
	}

	public TfFileInfo getFile(int position) {
		return files.get(position);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(files.get(position).name);
		return convertView;
	}
}
