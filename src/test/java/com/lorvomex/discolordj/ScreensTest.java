/*
 * Drives each screen through Rig against the connected speaker and checks what it sends and how it
 * shows the replies. Each test builds one activity after the reconnect done in connect(), so the
 * speaker's received list holds only frames sent by that screen. A test then works the widgets and
 * compares the newest frame with Rig.frame. Replies reach the app through reply(), which runs the
 * main looper so their handlers finish before the next assertion. Counting received frames before
 * and after a step shows that a step sent nothing.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh Rig, with the
	 * app's statics reset and a new BleService bound.
	 */
	private final Rig rig = new Rig();

	@Before
	public void connect() {
		// connectedMenu clears the speaker's received frames after the reconnect, so indexes and
		// counts in the tests start at the screen's own frames.
		rig.connectedMenu();
	}

	private void reply(int command, int... payload) {
		// send calls the app's GATT callback directly, and idle then runs whatever that callback
		// posted to the main thread.
		rig.speaker.send(Rig.frame(command, payload));
		Rig.idle();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void alarmSendsSwitchesAndTimesAndShowsTheTime() {
		ActivityAlarm alarm = Robolectric.buildActivity(ActivityAlarm.class).setup().get();
		ListView lv = (ListView) alarm.findViewById(R.id.lv_list);
		lv.performItemClick(null, 0, 0);
		// Row 0 is expected to open no dialog, unlike the time rows.
		assertNull(ShadowDialog.getLatestDialog());

		lv.performItemClick(null, 1, 1);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(7, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Picking 7:30 sends 0x0514 with hour and minute as separate bytes, and the row then shows
		// them zero-padded as "07:30".
		rig.assertSent(0x0514, 7, 30);
		assertEquals("07:30", text(lv.getAdapter().getView(1, null, lv), R.id.list_item_text2));

		View row = lv.getAdapter().getView(7, null, lv);
		((SwitchButton) row.findViewById(R.id.power)).setChecked(true);
		rig.assertSent(0x0505);
		// A recycled row shows its own item's switch, and showing it sends nothing.
		int sent = rig.speaker.received.size();
		assertFalse(((SwitchButton) lv.getAdapter().getView(0, row, lv).findViewById(R.id.power)).isChecked());
		assertEquals(View.GONE, lv.getAdapter().getView(1, row, lv).findViewById(R.id.power).getVisibility());
		assertTrue(((SwitchButton) lv.getAdapter().getView(7, row, lv).findViewById(R.id.power)).isChecked());
		assertEquals(sent, rig.speaker.received.size());
	}

	@Test
	public void soundQueriesSendsControlsAndFollowsReplies() {
		ActivitySound sound = Robolectric.buildActivity(ActivitySound.class).setup().get();
		// On create the screen sends four queries, read from bytes 3 and 4 of each frame as a
		// big-endian command: 1044 is 0x0414.
		assertEquals(4, rig.speaker.received.size());
		for (int i = 0; i < 4; i++) {
			byte[] f = rig.speaker.received.get(i);
			assertEquals(new int[] { 1044, 1028, 1043, 1042 }[i], (f[3] & 0xff) << 8 | f[4] & 0xff);
		}
		// release sets the bar and fires onStopTrackingTouch, so volume 20 goes out as 1027 with
		// payload 20.
		Rig.release((SeekBar) sound.findViewById(R.id.sb_vol), 20);
		rig.assertSent(1027, 20);
		((GridView) sound.findViewById(R.id.gv_sound)).performItemClick(null, 0, 0);
		rig.assertSent(1029, 2);

		View band = sound.findViewById(R.id.sb_eq1);
		int sent = rig.speaker.received.size();
		// A tap a quarter of the way down the first band must send exactly one frame, 1036 with
		// 75, and show 75 beside it.
		band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, band.getHeight() / 4f, 0));
		band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, band.getHeight() / 4f, 0));
		assertEquals(sent + 1, rig.speaker.received.size());
		rig.assertSent(1036, 75);
		assertEquals("75", text(sound.getWindow().getDecorView(), R.id.tv_eq1));

		reply(0x8404, 12);
		assertEquals(12, ((SeekBar) sound.findViewById(R.id.sb_vol)).getProgress());
		// Five band values fill the bars in order: the third bar gets 30 and the fifth label shows
		// 50.
		reply(0x8414, 10, 20, 30, 40, 50);
		assertEquals(30, ((SeekBar) sound.findViewById(R.id.sb_eq3)).getProgress());
		assertEquals("50", text(sound.getWindow().getDecorView(), R.id.tv_eq5));
		// Applying replies to the bars must not echo any frame back.
		assertEquals(sent + 1, rig.speaker.received.size());

		// Replies too short for their values change nothing.
		rig.speaker.send(new byte[] { (byte) 0xAA, 0x55, 0, (byte) 0x84 });
		// A volume reply with no payload and an EQ reply with four of its five values leave both
		// bars as they were.
		reply(0x8404);
		reply(0x8414, 1, 2, 3, 4);
		assertEquals(12, ((SeekBar) sound.findViewById(R.id.sb_vol)).getProgress());
		assertEquals(30, ((SeekBar) sound.findViewById(R.id.sb_eq3)).getProgress());
	}

	@Test
	public void fmTunesScansKeepsPresetsAndFollowsReplies() {
		ActivityFM fm = Robolectric.buildActivity(ActivityFM.class).setup().get();
		View screen = fm.getWindow().getDecorView();
		// On create the FM screen sends its query 2817 with no payload.
		rig.assertSent(2817);
		Rig.release((SeekBar) fm.findViewById(R.id.sb_fm), 12);
		// Progress 12 gives 887 tenths of a MHz, 0x03 0x77, shown as 88.7MHz; progress 25 gives
		// 0x0384, 90.0MHz.
		rig.assertSent(2570, 0x03, 0x77);
		assertEquals("88.7MHz", text(screen, R.id.tv_freq));
		int[] ids = { R.id.btn_play, R.id.btn_prev, R.id.btn_up, R.id.btn_dowm, R.id.btn_next };
		int[] commands = { 2567, 2566, 2563, 2564, 2565 };
		// Each button sends its own command with no payload, in the order of ids and commands.
		for (int i = 0; i < ids.length; i++) {
			fm.findViewById(ids[i]).performClick();
			rig.assertSent(commands[i]);
		}

		GridView presets = (GridView) fm.findViewById(R.id.gv_channlefre);
		presets.getOnItemLongClickListener().onItemLongClick(presets, null, 0, 0);
		// A long press on preset 0 stores the current 0x0377 with slot number 1.
		rig.assertSent(2578, 0x03, 0x77, 1);
		presets.performItemClick(null, 0, 0);
		rig.assertSent(2570, 0x03, 0x77);
		int sent = rig.speaker.received.size();
		// Preset 1 holds nothing yet, so tapping it sends nothing.
		presets.performItemClick(null, 1, 1);
		assertEquals(sent, rig.speaker.received.size());

		reply(0x8A0A, 0x03, 0x84);
		assertEquals("90.0MHz", text(screen, R.id.tv_freq));
		assertEquals(25, ((SeekBar) fm.findViewById(R.id.sb_fm)).getProgress());
		// A preset list reply gives progress values: 12 and 25 become 88.7 and 90.0, and preset 1
		// keeps its own label even when drawn into a recycled cell.
		reply(0x8A0D, 12, 25);
		assertEquals("90.0", Rig.recycledLabel(presets, 1).toString());
		presets.performItemClick(null, 1, 1);
		rig.assertSent(2570, 0x03, 0x84);
		// This reply shows its frequency and is answered with 2573.
		reply(0x8A0C, 0x03, 0x77, 0, 5);
		assertEquals("88.7MHz", text(screen, R.id.tv_freq));
		rig.assertSent(2573);
		// This reply hides the preset grid and is answered with 2572.
		reply(0x8B01, 1, 1);
		assertEquals(View.GONE, presets.getVisibility());
		rig.assertSent(2572);

		// Replies too short for their values change nothing.
		sent = rig.speaker.received.size();
		reply(0x8A0A, 0x03);
		reply(0x8A0C, 0x03, 0x84);
		assertEquals("88.7MHz", text(screen, R.id.tv_freq));
		assertEquals(sent, rig.speaker.received.size());
		// A negative length clears the presets and stores none.
		byte[] negative = Arrays.copyOf(Rig.frame(0x8A0D, 12), 133);
		negative[2] = (byte) 0x80;
		rig.speaker.send(negative);
		Rig.idle();
		presets.performItemClick(null, 0, 0);
		assertEquals(sent, rig.speaker.received.size());
	}

	@Test
	public void tfCardListsFilesFromTheRequestChainAndPlaysATappedOne() {
		ActivityTF tf = Robolectric.buildActivity(ActivityTF.class).setup().get();
		// A nonzero status makes the screen ask again with 0x0103; status 0 starts the folder walk
		// at folder 1.
		reply(0x8102, 3);
		rig.assertSent(0x0103);
		reply(0x8102, 0);
		rig.assertSent(0x0203, 0, 0, 0, 1);
		int sent = rig.speaker.received.size();
		// This folder reply brings three frames; the middle one is 0x0204 with 0,1,0,2 and the
		// last asks for folder 2.
		reply(0x8203, 0, 1, 0, 0, 0, 0, 0, 2);
		assertEquals(sent + 3, rig.speaker.received.size());
		assertTrue(Arrays.equals(Rig.frame(0x0204, 0, 1, 0, 2), rig.speaker.received.get(sent + 1)));
		rig.assertSent(0x0203, 0, 0, 0, 2);
		// A card not ready yet is asked again a second later, leaving the screen free meanwhile.
		sent = rig.speaker.received.size();
		reply(0x8103, 3);
		assertEquals(sent, rig.speaker.received.size());
		// The repeat query is posted one second later, so running the main looper for one second
		// releases it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rig.assertSent(0x0103);
		// Once ready, the walk starts again from folder 1.
		reply(0x8103, 0);
		rig.assertSent(0x0203, 0, 0, 0, 1);
		reply(0x8203, 0, 1, 0, 0, 0, 0, 0, 0);
		rig.assertSent(0x0203, 0, 0, 0, 2);

		// The file reply carries 0,1 at bytes 4 and 5, 0,2 at bytes 2 and 3, and an 11-character
		// 8.3 name at bytes 6 to 16.
		int[] file = new int[18];
		file[3] = 2;
		file[5] = 1;
		for (int i = 0; i < 11; i++)
			file[6 + i] = "SONG1   MP3".charAt(i);
		reply(0x8204, file);
		ListView lv = (ListView) tf.findViewById(R.id.lv_tf);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("SONG1   MP3", ((TfFileInfo) lv.getAdapter().getItem(0)).name);
		lv.performItemClick(null, 0, 0);
		// Tapping the listed file sends 0x030d with 0,1,0,2.
		rig.assertSent(0x030d, 0, 1, 0, 2);

		// A length of 4 at byte 17 is followed by 'A',0,'B',0, which the screen reads as the name
		// "AB".
		int[] unicode = Arrays.copyOf(file, 22);
		unicode[17] = 4;
		unicode[18] = 'A';
		unicode[20] = 'B';
		reply(0x8204, unicode);
		assertEquals("AB", ((TfFileInfo) lv.getAdapter().getItem(1)).name);

		// End markers and short names add nothing and ask for nothing.
		sent = rig.speaker.received.size();
		reply(0x8203, 0x7f);
		reply(0x8204, 0x7f);
		// Cut to 19 bytes, the reply claims four name bytes but holds one, so no entry is added.
		reply(0x8204, Arrays.copyOf(unicode, 19));
		assertEquals(sent, rig.speaker.received.size());
		assertEquals(2, lv.getAdapter().getCount());
		// A reply that ends with its 8.3 name has no length byte at 22.
		reply(0x8204, Arrays.copyOf(file, 17));
		assertEquals("SONG1   MP3", ((TfFileInfo) lv.getAdapter().getItem(2)).name);
	}

	@Test
	public void lineInSendsOffAndOn() {
		// The off and on buttons each send one command with no payload, 1031 and 1032.
		ActivityLine line = Robolectric.buildActivity(ActivityLine.class).setup().get();
		line.findViewById(R.id.sib_off).performClick();
		rig.assertSent(1031);
		line.findViewById(R.id.sib_on).performClick();
		rig.assertSent(1032);
	}
}
