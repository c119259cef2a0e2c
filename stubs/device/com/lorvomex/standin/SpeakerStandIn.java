/*
 * Stand-in for the Bluetooth speaker and light, for Robolectric runs (the start example and the
 * tests): the real device can't be had here. It answers the GATT connection of one device address
 * and name, offers the a032 service with its data characteristic, keeps each frame the app writes,
 * and sends the frames it is given to the app as notifications. It computes nothing for the app.
 */
package com.lorvomex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeakerStandIn {
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	/** Each frame the app wrote, oldest first. */
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();

	private final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(TiUartSensor.DATA_UUID,
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG,
			BluetoothGattDescriptor.PERMISSION_WRITE);
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	public SpeakerStandIn(final String address, String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		data.addDescriptor(config);
		final BluetoothGattService service = new BluetoothGattService(TiUartSensor.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(data);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(final BluetoothGatt newGatt) {
				gatt = newGatt;
				app = shadowOf(newGatt).getGattCallback();
				shadowOf(newGatt).setGattCallback(new Link());
				shadowOf(newGatt).addDiscoverableService(service);
				shadowOf(newGatt).allowCharacteristicNotification(data);
				// The device answers a moment later, as a radio would.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						shadowOf(newGatt).notifyConnection(address);
					}
				});
			}
		});
	}

	/** True once the app has switched the data characteristic's notifications on. */
	public boolean notifying() {
		return Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	/** Sends frame to the app as a notification, as the device does with its replies. */
	public void send(byte[] frame) {
		data.setValue(frame);
		app.onCharacteristicChanged(gatt, data, frame);
	}

	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	/** Hands each GATT event to the app, keeping the frames written to the data characteristic. */
	private class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (c == data)
				received.add(c.getValue().clone());
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}
	}
}
