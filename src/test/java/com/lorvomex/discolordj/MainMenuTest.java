package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.howfun.music.AudioFile;
import com.howfun.music.MusicPlayerTabWidget;
import com.howfun.music.PlayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final Rig rig = new Rig();

	@Test
	public void eachButtonOpensItsScreenAndSendsItsKey() {
		ActivityMainmenu1 menu = rig.connectedMenu().get();
		int[] ids = { R.id.sib_music, R.id.sib_light, R.id.sib_tf, R.id.sib_bt, R.id.sib_equalizer,
				R.id.sib_line, R.id.sib_fm, R.id.sib_SD, R.id.sib_usb };
		Class<?>[] screens = { MusicPlayerTabWidget.class, ActivityLight.class, ActivityTF.class,
				ActivityDiscoverBLE.class, ActivitySound.class, ActivityLine.class, ActivityFM.class,
				ActivityTF.class, ActivityTF.class };
		int[][] keys = { { 258, 3 }, null, { 258, 2 }, null, null, { 258, 6 }, { 258, 5 }, { 2822, 2 },
				{ 2822, 1 } };
		for (int i = 0; i < ids.length; i++) {
			rig.speaker.received.clear();
			menu.findViewById(ids[i]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (keys[i] == null)
				assertTrue(rig.speaker.received.isEmpty());
			else
				rig.assertSent(keys[i][0], keys[i][1]);
		}
	}

	@Test
	public void sourceReplyShowsAndHidesButtons() {
		ActivityMainmenu1 menu = rig.connectedMenu().get();
		rig.speaker.send(Rig.frame(0x8B01, 8, 35));
		Rig.idle();
		assertEquals(View.GONE, menu.findViewById(R.id.sib_tf).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sib_usb).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sib_SD).getVisibility());
		rig.assertSent(2818);

		rig.speaker.send(Rig.frame(0x8B01, 5, 83));
		Rig.idle();
		assertEquals(View.GONE, menu.findViewById(R.id.sib_SD).getVisibility());

		rig.speaker.send(Rig.frame(0x8B01, 1, 1));
		Rig.idle();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sib_tf).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.sib_usb).getVisibility());

		rig.speaker.received.clear();
		rig.speaker.send(Rig.frame(0x8B01, 11, 1));
		Rig.idle();
		assertEquals(View.GONE, menu.findViewById(R.id.sib_fm).getVisibility());
		assertTrue(rig.speaker.received.isEmpty());

		rig.speaker.send(Rig.frame(0x8B02, 0, 0));
		Rig.idle();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sib_fm).getVisibility());

		// The same command without the reply bit is no reply.
		rig.speaker.send(Rig.frame(0x0B01, 11, 1));
		Rig.idle();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sib_fm).getVisibility());
	}

	@Test
	public void playListIsSavedRestoredAndShownByMusic() {
		AudioFile song = new AudioFile();
		song.title = "Song A";
		PlayList.instance.files.add(song);
		rig.connectedMenu().pause().stop().destroy();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(rig.app)
				.getString(rig.app.getLastPlayListKey(), "").contains("Song A"));

		PlayList.instance.files.clear();
		ActivityMainmenu1 menu = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
		assertEquals(1, PlayList.instance.files.size());
		assertEquals("Song A", PlayList.instance.files.get(0).title);
		// A play list that is not empty is not restored again.
		Robolectric.buildActivity(ActivityMainmenu1.class).setup();
		assertEquals(1, PlayList.instance.files.size());

		// The Music button opens the player's screen with that list.
		menu.findViewById(R.id.sib_music).performClick();
		MusicPlayerTabWidget player = Robolectric
				.buildActivity(MusicPlayerTabWidget.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = (ListView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Song A", list.getAdapter().getItem(0));
	}

	@Test
	public void deviceChosenInBleListIsConnected() {
		ActivityController<ActivityMainmenu1> controller = Robolectric.buildActivity(ActivityMainmenu1.class).setup();
		ActivityMainmenu1 menu = controller.get();
		menu.findViewById(R.id.sib_bt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		controller.pause().stop();

		ActivityDiscoverBLE list = Robolectric.buildActivity(ActivityDiscoverBLE.class, pick.intent).setup().get();
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		scan.onLeScan(rig.speaker.device, -40, new byte[0]);
		scan.onLeScan(rig.speaker.device, -40, new byte[0]);
		Rig.idle();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		controller.restart();
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		controller.resume();
		Rig.idle();
		assertTrue(DiscolorDJ.gattDiscovered);
		assertEquals(Rig.ADDRESS, PreferenceManager.getDefaultSharedPreferences(rig.app)
				.getString(rig.app.getLastAddrKey(), ""));
		assertTrue(rig.speaker.notifying());
		assertEquals("Connected to \"Home Light\"", ShadowToast.getTextOfLatestToast());
		rig.assertSent(2817);
		assertEquals("", rig.app.getAddress());

		rig.speaker.send(Rig.frame(0x8B01, 8, 35));
		Rig.idle();
		rig.assertSent(2818);
	}

	@Test
	public void disconnectUnbindsAndResumeReconnects() {
		ActivityController<ActivityMainmenu1> controller = rig.connectedMenu();
		rig.speaker.disconnect();
		Rig.idle();
		assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
		assertFalse(DiscolorDJ.gattDiscovered);
		assertNull(DiscolorDJ.bleService);
		assertEquals(1, shadowOf(rig.app).getUnboundServiceConnections().size());

		controller.pause().resume();
		Rig.idle();
		assertTrue(DiscolorDJ.gattDiscovered);
		rig.assertSent(2817);
	}

	@Test
	public void withNoAddressAScannedHomeLightIsConnected() {
		Robolectric.buildActivity(ActivityMainmenu1.class).setup();
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:DD");
		shadowOf(other).setName("Other");
		scan.onLeScan(other, -40, new byte[0]);
		Rig.idle();
		// On a first run no device is being connected, so one that bonds is left alone.
		rig.bonded(other);
		assertNull(DiscolorDJ.bleService);
		scan.onLeScan(rig.speaker.device, -40, new byte[0]);
		Rig.idle();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		assertTrue(DiscolorDJ.gattDiscovered);
		assertEquals("Connected to \"Home Light\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderMenuPassesUnnamedAndUnrelatedDevicesAndReleasesItsReceiver() {
		BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:EF");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(unnamed));
		ActivityController<ActivityMainmenu> controller = Robolectric.buildActivity(ActivityMainmenu.class).setup();
		rig.bonded(unnamed);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(rig.app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void firstBackPressAsksForASecond() {
		ActivityMainmenu1 menu = rig.connectedMenu().get();
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
	}
}
