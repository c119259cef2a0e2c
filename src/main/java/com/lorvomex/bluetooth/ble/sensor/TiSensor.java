package com.lorvomex.bluetooth.ble.sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor.ServiceAction;

import java.util.UUID;

/**
 * A GATT service with one data characteristic, as BluetoothGattExecutor queues it: each action
 * returns false when the device's callback is due, true when it is done at once.
 */
@SuppressLint("NewApi")
public abstract class TiSensor<T> {
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private T data;

	public abstract UUID getServiceUUID();

	public abstract UUID getDataUUID();

	/** The bytes that update() writes for data. */
	protected abstract byte[] toBytes(T data);

	public void setData(T data) {
		this.data = data;
	}

	private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt) {
		BluetoothGattService service = gatt.getService(getServiceUUID());
		return service == null ? null : service.getCharacteristic(getDataUUID());
	}

	public ServiceAction update() {
		return new ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = getCharacteristic(gatt);
				if (c == null)
					return true;
				c.setValue(toBytes(data));
				return !gatt.writeCharacteristic(c);
			}
		};
	}

	public ServiceAction get() {
		return new ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = getCharacteristic(gatt);
				return c == null || !gatt.readCharacteristic(c);
			}
		};
	}

	/**
	 * Switches the data characteristic's notifications on or off, on the phone and on the device.
	 */
	public ServiceAction[] enable(final boolean enable) {
		return new ServiceAction[] { new ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = getCharacteristic(gatt);
				if (c != null)
					gatt.setCharacteristicNotification(c, enable);
				return true;
			}
		}, new ServiceAction() {
			@Override
			public boolean execute(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = getCharacteristic(gatt);
				BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
				if (d == null)
					return true;
				d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				return !gatt.writeDescriptor(d);
			}
		} };
	}
}
