package com.lorvomex.discolordj;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.howfun.music.PlayList;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.standin.SpeakerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the tests: Bluetooth on, the speaker stand-in in reach, and the bound
 * BleService that Android would create.
 */
class Rig {
	static final String ADDRESS = "00:11:22:AA:BB:CC";

	final DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
	final SpeakerStandIn speaker = new SpeakerStandIn(ADDRESS, "Home Light");

	Rig() {
		// The app's statics outlive a test in Robolectric's sandbox.
		DiscolorDJ.bleService = null;
		DiscolorDJ.gattDiscovered = false;
		ActivityMainmenu1.mSPPControlService = null;
		PlayList.instance.files.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BleService service = Robolectric.buildService(BleService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				service.onBind(null));
	}

	void saveLastAddress(String address) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getLastAddrKey(), address).commit();
	}

	/** The main menu, linked to the speaker by its own reconnect to the last address. */
	ActivityController<ActivityMainmenu1> connectedMenu() {
		saveLastAddress(ADDRESS);
		ActivityController<ActivityMainmenu1> menu = Robolectric.buildActivity(ActivityMainmenu1.class).setup();
		idle();
		speaker.received.clear();
		return menu;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger lifted from bar at progress. */
	static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** The system's word that device has finished bonding. */
	void bonded(BluetoothDevice device) {
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	/** The label that grid's cell at position shows when drawn into the cell of position 0. */
	static CharSequence recycledLabel(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, grid.getAdapter().getView(0, null, grid), grid);
		return ((TextView) cell.findViewById(R.id.grid_item_text)).getText();
	}

	/** A frame: the header, the payload length, the command, the payload. */
	static byte[] frame(int command, int... payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xAA;
		f[1] = 0x55;
		f[2] = (byte) payload.length;
		f[3] = (byte) (command >> 8);
		f[4] = (byte) command;
		for (int i = 0; i < payload.length; i++)
			f[5 + i] = (byte) payload[i];
		return f;
	}

	void assertSent(int command, int... payload) {
		assertArrayEquals(frame(command, payload), speaker.received.get(speaker.received.size() - 1));
	}
}
