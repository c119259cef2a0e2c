package com.lorvomex.bluetooth.ble.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

/**
 * Runs a BLE scan that reports each advertisement to the given callback.
 */
@SuppressLint("NewApi")
public class BleScanner {
	private final BluetoothAdapter adapter;
	private final BluetoothAdapter.LeScanCallback callback;

	public BleScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
		this.adapter = adapter;
		this.callback = callback;
	}

	public void startScanning() {
		adapter.startLeScan(callback);
	}

	public void stopScanning() {
		adapter.stopLeScan(callback);
	}
}
