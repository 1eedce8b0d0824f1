/*
 * Walks the photo-choosing screens under Robolectric with native graphics, using real JPEGs
 * written to the emptied card. Each screen is reached by reading the intent the previous one
 * started and building the next activity from it, in the order a device uses. Scans and thumbnail
 * workers run off the main thread, so checks go through Host.waitFor, which sleeps and drains the
 * main looper between tries. columns waits for a horizontal list to reach a column count, and
 * assertThumbnail waits for a decoded bitmap and compares its corner pixel with the colour that
 * was written.
 */
package com.ixnoza.photoanimationstudio;

import static com.ixnoza.photoanimationstudio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.easyphotoplayer.stylesetting.Setting;
import com.bramerel.newpackage.ThumbnailPool;
import com.ixnoza.photoanimationstudio.secondpage.SecondPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Choosing photos as a new user does it: main menu, folder gallery, a folder's photos, the hub.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoosePhotosTest {

	/**
	 * Host.setUp empties /mnt/sdcard and clears the hub flag, so no photo or stored state from
	 * another test is seen.
	 */
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void createNewShowsThePhotoFoldersTwoAColumn() throws Exception {
		// Two photos land in Camera, so its cell must show the count 2 and a red thumbnail from
		// its first photo.
		Host.writePhoto("/mnt/sdcard/DCIM/Camera/a.jpg", 64, 48, Color.RED);
		Host.writePhoto("/mnt/sdcard/DCIM/Camera/b.jpg", 64, 48, Color.BLUE);
		Host.writePhoto("/mnt/sdcard/Pictures/c.jpg", 64, 48, Color.GREEN);
		Host.writePhoto("/mnt/sdcard/Trip/d.jpg", 64, 48, Color.BLUE);
		Host.writePhoto("/mnt/sdcard/PhotoAnimationStudio/animation/e.jpg", 64, 48, Color.RED);

		ActivityController<PhotoPlayerMain> gallery = openGallery();
		// The progress dialog is checked before columns waits, while the folder scan is still
		// running.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Three asserted folders at two cells per column (grid_item_0 and grid_item_1) fill column
		// 0 and half of column 1, hence 2 columns.
		ViewGroup columns = columns(gallery.get(), 2);
		assertFolder(columns.getChildAt(0).findViewById(R.id.grid_item_0), "Camera", "2", Color.RED);
		assertFolder(columns.getChildAt(0).findViewById(R.id.grid_item_1), "Pictures", "1", Color.GREEN);
		assertFolder(columns.getChildAt(1).findViewById(R.id.grid_item_0), "Trip", "1", Color.BLUE);
		// By the time the columns are filled, the scan has dismissed its dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Simulates tapping the settings item of the options menu without opening the menu.
		gallery.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_settings, 0);
		assertEquals(Setting.class.getName(), nextClass(gallery.get()));
		// The full teardown lets the next start run as a fresh launch that only has what the first
		// run stored.
		gallery.pause().stop().destroy();

		// The next start shows the stored folders before its own scan ends.
		ActivityController<PhotoPlayerMain> again = Robolectric.buildActivity(PhotoPlayerMain.class).create();
		// There is no waitFor here: the count is read straight after create, so the two cells must
		// come from the first run's stored folders.
		assertEquals(2, ((ViewGroup) ((ViewGroup) again.get().findViewById(R.id.listview)).getChildAt(0)).getChildCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		again.destroy();
	}

	@Test
	public void aScanWithNoPhotosShowsNoFolders() {
		// With an empty card, the scan is waited out through its dialog first, because columns(…,
		// 0) alone would pass before the scan had added anything.
		ActivityController<PhotoPlayerMain> gallery = openGallery();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, columns(gallery.get(), 0).getChildCount());
		gallery.pause().stop().destroy();
	}

	@Test
	public void pausingTheGalleryEndsAPausedThumbnailWorkerAndResumingStartsOne() {
		ActivityController<PhotoPlayerMain> gallery = openGallery();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The gallery's pool is shared with its background worker thread, and its state is watched
		// from here.
		ThumbnailPool pool = gallery.get().thumbnailPool;
		gallery.pause();
		// The worker ends on its own thread, so pausing is awaited rather than checked at once.
		waitFor(() -> !pool.isRunning());
		// Setting paused before resuming makes the new worker park instead of working.
		pool.paused = true;
		gallery.resume();
		// WAITING shows that the worker honours paused and is blocked, not finished.
		waitFor(() -> pool.workerThread.getState() == Thread.State.WAITING);
		gallery.pause();
		// Pausing must also end a worker that is parked in its wait.
		waitFor(() -> !pool.isRunning());
		gallery.resume();
		// Resuming starts a running pool immediately, with no wait needed.
		assertTrue(pool.isRunning());
		gallery.pause().stop().destroy();
	}

	@Test
	public void aFolderShowsItsPhotosAndTapsSelectUpToTheLimit() throws Exception {
		// 26 photos is one more than the 25 that may be selected.
		for (int i = 0; i < 26; i++) {
			Host.writePhoto(String.format("/mnt/sdcard/DCIM/p%02d.jpg", i), 32, 24, Color.RED);
		}
		ActivityController<PhotoPlayerMain> gallery = openGallery();
		// One folder means one column; tapping its only cell asks for the folder's photo screen.
		columns(gallery.get(), 1).getChildAt(0).findViewById(R.id.grid_item_0).performClick();
		// As on a device: the gallery pauses, the folder's screen comes up, then the gallery ends.
		ActivityController<SecondPageActivity> photos = follow(gallery, SecondPageActivity.class);

		// 26 photos at two per column give 13 columns.
		ViewGroup columns = columns(photos.get(), 13);
		for (int i = 0; i < 26; i++) {
			// Photo i sits in column i / 2, slot i % 2: for i = 5 that is column 2, grid_item_1
			// and image1.
			View cell = columns.getChildAt(i / 2).findViewById(i % 2 == 0 ? R.id.grid_item_0 : R.id.grid_item_1);
			assertThumbnail(cell.findViewById(i % 2 == 0 ? R.id.image0 : R.id.image1), Color.RED);
			cell.performClick();
		}
		// Only the 26th tap is refused, so exactly one toast is shown.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("You can select at most 25", ShadowToast.getTextOfLatestToast());

		// Back on the photo screen ends it and asks for the hub with the selection.
		photos.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ActivityController<PAMainActivity> hub = follow(photos, PAMainActivity.class);
		ViewGroup selected = hub.get().findViewById(R.id.pamain_photos);
		assertEquals(25, selected.getChildCount());
		for (int i = 0; i < 25; i++) {
			ViewGroup cell = (ViewGroup) selected.getChildAt(i);
			// Cells keep tap order, p00 to p24, each tagged with its ImageItem; p25 was refused
			// and is absent.
			assertEquals(String.format("/mnt/sdcard/DCIM/p%02d.jpg", i), ((ImageItem) cell.getTag()).getPath());
			assertThumbnail((ImageView) cell.getChildAt(0), Color.RED);
		}
		hub.pause().stop().destroy();
	}

	@Test
	public void theHubsThumbnailLoaderStoppedAndStartedAtOnceStillLoads() throws Exception {
		PAMainActivity hub = Robolectric.buildActivity(PAMainActivity.class).setup().get();
		// The loader is a shared instance, and stopping and restarting it back to back must still
		// leave a working worker.
		ThumbnailLoader loader = ThumbnailLoader.getInstance(hub);
		loader.stop();
		loader.start(hub);
		ImageView image = new ImageView(hub);
		// writePhoto returns the File, whose path the queued PhotoItem loads into the image view.
		loader.enqueue(new PhotoItem(image, hub, Host.writePhoto("/mnt/sdcard/DCIM/a.jpg", 64, 48, Color.GREEN).getPath()));
		assertThumbnail(image, Color.GREEN);
	}

	@Test
	public void backInTheGalleryOpensTheHub() {
		ActivityController<PhotoPlayerMain> gallery = openGallery();
		gallery.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back finishes the gallery, and follow then checks that the hub is what it started.
		assertTrue(gallery.get().isFinishing());
		follow(gallery, PAMainActivity.class).pause().stop().destroy();
	}

	/** Opens the main menu, taps "Create new" and starts the screen it asks for. */
	private ActivityController<PhotoPlayerMain> openGallery() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.mainmenu_to_createnew).performClick();
		// The gallery is built from the intent the menu started, so it sees the same extras a
		// device would pass.
		return Robolectric.buildActivity(PhotoPlayerMain.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** Starts the screen that from asked for, in a device's order: from pauses first and ends last. */
	private <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// A wrong target screen fails here, before any lifecycle step runs.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The sequence matches a device: the old screen pauses, the new one is set up, then the
		// old one stops and is destroyed.
		from.pause();
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		from.stop().destroy();
		return next;
	}

	private static String nextClass(Activity activity) {
		// Reading the next started intent also takes it off the shadow's queue.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The columns of the screen's horizontal list, once it shows count of them. */
	private static ViewGroup columns(Activity activity, int count) {
		// The screen's list view holds one container whose children are the columns.
		ViewGroup columns = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.listview)).getChildAt(0);
		// Returns once the count is exactly the expected one; it fails after Host.waitFor's five
		// seconds otherwise.
		waitFor(() -> columns.getChildCount() == count);
		return columns;
	}

	private static void assertFolder(View cell, String name, String count, int color) {
		assertEquals(name, ((TextView) cell.findViewById(R.id.name)).getText().toString());
		assertEquals(count, ((TextView) cell.findViewById(R.id.picturecount)).getText().toString());
		// The folder's thumbnail is the cell's first child.
		assertThumbnail((ImageView) ((ViewGroup) cell).getChildAt(0), color);
	}

	/** The view shows a decoded photo of about that colour (JPEG shifts it a little). */
	private static void assertThumbnail(ImageView image, int color) {
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		// The sum of the channel differences must stay under 30: pure red 255,0,0 decoded as
		// 252,2,1 gives 3 + 2 + 1 = 6.
		assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
				+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 30);
	}
}
