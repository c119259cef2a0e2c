package com.lorvomex.discolordj;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.howfun.music.control.IMusicService;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;

import java.util.ArrayList;

/**
 * The application: holds the device link that every screen sends through, the screens to close on
 * exit, and the addresses handed between the menu and the device lists.
 */
public class DiscolorDJ extends Application {
	private static final String TAG = "DiscolorDJ";

	/**
	 * Every frame starts with these two bytes, then the payload length, the two command bytes and
	 * the payload.
	 */
	private static final byte HEADER_0 = (byte) 0xAA;
	private static final byte HEADER_1 = (byte) 0x55;

	public static BleService bleService = null;
	public static boolean gattDiscovered = false;
	public static TiUartSensor UartSensor = new TiUartSensor();
	public static IMusicService mService = null;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private String lastConnectAddress = "";
	private String address = "";

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public String getLastAddrKey() {
		return "last_connected_address";
	}

	public String getLastPlayListKey() {
		return "last_play_list";
	}

	public void setLastConnectAddress(String address) {
		lastConnectAddress = address;
	}

	public String getLastConnectAddress() {
		return lastConnectAddress;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * bytes holds the command's high byte, its low byte, then the payload. It goes out as one
	 * frame over BLE from API 18, over SPP below; with no link nothing is sent.
	 */
	public void commandsendBytes(byte[] bytes) {
		byte[] frame = new byte[bytes.length + 3];
		frame[0] = HEADER_0;
		frame[1] = HEADER_1;
		frame[2] = (byte) (bytes.length - 2);
		System.arraycopy(bytes, 0, frame, 3, bytes.length);
		Log.i(TAG, "send: " + BytesUtils.BytesToString(frame));
		if (Build.VERSION.SDK_INT > 17) {
			if (bleService != null && gattDiscovered) {
				UartSensor.setData(frame);
				bleService.updateSensor(UartSensor);
			}
		} else if (ActivityMainmenu1.mSPPControlService != null
				&& ActivityMainmenu1.mSPPControlService.getState() == SPPConnectorService.STATE_CONNECTED) {
			ActivityMainmenu1.mSPPControlService.write(frame);
		}
	}

	/**
	 * True for a whole frame: the header, the command, and all the payload that byte 2 announces.
	 */
	public boolean checkBytes(byte[] bytes) {
		return bytes != null && bytes.length >= 5 && bytes[0] == HEADER_0 && bytes[1] == HEADER_1
				&& bytes.length >= 5 + (bytes[2] & 0xff);
	}
}
