package com.lorvomex.discolordj;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of Bluetooth devices, each once, showing name and address; the flagged device (the last
 * connected one) is shown in bold.
 */
public class BTDevicesAdapter extends BaseAdapter {
	private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final ArrayList<Boolean> flags = new ArrayList<Boolean>();

	public BTDevicesAdapter(Context context) {
		// Rows are inflated in the list's own theme: callers pass the activity's base context,
		// which has none.
	}

	public void addDevice(BluetoothDevice device, boolean flagged) {
		if (devices.contains(device))
			return;
		devices.add(device);
		flags.add(flagged);
		notifyDataSetChanged();
	}

	public BluetoothDevice getDevice(int position) {
		return devices.get(position);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_2, parent, false);
		BluetoothDevice device = devices.get(position);
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(device.getName());
		name.setTypeface(null, flags.get(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
		return convertView;
	}
}
