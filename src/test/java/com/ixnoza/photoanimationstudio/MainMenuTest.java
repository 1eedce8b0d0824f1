package com.ixnoza.photoanimationstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void startShowsTheMainMenuButtons() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		int[] buttons = { R.id.mainmenu_to_createnew, R.id.mainmenu_to_myanimation,
				R.id.mainmenu_to_myphotoslideshow, R.id.mainmenu_to_share, R.id.help_imageview };
		for (int id : buttons) {
			View button = menu.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.isShown());
		}
		assertTrue(new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow").isDirectory());
	}
}
