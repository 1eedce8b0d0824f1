/*
 * Covers the slideshow preview, saving a selection under a name, and playing saved slideshows.
 * setUp writes three coloured photos into a Trip folder and one audio file, and binds the music
 * service whose playing state the tests read. select stores a selection with transition, speed and
 * that song in the preferences the hub reads, and preview builds the same intent the hub would.
 * save drives the hub's name dialog and returns the intent it started, while copy and failedCopy
 * run that copy screen until it closes. shown and firstImage tell whether a gallery page already
 * holds a decoded bitmap.
 */
package com.ixnoza.photoanimationstudio;

import static com.ixnoza.photoanimationstudio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.easyphotoplayer.play.FlingGallery2;
import com.bramerel.easyphotoplayer.play.MusicPlayerService;
import com.bramerel.easyphotoplayer.play.PlayFlingActivity;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.bramerel.photoplayer.utility.YeeronDirectoryProgressBar;
import com.ixnoza.photoanimationstudio.slideshow.SlideshowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {

	private static final String DCIM = "/mnt/sdcard/DCIM/Trip/";
	private static final String SONG = "/mnt/sdcard/Music/song.wav";

	/**
	 * The bound service shared with every player started here, so music is checked on it.
	 */
	private MusicPlayerService music;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.writePhoto(DCIM + "a.jpg", 64, 48, Color.RED);
		Host.writePhoto(DCIM + "b.jpg", 64, 48, Color.GREEN);
		Host.writePhoto(DCIM + "c.jpg", 64, 48, Color.BLUE);
		Host.writeAudio(SONG);
		music = Host.bindMusicService();
	}

	@Test
	public void previewPlaysTheSelectionWithItsTransitionSpeedAndMusic() {
		// Transition 2 and speed 0 over all three photos.
		select(2, 0, "a.jpg", "b.jpg", "c.jpg");
		PAMainActivity main = Robolectric.buildActivity(PAMainActivity.class).setup().get();
		main.findViewById(R.id.pamain_preview).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayFlingActivity.class.getName(), preview.getComponent().getClassName());

		ActivityController<PlayFlingActivity> controller = Robolectric.buildActivity(PlayFlingActivity.class, preview).setup();
		PlayFlingActivity play = controller.get();
		assertEquals(2, play.transitionType);
		// Speed 0 gives a 1000 ms flip interval.
		assertEquals(1000, play.flipIntervalMs);
		FlingGallery2 gallery = (FlingGallery2) play.findViewById(R.id.play_horizontalview);
		// With 1000 ms per slide, the gallery advances to position 1 on its own.
		waitFor(() -> gallery.getCurrentPosition() == 1);
		// A stored transition stays fixed; only 0 would have the gallery pick one at random.
		assertEquals(2, play.transitionType);
		// All three pages must hold decoded bitmaps before music and rotation are checked.
		waitFor(() -> shown(gallery.getChildAt(0)) && shown(gallery.getChildAt(1)) && shown(gallery.getChildAt(2)));
		// Two seconds on the main looper give the song time to load and start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(music.isPlaying());

		int position = gallery.getCurrentPosition();
		// Rotating to landscape moves playback to a second gallery view, which must pick up at the
		// same slide.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		FlingGallery2 second = (FlingGallery2) play.findViewById(R.id.play_horizontalview3);
		assertEquals(position, second.getCurrentPosition());
		controller.pause().stop().destroy();
	}

	@Test
	public void previewFlipsOnlyItsShownGalleryAndNothingAfterItCloses() throws Exception {
		// Speed 9: ten seconds a slide, the first flip after 3.3 s.
		select(2, 9, "a.jpg", "b.jpg", "c.jpg");
		ActivityController<PlayFlingActivity> controller = Robolectric.buildActivity(PlayFlingActivity.class, preview()).setup();
		PlayFlingActivity play = controller.get();
		FlingGallery2 gallery = (FlingGallery2) play.findViewById(R.id.play_horizontalview);

		// The rotation comes well before the first flip is due.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		FlingGallery2 second = (FlingGallery2) play.findViewById(R.id.play_horizontalview3);
		// Real time passes and posted work runs; the portrait gallery, now hidden, must not have
		// flipped.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gallery.getCurrentPosition());
		// After the player is destroyed, the landscape gallery must not flip either.
		controller.pause().stop().destroy();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, second.getCurrentPosition());
	}

	@Test
	public void previewMusicStartsOnlyWhenItLoadsAndEndsWithTheService() throws Exception {
		select(2, 0, "a.jpg");
		// With the song unreadable, the preview must not start playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(SONG), new IOException("unreadable"));
		ActivityController<PlayFlingActivity> controller = Robolectric.buildActivity(PlayFlingActivity.class, preview()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(music.isPlaying());
		controller.pause().stop().destroy();

		String other = "/mnt/sdcard/Music/other.wav";
		Host.writeAudio(other);
		// The stored song now points to a readable file, so the next preview plays.
		prefs().edit().putString(AppConstants.musicItemKey + 0, other).commit();
		controller = Robolectric.buildActivity(PlayFlingActivity.class, preview()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(music.isPlaying());
		// The system ends the service: its player stops with it.
		music.onDestroy();
		assertFalse(music.isPlaying());
		controller.pause().stop().destroy();
	}

	@Test
	public void savedSlideshowIsListedAndPlaysWithItsOwnSettingsAndMusic() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.mainmenu_to_myphotoslideshow).performClick();
		// With no saved slideshow, only a toast is shown and no screen starts.
		assertEquals(menu.getString(R.string.no_slideshow), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		select(3, 4, "a.jpg", "b.jpg");
		PAMainActivity main = Robolectric.buildActivity(PAMainActivity.class).setup().get();
		// A name of only a space is refused with a toast, and nothing is started.
		save(main, " ");
		assertEquals(main.getString(R.string.pls_input_slideshow_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		copy(save(main, "Trip"));
		File folder = new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow/Trip");
		// b.jpg, the second photo, is copied as 2.jpg of the same length.
		assertEquals(new File(DCIM + "b.jpg").length(), new File(folder, "2.jpg").length());
		// The song is copied into music/ with its index prefixed: 0_song.wav.
		assertTrue(new File(folder, "1.jpg").isFile() && new File(folder, "music/0_song.wav").isFile());

		// The same name again asks before replacing; this time the speed is 1.
		prefs().edit().putInt(AppConstants.speedKey, 1).commit();
		// A name already in use starts nothing; a dialog asks instead.
		assertNull(save(main, "Trip"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.fileexist_coverornot), shadowOf(ask).getMessage().toString());
		// Confirming replaces the slideshow and starts the copy.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		copy(shadowOf(main).getNextStartedActivity());
		// After replacing, the folder must hold exactly four entries.
		assertEquals(4, folder.list().length);

		// The player must take the saved settings and music, not the current ones.
		prefs().edit().putInt(AppConstants.transitionKey, 1).putInt(AppConstants.musicCountKey, 0).commit();
		menu.findViewById(R.id.mainmenu_to_myphotoslideshow).performClick();
		SlideshowActivity list = Robolectric.buildActivity(SlideshowActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Waits until the first cell exists and its thumbnail is decoded.
		waitFor(() -> list.findViewById(R.id.grid_item_0) != null
				&& shown(list.findViewById(R.id.image0)));
		View cell = list.findViewById(R.id.grid_item_0);
		assertEquals("Trip", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		// The count is the number of saved photos, here 2.
		assertEquals("2", ((TextView) cell.findViewById(R.id.picturecount)).getText().toString());
		cell.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<PlayFlingActivity> controller = Robolectric.buildActivity(PlayFlingActivity.class, intent).setup();
		PlayFlingActivity play = controller.get();
		assertEquals(3, play.transitionType);
		// 2000 ms matches speed 1, stored before the replacing save, just as speed 0 gave 1000 ms;
		// the current prefs no longer decide it.
		assertEquals(2000, play.flipIntervalMs);
		// The player reads the saved copy, 1.jpg, not the original in DCIM.
		assertEquals(new File(folder, "1.jpg").getPath(), PlayFlingActivity.imagePaths.get(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The saved song plays even though the current music count is 0.
		assertTrue(music.isPlaying());
		controller.pause().stop().destroy();
	}

	@Test
	public void aPhotoOrSongGoneBeforeSavingIsReportedAsNotSaved() throws Exception {
		select(3, 4, "a.jpg", "b.jpg");
		ActivityController<PAMainActivity> controller = Robolectric.buildActivity(PAMainActivity.class).setup();
		// The song is removed after the hub has started, so only the copy finds it missing.
		assertTrue(new File(SONG).delete());
		failedCopy(save(controller.get(), "Song"));
		Host.writeAudio(SONG);
		// The song is restored and a photo removed instead, so each failure is met on its own.
		assertTrue(new File(DCIM + "b.jpg").delete());
		failedCopy(save(controller.get(), "Photo"));
		controller.pause().stop().destroy();
	}

	@Test
	public void viewIntentShowsTheOneImage() {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(DCIM + "c.jpg")), "image/jpeg");
		// The manifest routes a viewed JPEG to PlayFlingActivity.
		ResolveInfo player = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(PlayFlingActivity.class.getName(), player.activityInfo.name);
		ActivityController<PlayFlingActivity> controller = Robolectric.buildActivity(PlayFlingActivity.class, view).setup();
		FlingGallery2 gallery = (FlingGallery2) controller.get().findViewById(R.id.play_horizontalview);
		// A view intent gives a gallery of exactly one page.
		assertEquals(1, gallery.getGalleryCount());
		waitFor(() -> shown(gallery.getChildAt(0)));
		// The page's image carries the photo's path as its tag.
		assertEquals(DCIM + "c.jpg", ((ViewGroup) gallery.getChildAt(0)).getChildAt(0).getTag());
		controller.pause().stop().destroy();
	}

	@Test
	public void scanSkipsSlideshowFoldersWithoutPhotos() throws Exception {
		// Empty has no param.pas; Gone's param.pas names a photo that is no longer there.
		String root = "/mnt/sdcard/PhotoAnimationStudio/.slideshow/";
		new File(root + "Empty").mkdirs();
		for (String name : new String[] { "Gone", "Kept" }) {
			new File(root + name).mkdirs();
			// Kept and Gone get the same parameter file and line, but only Kept gets its photo.
			ImageFileUtil.writeParamFile(RuntimeEnvironment.getApplication(), root + name);
			ImageFileUtil.appendParamLine(root + name, "1,100");
		}
		Host.writePhoto(root + "Kept/1.jpg", 64, 48, Color.RED);
		SlideshowActivity list = Robolectric.buildActivity(SlideshowActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.grid_item_0) != null);
		// Only Kept is listed; Empty and Gone are skipped.
		assertEquals("Kept", ((TextView) list.findViewById(R.id.name)).getText().toString());
		// The second grid slot exists but is empty, so it has no click listener.
		assertFalse(list.findViewById(R.id.grid_item_1).hasOnClickListeners());
	}

	/** Clicks save slideshow, types the name, confirms, and returns the activity that started. */
	private static Intent save(PAMainActivity main, String name) {
		main.findViewById(R.id.pamain_save).performClick();
		// The name is typed into the latest alert dialog, which is the one the save button opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.EditText_PROM)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the save started nothing, as for a refused name or the replace
		// question.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Runs the copy screen the save started until it closes itself. */
	private static void copy(Intent intent) {
		assertEquals(YeeronDirectoryProgressBar.class.getName(), intent.getComponent().getClassName());
		// Creating the copy screen starts the copy and shows a progress dialog.
		YeeronDirectoryProgressBar bar = Robolectric.buildActivity(YeeronDirectoryProgressBar.class, intent).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The copy runs off the main thread, so its finishing is polled for.
		waitFor(bar::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the copy screen the save started until it closes itself with the not-saved notice. */
	private static void failedCopy(Intent intent) {
		// Resetting toasts makes sure the toast read afterwards comes from this copy.
		ShadowToast.reset();
		YeeronDirectoryProgressBar bar = Robolectric.buildActivity(YeeronDirectoryProgressBar.class, intent).setup().get();
		waitFor(bar::isFinishing);
		// The copy screen finishes with the not-saved notice rather than leaving a half copy
		// unmentioned.
		assertEquals(bar.getString(R.string.save_slideshow_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The preview of the stored selection, as PAMainActivity starts it. */
	private static Intent preview() {
		ArrayList<String> paths = new ArrayList<String>();
		// Reads the stored count and paths, so the preview matches what select or the hub stored.
		for (int i = 0; i < prefs().getInt(AppConstants.selectKey, 0); i++) {
			paths.add(prefs().getString(AppConstants.selectPhotoKey + i, null));
		}
		// The paths travel in the "data" string list extra.
		return new Intent(RuntimeEnvironment.getApplication(), PlayFlingActivity.class).putStringArrayListExtra("data", paths);
	}

	private static SharedPreferences prefs() {
		// The same preferences file that Host.storeSelection writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("base64", Context.MODE_PRIVATE);
	}

	/** Stores the selection, transition, speed and music as the selection screens do. */
	private static void select(int transition, int speed, String... names) {
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			paths[i] = DCIM + names[i];
		}
		// storeSelection commits the paths first; this editor then adds the settings on top of
		// them.
		SharedPreferences.Editor editor = Host.storeSelection(paths).edit();
		editor.putInt(AppConstants.transitionKey, transition);
		editor.putInt(AppConstants.speedKey, speed);
		// Exactly one song, stored at index 0.
		editor.putInt(AppConstants.musicCountKey, 1);
		editor.putString(AppConstants.musicItemKey + 0, SONG);
		editor.commit();
	}

	private static boolean shown(View page) {
		// A page may not exist yet, so null counts as not shown.
		ImageView image = page == null ? null : firstImage(page);
		// A drawable that is not a BitmapDrawable, or none at all, means the photo is still
		// loading.
		return image != null && image.getDrawable() instanceof BitmapDrawable;
	}

	private static ImageView firstImage(View view) {
		// A depth-first search in child order that returns the first ImageView found.
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = firstImage(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
