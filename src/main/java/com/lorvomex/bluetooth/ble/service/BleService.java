/*
 * Holds the single GATT connection and turns its callbacks into app-wide broadcasts. Callers bind,
 * take the service from LocalBinder, then call initialize() and then connect(). The executor is
 * passed as the GATT callback, so sensor actions queued through enableSensor or updateSensor run
 * on that connection and their results return through the same object. Connection changes,
 * successful discovery and notified values go out as the ACTION_ broadcasts, with values under
 * EXTRA_DATA; unbinding closes and drops the connection.
 */
package com.lorvomex.bluetooth.ble.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorvomex.bluetooth.ble.sensor.TiSensor;

import java.util.List;

/**
 * Bound service that holds the GATT connection to one device and broadcasts its events.
 */
@SuppressLint("NewApi")
public class BleService extends Service {
	private static final String TAG = "BleService";

	public static final String ACTION_GATT_CONNECTED = "com.lorvomex.bluetooth.ble.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.lorvomex.bluetooth.ble.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.lorvomex.bluetooth.ble.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.lorvomex.bluetooth.ble.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.lorvomex.bluetooth.ble.EXTRA_DATA";

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;

	private final BluetoothGattExecutor executor = new BluetoothGattExecutor() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery is requested only once connected; its outcome arrives in
				// onServicesDiscovered, and the log records whether the request was accepted.
				Log.i(TAG, "discoverServices: " + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery broadcasts nothing, so listeners waiting for
			// ACTION_GATT_SERVICES_DISCOVERED get no event.
			if (status == BluetoothGatt.GATT_SUCCESS)
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
		}
	};

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		return super.onUnbind(intent);
	}

	/**
	 * False when the device has no Bluetooth adapter.
	 */
	public boolean initialize() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null;
	}

	public boolean connect(String address) {
		if (adapter == null || address == null)
			return false;
		// With autoConnect false this is a direct attempt; a non-null result only means it
		// started, and the outcome arrives in the executor's onConnectionStateChange.
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, executor);
		return gatt != null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return gatt.getServices();
	}

	/**
	 * Queues the sensor's enable actions, then runs the queue on the current connection, which
	 * connect() must have set.
	 */
	public void enableSensor(TiSensor<?> sensor, boolean enable) {
		executor.enable(sensor, enable);
		executor.execute(gatt);
	}

	public void updateSensor(TiSensor<?> sensor) {
		executor.update(sensor);
		executor.execute(gatt);
	}
}
