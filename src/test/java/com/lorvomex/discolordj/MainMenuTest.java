package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final Rig rig = new Rig();

	@Test
	public void reconnectsToLastAddressOnStart() {
		rig.connectedMenu();
		assertTrue(DiscolorDJ.gattDiscovered);
		assertTrue(rig.speaker.notifying());
		assertEquals("Connected to \"Home Light\"", ShadowToast.getTextOfLatestToast());
	}
}
