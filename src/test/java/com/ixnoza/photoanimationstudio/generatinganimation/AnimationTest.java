/*
 * Robolectric tests that drive the app's animation screens on a fixed 360x640 dp hdpi screen, with
 * real native bitmaps. Each test writes photos and settings, launches the activities through their
 * controllers, and passes each started intent on to the next screen. Results are checked through
 * toasts, dialogs, views, and the files written under the animation and frame folders. Background
 * work is awaited with waitFor, which steps the main looper one task at a time. Saved GIFs are
 * checked by reading the screen size from their header and counting their image blocks.
 */
package com.ixnoza.photoanimationstudio.generatinganimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.Host;
import com.ixnoza.photoanimationstudio.MainMenu;
import com.ixnoza.photoanimationstudio.PAMainActivity;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.animation.AnimationActivity;
import com.ixnoza.photoanimationstudio.playgif.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Generating, recording, saving, sharing and playing animations, and the list of saved GIFs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AnimationTest {

	/**
	 * Folder where finished GIFs are written, and where a name is checked for an existing file.
	 */
	private static final String ANIMATIONS = "/mnt/sdcard/PhotoAnimationStudio/animation";
	/**
	 * Folder of recorded frames, named by frame number (0.jpg, 1.jpg, ...); counting its files
	 * gives the number of frames recorded.
	 */
	private static final String FRAMES = "/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo";

	private MainMenu menu;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The generate and save screens size themselves from what the main menu measured.
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	@Test
	public void generateRecordSaveShareAndPlayAnAnimationThenListIt() throws Exception {
		// With no GIF saved yet, the list screen must not open; only a toast is shown.
		menu.findViewById(R.id.mainmenu_to_myanimation).performClick();
		assertEquals(menu.getString(R.string.no_animation), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Three photos, the first turned by 90 degrees; slide transition, 1 s a photo.
		ArrayList<String> paths = select(3, 1, 0, 1);
		// Built directly from the selection stored by select, so the hub sees three photos.
		ActivityController<PAMainActivity> hub = Robolectric.buildActivity(PAMainActivity.class).setup();
		PAMainActivity main = hub.get();
		// A blank name is refused with a toast, and nothing is started.
		name(main, " ");
		assertEquals(main.getString(R.string.pls_input_animation_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		File gif = new File(ANIMATIONS, "clip.gif");
		// A one-byte clip.gif already exists, so naming "clip" asks whether to overwrite it;
		// accepting removes the old file before generating.
		Files.write(gif.toPath(), new byte[] { 1 });
		name(main, "clip");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(gif.exists());

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(paths, intent.getStringArrayListExtra("data"));
		hub.pause().stop().destroy();
		ActivityController<GenerateAnimationActivity> generate =
				Robolectric.buildActivity(GenerateAnimationActivity.class, intent).setup();
		GenerateAnimationActivity activity = generate.get();
		ViewGroup gallery = activity.findViewById(R.id.generate_horizontalview);
		// Photos are 80x40 and the first is turned 90 degrees, so its shown bitmap is 40 wide and
		// 80 high.
		waitFor(() -> shown(gallery, paths.get(0)) != null);
		Bitmap first = shown(gallery, paths.get(0));
		assertEquals(40, first.getWidth());
		assertEquals(80, first.getHeight());

		// The recorder's frames, each 100 ms, are saved once a photo is shown.
		for (int i = 0; i < 5; i++) {
			// Each 100 ms step lets one recorder frame fall due, so five steps should give frames
			// 0.jpg to 4.jpg.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		for (int i = 0; i < 5; i++) {
			assertTrue(new File(FRAMES, i + ".jpg").isFile());
		}
		// The first flip comes after a third of a photo's time, with the stored slide effect.
		waitFor(() -> gallery.getChildAt(0).getAnimation() != null);
		Animation flip = gallery.getChildAt(0).getAnimation();
		assertTrue(((AnimationSet) flip).getAnimations().get(0) instanceof TranslateAnimation);
		assertEquals(670, flip.getDuration());
		// The timer has moved on from zero while recording.
		assertFalse(timer(activity).equals("00.00"));

		View stopShare = activity.findViewById(R.id.gen_stopandshare);
		// The first tap stops recording; the sleep and idle let pending frame writes finish before
		// the files are counted.
		stopShare.performClick();
		Thread.sleep(100);
		idle();
		// Kept to check that the GIF holds exactly the frames recorded.
		int frames = new File(FRAMES).list().length;

		// Save: the size dialog, then the encoder at the chosen width.
		stopShare.performClick();
		AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar seekBar = sizeDialog.findViewById(R.id.seekbar);
		// Slider maximum 480; setting it to 120 is the width checked in the GIF header, the
		// decoded bitmap, and the player.
		assertEquals(480, seekBar.getMax());
		seekBar.setProgress(120);
		click(sizeDialog, DialogInterface.BUTTON_POSITIVE);
		// Paused as if the save screen had been opened on top of it.
		generate.pause();
		ActivityController<SaveAnimationProgressBar> save = Robolectric.buildActivity(
				SaveAnimationProgressBar.class, shadowOf(activity).getNextStartedActivity()).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> save.get().isFinishing());
		assertFalse(progress.isShowing());
		save.pause().stop().destroy();
		byte[] bytes = Files.readAllBytes(gif.toPath());
		// The GIF logical screen width and height are little-endian 16-bit values at bytes 6-7 and
		// 8-9.
		assertEquals(120, (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8);
		assertEquals(67, (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8);
		assertEquals(frames, countFrames(bytes));
		assertEquals(120, BitmapFactory.decodeFile(gif.getPath()).getWidth());

		// Back on the generate screen: the button shares, play shows the GIF.
		generate.resume();
		// After saving, the same button shares the GIF instead.
		stopShare.performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/gif", share.getType());
		assertEquals(gif.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
		View play = activity.findViewById(R.id.gen_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertPlays(shadowOf(activity).getNextStartedActivity(), gif);
		// Back from the player; then the screen is left.
		generate.pause().resume();
		generate.pause().stop().destroy();

		// My animation lists the GIF with its thumbnail and name; a tap plays it.
		menu.findViewById(R.id.mainmenu_to_myanimation).performClick();
		Activity list = Robolectric.buildActivity(AnimationActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// The thumbnail is loaded in the background, so the test waits until the first grid image
		// holds a bitmap.
		waitFor(() -> list.findViewById(R.id.image0) != null
				&& ((ImageView) list.findViewById(R.id.image0)).getDrawable() instanceof BitmapDrawable);
		assertEquals("clip", ((TextView) list.findViewById(R.id.name)).getText().toString());
		list.findViewById(R.id.grid_item_0).performClick();
		assertPlays(shadowOf(list).getNextStartedActivity(), gif);
	}

	@Test
	public void recordingTimeIsCappedByPhotoCountAndSpeed() throws Exception {
		// One photo at 1 s ends the recording on its own after 1 s.
		ActivityController<GenerateAnimationActivity> one = generate(select(1, 1, 0, 0));
		// The static running flag turns false once recording ends by itself.
		waitFor(() -> !GenerateAnimationActivity.isRunning);
		idle();
		// One photo at 1 s, so the stopped timer reads one second and some hundredths.
		assertTrue(timer(one.get()).startsWith("01."));
		one.pause().stop().destroy();
		// Six photos at 3 s would take 18 s, capped at 15; effect 9 takes at least 3 s a photo.
		assertEquals(15, maxSeconds(generate(select(6, 1, 2, 0))));
		assertEquals(3, maxSeconds(generate(select(1, 9, 0, 0))));
	}

	@Test
	public void recordingGoesOnAfterTheScreenIsPausedAndResumed() throws Exception {
		ArrayList<String> paths = select(3, 1, 2, 0);
		ActivityController<GenerateAnimationActivity> generate = generate(paths);
		ViewGroup gallery = generate.get().findViewById(R.id.generate_horizontalview);
		waitFor(() -> shown(gallery, paths.get(0)) != null);
		// Two recorder frames at 100 ms each.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		int frames = new File(FRAMES).list().length;
		// Pausing and resuming must not restart numbering at 0, or new frames would overwrite the
		// old files instead of adding to them.
		generate.pause().resume();
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		// The frames go on from where the pause left them, each under a new number.
		assertEquals(frames + 3, new File(FRAMES).list().length);
		generate.pause().stop().destroy();
	}

	@Test
	public void encodingSkipsMissingFramesAndCancelLeavesNoFile() throws Exception {
		// Frames 0 and 2 exist and frame 1 does not; saving up to frame 2 must still give a
		// two-frame GIF.
		Host.writePhoto(FRAMES + "/0.jpg", 480, 270, 0xFFFF0000);
		Host.writePhoto(FRAMES + "/2.jpg", 480, 270, 0xFF0000FF);
		File gif = new File(ANIMATIONS, "two.gif");
		ActivityController<SaveAnimationProgressBar> save = save(2, gif);
		waitFor(() -> save.get().isFinishing());
		assertEquals(2, countFrames(Files.readAllBytes(gif.toPath())));

		for (int i = 0; i < 20; i++) {
			// Twenty distinct frames, enough that encoding is still running when it is cancelled.
			Host.writePhoto(FRAMES + "/" + i + ".jpg", 480, 270, 0xFF000000 | i * 0x0A0B0C);
		}
		// The flag is static, so it is reset before the second save.
		GenerateAnimationActivity.animationSaved = false;
		File cancelled = new File(ANIMATIONS, "cancelled.gif");
		ActivityController<SaveAnimationProgressBar> cancel = save(19, cancelled);
		// The latest dialog is the cancel prompt; its positive button cancels the save.
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(cancel.get().isFinishing());
		// Gives the encoding thread time to notice the cancel before the activity is torn down.
		Thread.sleep(500);
		cancel.pause().stop().destroy();
		// Fewer than all twenty frames (0 to 19) were encoded, and the partial GIF was removed.
		assertTrue(cancel.get().framesDone < 20);
		assertFalse(cancelled.exists());
	}

	/** Stores a selection of count photos as the photo screens do, then the effect and speed. */
	private ArrayList<String> select(int count, int effect, int speed, int firstRotation) throws Exception {
		// Each photo is 80x40 with its own colour, so the photos can be told apart.
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String path = "/mnt/sdcard/DCIM/photo" + i + ".jpg";
			Host.writePhoto(path, 80, 40, 0xFF000000 | (i * 0x304050));
			paths.add(path);
		}
		// Only photo 0 gets a rotation, and the transition and speed are stored with the
		// selection.
		Host.storeSelection(paths.toArray(new String[0])).edit()
				.putInt(AppConstants.photoRotationKey + 0, firstRotation)
				.putInt(AppConstants.transitionKey, effect)
				.putInt(AppConstants.speedKey, speed)
				.commit();
		return paths;
	}

	private ActivityController<GenerateAnimationActivity> generate(ArrayList<String> paths) {
		// Skips the hub and names the GIF x.gif, which is enough for tests that never save.
		Intent intent = new Intent(menu, GenerateAnimationActivity.class);
		intent.putStringArrayListExtra("data", paths);
		intent.putExtra("animationfilepath", ANIMATIONS + "/x.gif");
		return Robolectric.buildActivity(GenerateAnimationActivity.class, intent).setup();
	}

	private static int maxSeconds(ActivityController<GenerateAnimationActivity> controller) throws Exception {
		// maxSeconds is private, so it is read by reflection; the activity is then torn down so
		// the next call starts clean.
		java.lang.reflect.Field field = GenerateAnimationActivity.class.getDeclaredField("maxSeconds");
		field.setAccessible(true);
		int value = field.getInt(controller.get());
		controller.pause().stop().destroy();
		return value;
	}

	/** The size dialog at full width, as the generate screen opens it, then its encoder. */
	private ActivityController<SaveAnimationProgressBar> save(int lastFrame, File gif) {
		// lastFrame is the highest frame number to encode; the dialog's positive button keeps its
		// default width.
		ImageFileUtil.showSaveAnimationQualityDialog(menu, lastFrame, gif.getPath());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return Robolectric.buildActivity(SaveAnimationProgressBar.class,
				shadowOf(menu).getNextStartedActivity()).setup();
	}

	private static void name(Activity activity, String name) {
		// Taps generate, types the name into the prompt, and confirms it.
		activity.findViewById(R.id.pamain_generate).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.generateanimation_EditText_PROM)).setText(name);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted on the main looper before the caller checks the results.
		idle();
	}

	private static void assertPlays(Intent intent, File gif) {
		// The player is the GIF-playing activity, given the file through the "gifpath" extra.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(gif.getPath(), intent.getStringExtra("gifpath"));
		MainActivity player = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Drawable drawable = ((ImageView) ((ViewGroup) player.findViewById(android.R.id.content))
				.getChildAt(0)).getDrawable();
		// The drawable is only 120 wide if the player decoded the saved GIF.
		assertEquals(120, drawable.getIntrinsicWidth());
	}

	private static String timer(Activity activity) {
		// The seconds and hundredths texts are joined, which reads like "00.00" before recording
		// starts.
		return ((TextView) activity.findViewById(R.id.generate_bottom_duration_second)).getText().toString()
				+ ((TextView) activity.findViewById(R.id.generate_bottom_duration_millsecond)).getText();
	}

	/** The bitmap shown for path in the gallery, once the player has delivered it. */
	private static Bitmap shown(ViewGroup gallery, String path) {
		// Gallery pages are tagged with their photo's path; until a page exists the result is
		// null.
		View page = gallery.findViewWithTag(path);
		if (page == null) {
			return null;
		}
		Drawable drawable = ((ImageView) ((ViewGroup) page).getChildAt(0)).getDrawable();
		// Null until a bitmap drawable is set, so callers can poll with waitFor.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Counts the image descriptors of a GIF by walking its blocks. */
	private static int countFrames(byte[] gif) {
		// Bytes 0-5 are the signature; the 13-byte header and screen descriptor end at index 13.
		assertEquals("GIF89a", new String(gif, 0, 6));
		// If bit 0x80 of the packed byte is set, a global colour table of 3 << (n + 1) bytes
		// follows; for example, n = 7 gives 768 bytes, so i = 781.
		int i = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
		int frames = 0;
		// 0x3B is the trailer; 0x2C starts an image descriptor, and any other byte is taken as an
		// extension introducer.
		while (gif[i] != 0x3B) {
			if (gif[i] == 0x2C) {
				frames++;
				int packed = gif[i + 9];
				// Skips the 10-byte descriptor, any local colour table sized as above, and the
				// one-byte LZW code size.
				i += 10 + ((packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0) + 1;
			} else {
				// Skips the 0x21 introducer and the label byte of an extension.
				i += 2;
			}
			// Data sub-blocks begin with a length byte; a zero length ends the chain, and the
			// following i++ steps past it.
			while (gif[i] != 0) {
				i += (gif[i] & 0xff) + 1;
			}
			i++;
		}
		return frames;
	}

	private static void idle() {
		// Runs every main-looper task that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the background threads work for up to ten seconds, running what falls due on the main
	 * looper one task at a time, until the condition holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock time, because background threads run in real time while the looper clock does
		// not move.
		long end = System.currentTimeMillis() + Duration.ofSeconds(10).toMillis();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// When nothing is due, it sleeps so background threads can post their results;
			// otherwise it runs one task and checks the condition again.
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
	}
}
