/*
 * Runs GATT operations one at a time: sensors supply ServiceActions, which are queued, and execute
 * runs them in order until one returns false, meaning it started a request whose answer comes back
 * as a callback. The descriptor-write, characteristic-write, characteristic-read and RSSI
 * callbacks clear that pending action and call execute again, so the queue drains one request at a
 * time. currentAction is the state shared between callers and callbacks, and a disconnect empties
 * the queue.
 */
package com.lorvomex.bluetooth.ble.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.lorvomex.bluetooth.ble.sensor.TiSensor;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class BluetoothGattExecutor extends BluetoothGattCallback {
	private final static String TAG = "BluetoothGattExecutor";
	private final static boolean D = true;
	
	public interface ServiceAction {
		/**
		 * Returns true, so execute treats it as finished at once and moves on without waiting for
		 * any callback.
		 */
		public final static ServiceAction NULL = new ServiceAction() {

			public boolean execute(BluetoothGatt gatt) {
				return true;
			}

		};

		/**
		 * Return true when the action has already completed; return false when it started a
		 * request whose answer arrives through a callback below, which halts the queue until then.
		 */
		public boolean execute(BluetoothGatt gatt);
	}
	
	private final LinkedList<ServiceAction> queue = new LinkedList<ServiceAction>();
	/**
	 * Null means no request is outstanding and execute may start the next action; it is written by
	 * execute and cleared by the callbacks.
	 */
	private volatile ServiceAction currentAction;

	public void update(TiSensor<?> sensor) {
		queue.add(sensor.update());
	}
	
	public void read(TiSensor<?> sensor) {
		queue.add(sensor.get());
	}
	
	/**
	 * The sensor may return several actions; they are appended in the order it gives them.
	 */
	public void enable(TiSensor<?> sensor, boolean value) {
		for(ServiceAction action : sensor.enable(value)){
			queue.add(action);
		}
	}
	
	@SuppressLint("NewApi")
	public void execute(BluetoothGatt gatt) {
		Log.d(TAG, "currentAct1 = " + currentAction);
		Log.d(TAG, "gatt = " + gatt.toString());
		
		// While an action awaits its callback this call does nothing; the callback that answers it
		// calls execute again.
		if (currentAction == null ) {
			boolean isNotEmpty = !queue.isEmpty();
			while (isNotEmpty) {
				final ServiceAction action = queue.pop();
				currentAction = action;
				Log.d(TAG, "currentAct2 = " + currentAction);
				// Example: with queue [A returns true, B returns false, C], A runs and is cleared,
				// B runs and stays current, and C waits for B's callback.
				if (action.execute(gatt)) {
					currentAction = null;
					isNotEmpty = !queue.isEmpty();
				} else {
					// wait for the callback of the pending action
					break;
				}
			}
			Log.d(TAG, "currentAct2 = " + currentAction);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		// Each answer to a request releases the pending action, whichever request it answers. A
		// notification answers none and leaves it pending.
		currentAction = null;
		execute(gatt);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		currentAction = null;
		if (D) Log.w(TAG, "onCharacteristicWrite");
		execute(gatt);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Other state changes, including a new connection, leave the queue untouched and do not
		// start execute.
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// Queued actions and the one awaiting its callback are dropped on disconnect, so a later
			// execute starts from an empty queue.
			queue.clear();
			currentAction = null;
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		currentAction = null;
		if (D) Log.w(TAG, "onCharacteristicRead");
		execute(gatt);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (D) Log.w(TAG, "onCharacteristicChanged");
		// This callback does not clear currentAction, so it only starts work when nothing is
		// pending, such as actions queued while idle.
		execute(gatt);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		currentAction = null;
		if (D) Log.w(TAG, "onReadRemoteRssi");
		execute(gatt);
	}

}
