/*
 * Shows Bluetooth devices for the user to pick from. If the address handed over in DiscolorDJ's
 * lastConnectAddress is a valid Bluetooth address, it becomes the first, bold row. A BLE scan runs
 * from onCreate until onDestroy, and each result is added on the UI thread, where BTDevicesAdapter
 * skips repeats. Tapping a row finishes the activity with that device's address.
 */
package com.lorvomex.discolordj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvomex.bluetooth.ble.service.BleScanner;

/**
 * Lists BLE devices, the last connected one first and flagged, then each device the scan finds,
 * and returns the tapped device's address under ActivityPairedList.EXTRA_DEVICE_ADDRESS with
 * RESULT_OK.
 */
public class ActivityDiscoverBLE extends ActionBarActivity {

	private BTDevicesAdapter DeviceListAdapter;
	private BleScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paired_list);

		ListView lv = (ListView) findViewById(R.id.lv_list);
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		String address = ((DiscolorDJ) getApplicationContext()).getLastConnectAddress();

		DeviceListAdapter = new BTDevicesAdapter(getBaseContext());
		lv.setAdapter(DeviceListAdapter);
		// checkBluetoothAddress returns false for null or malformed text, so no first row is added
		// then.
		if (BluetoothAdapter.checkBluetoothAddress(address))
			DeviceListAdapter.addDevice(mBtAdapter.getRemoteDevice(address), true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(ActivityPairedList.EXTRA_DEVICE_ADDRESS,
						DeviceListAdapter.getDevice(position).getAddress());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		scanner = new BleScanner(mBtAdapter, new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
				// Scan callbacks can arrive off the UI thread, while the adapter's list and
				// notifyDataSetChanged belong on it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DeviceListAdapter.addDevice(device, false);
					}
				});
			}
		});
		scanner.startScanning();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanner.stopScanning();
		((DiscolorDJ) getApplicationContext()).setLastConnectAddress("");
	}
}
