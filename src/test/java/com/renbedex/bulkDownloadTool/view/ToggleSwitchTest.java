package com.renbedex.bulkDownloadTool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class ToggleSwitchTest {
	private int switched = 0;

	private void click(ToggleSwitch toggleSwitch) {
		toggleSwitch.dispatchEvent(new MouseEvent(toggleSwitch, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
		toggleSwitch.dispatchEvent(new MouseEvent(toggleSwitch, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
	}

	@Test
	public void aClickFlipsAnEnabledSwitchOnly() {
		ToggleSwitch toggleSwitch = new ToggleSwitch() {
			@Override
			public void customWhenSwitch(ToggleSwitch source) {
				switched++;
			}
		};
		toggleSwitch.setActivated(true);
		assertEquals(0, switched);
		click(toggleSwitch);
		assertFalse(toggleSwitch.isActivated());
		assertEquals(1, switched);

		toggleSwitch.setEnabled(false);
		click(toggleSwitch);
		assertFalse(toggleSwitch.isActivated());
		assertEquals(1, switched);
		toggleSwitch.setEnabled(true);
		click(toggleSwitch);
		assertTrue(toggleSwitch.isActivated());
	}
}
