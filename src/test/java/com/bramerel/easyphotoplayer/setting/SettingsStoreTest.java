/*
 * Checks, under Robolectric, that SettingsStore reads a key it does not hold as absent and as an
 * empty string, and that putting the same key twice leaves it present with the later value.
 */
package com.bramerel.easyphotoplayer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	@Test
	public void putSettingInsertsOnceThenUpdates() {
		SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(store.hasSetting("storetest"));
		assertEquals("", store.getSetting("storetest"));

		store.putSetting("storetest", "1");
		assertTrue(store.hasSetting("storetest"));
		// The second put must replace the first value, so the read gives 2 and not 1.
		store.putSetting("storetest", "2");
		assertEquals("2", store.getSetting("storetest"));
	}
}
