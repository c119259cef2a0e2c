package com.lorvomex.discolordj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LightTest {
	private final Rig rig = new Rig();

	@Before
	public void connect() {
		rig.connectedMenu();
	}

	/** The light screen sends the picked colour from its timer, within 200 ms. */
	private void awaitColour(int r, int g, int b) throws InterruptedException {
		for (int i = 0; i < 40 && rig.speaker.received.isEmpty(); i++)
			Thread.sleep(25);
		rig.assertSent(2050, r, g, b);
		rig.speaker.received.clear();
	}

	@Test
	public void lightSendsPowerBrightnessAndColours() throws InterruptedException {
		ActivityController<ActivityLight> controller = Robolectric.buildActivity(ActivityLight.class).setup();
		ActivityLight light = controller.get();
		CheckBox power = (CheckBox) light.findViewById(R.id.sb_power);
		power.performClick();
		rig.assertSent(2053, 0);
		rig.speaker.received.clear();

		Rig.release((SeekBar) light.findViewById(R.id.sb_lumin), 200);
		assertEquals(2, rig.speaker.received.size());
		rig.assertSent(2053, 1);
		assertArrayEquals(Rig.frame(2049, 200), rig.speaker.received.get(0));
		rig.speaker.received.clear();

		View wheel = light.findViewById(R.id.cpv_v1);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth(),
				wheel.getHeight() / 2f, 0));
		awaitColour(255, 0, 0);

		((GridView) light.findViewById(R.id.gv_lightcontrol)).performItemClick(null, 4, 4);
		awaitColour(0, 0, 255);

		light.findViewById(R.id.btn_profiles).performClick();
		assertEquals(ActivityProfiles.class.getName(),
				shadowOf(light).getNextStartedActivity().getComponent().getClassName());

		// Once the screen is gone, its timer sends nothing more.
		controller.pause().stop().destroy();
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, wheel.getHeight() / 2f, 0));
		Thread.sleep(450);
		assertTrue(rig.speaker.received.isEmpty());
	}

	@Test
	public void profileTapSendsItsNumber() {
		ActivityProfiles profiles = Robolectric.buildActivity(ActivityProfiles.class).setup().get();
		GridView grid = (GridView) profiles.findViewById(R.id.gv_profiles);
		grid.performItemClick(null, 4, 4);
		rig.assertSent(2054, 5);
		assertEquals("Rainbow 2", Rig.recycledLabel(grid, 1).toString());
	}

	@Test
	public void colourTemperatureSendsSlidersAndBothGrids() {
		ActivityColorTemp screen = Robolectric.buildActivity(ActivityColorTemp.class).setup().get();
		Rig.release((SeekBar) screen.findViewById(R.id.sb_warm), 200);
		rig.assertSent(0x0807, 200);
		Rig.release((SeekBar) screen.findViewById(R.id.sb_lumin), 30);
		rig.assertSent(0x0808, 30);
		GridView grid = (GridView) screen.findViewById(R.id.gv_color_temp1);
		grid.performItemClick(null, 2, 2);
		rig.assertSent(0x0809, 3);
		assertEquals("Natural", Rig.recycledLabel(grid, 2).toString());
		((GridView) screen.findViewById(R.id.gv_color_temp2)).performItemClick(null, 1, 1);
		rig.assertSent(0x0809, 5);
	}
}
