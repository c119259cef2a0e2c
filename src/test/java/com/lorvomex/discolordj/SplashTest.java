/*
 * Checks with Robolectric how the welcome screen reacts to the Bluetooth adapter's state. When
 * Bluetooth is off, the screen asks to enable it, and a refusal shows a toast and closes the
 * screen. When it is on, nothing starts at once, but the main menu opens after a delay and the
 * screen finishes.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void bluetoothOffAsksToEnableAndRefusingCloses() {
		ActivityWelcome splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		// The shadow records the enable request as a started-for-result activity instead of
		// showing a dialog.
		ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());

		// RESULT_CANCELED with no data plays the user refusing the request.
		shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth was not enabled. Leaving.", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void bluetoothOnOpensMainMenuAfterTheDelay() throws InterruptedException {
		// Enabling the adapter before setup makes the screen skip the enable request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityWelcome splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		// Peeking leaves the queue untouched, showing that nothing started right away.
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		Intent next = null;
		// Polls at most 50 times, 100 ms apart, so the test fails if the menu takes about 5
		// seconds or longer.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(ActivityMainmenu1.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
