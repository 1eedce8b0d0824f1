/*
 * Checks MainMenu's start under Robolectric on a card emptied by Host.setUp. It verifies that the
 * five entry buttons are visible, that start makes the hidden slideshow folder, clears a stored
 * selection and fills the ScreenInfo sizes, and that the help and share buttons open a dialog and
 * a chooser.
 */
package com.ixnoza.photoanimationstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.photoplayer.utility.ScreenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * No GraphicsMode is set, because nothing here decodes or draws a photo.
 */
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
		// Start must create the slideshow folder on the card.
		assertTrue(new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow").isDirectory());
	}

	@Test
	public void startResetsTheSelectionAndHelpAndShareWork() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("base64", 0);
		// A one-photo selection is stored first, so clearing it on start can be seen.
		prefs.edit().putInt(AppConstants.selectKey, 1).putString(AppConstants.selectPhotoKey + 0, "/mnt/sdcard/a.jpg").commit();
		// The previews are zeroed so that positive values afterwards can only come from this
		// start.
		ScreenInfo.previewWidth = ScreenInfo.previewHeight = 0;
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals(0, prefs.getInt(AppConstants.selectKey, -1));
		// The photo slot is overwritten with an empty string rather than removed.
		assertEquals("", prefs.getString(AppConstants.selectPhotoKey + 0, null));
		assertTrue(ScreenInfo.screenShortSide > 0 && ScreenInfo.previewWidth > 0 && ScreenInfo.previewHeight > 0);

		menu.findViewById(R.id.help_imageview).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog's content holds one page, whose first child is the help text.
		ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(menu.getString(R.string.help_text), ((TextView) page.getChildAt(0)).getText().toString());

		menu.findViewById(R.id.mainmenu_to_share).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, which carries the store link as
		// its text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.ixnoza.photoanimationstudio",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
