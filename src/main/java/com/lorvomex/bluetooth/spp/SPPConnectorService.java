/*
 * Keeps a classic RFCOMM link to one device over the serial port UUID. connect() cancels any
 * running LinkThread, starts a new one and reports STATE_CONNECTING. The thread opens the socket,
 * marks the service connected if it is still the current link, and forwards each chunk read as
 * MESSAGE_READ. When connecting or reading ends, the thread closes its socket and calls lost(),
 * which posts a connect-state message and returns to STATE_LISTEN. Each state change is posted as
 * MESSAGE_STATE_CHANGE with the state in arg1, and state and link are guarded by this object's
 * monitor.
 */
package com.lorvomex.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvomex.discolordj.ActivityMainmenu1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth serial-port link to one device, for platforms below API 18. Connecting and
 * reading run on a thread of their own; the state, the bytes read and a lost link are reported to
 * the handler.
 */
public class SPPConnectorService {
	private static final String TAG = "SPPConnectorService";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 4;

	private final Handler handler;
	private int state = STATE_NONE;
	private LinkThread link;

	public SPPConnectorService(Context context, Handler handler) {
		this.handler = handler;
	}

	private synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/** Drops any link and waits, ready to connect. */
	public synchronized void start() {
		cancelLink();
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device) {
		cancelLink();
		link = new LinkThread(device);
		link.start();
		setState(STATE_CONNECTING);
	}

	public synchronized void stop() {
		cancelLink();
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		LinkThread t;
		// State and link are read under the lock, but the write happens outside it, so a blocking
		// socket write does not hold the monitor that the link thread needs for connected() and
		// lost().
		synchronized (this) {
			if (state != STATE_CONNECTED)
				return;
			t = link;
		}
		t.write(out);
	}

	private void cancelLink() {
		if (link != null) {
			link.cancel();
			link = null;
		}
	}

	private synchronized boolean connected(LinkThread t) {
		// A thread replaced by a later connect() is refused here, skips its read loop and goes on
		// to lost(), which ignores it as well.
		if (link != t)
			return false;
		setState(STATE_CONNECTED);
		return true;
	}

	/** A failed or dropped link, unless it was replaced or stopped meanwhile. */
	private synchronized void lost(LinkThread t) {
		if (link != t)
			return;
		link = null;
		Message msg = handler.obtainMessage(ActivityMainmenu1.MESSAGE_CONNECT_STATE);
		Bundle bundle = new Bundle();
		bundle.putString(ActivityMainmenu1.CONNECT_STATE, "false");
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(STATE_LISTEN);
	}

	private class LinkThread extends Thread {
		private final BluetoothDevice device;
		private volatile BluetoothSocket socket;

		LinkThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
				if (connected(this)) {
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[1024];
					int n;
					while ((n = in.read(buffer)) > 0) {
						// Only the n bytes read are copied, because buffer is reused by the next
						// read; a 7-byte read sends arg1 7 with a 7-byte array.
						handler.obtainMessage(MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "link to " + device.getAddress() + " ended", e);
			}
			cancel();
			lost(this);
		}

		void write(byte[] out) {
			try {
				socket.getOutputStream().write(out);
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}
