package com.ixnoza.photoanimationstudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.bramerel.easyphotoplayer.play.MusicPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * The device facts that the start and the tests set up, as a phone would have them: a mounted
 * storage card with free space, the media store, and an empty /mnt/sdcard.
 */
public final class Host {

	public static final File SDCARD = new File("/mnt/sdcard");

	private Host() {
	}

	public static void setUp() {
		// Each test starts as a new app process would, with no hub running.
		PAMainActivity.isRunning = false;
		// The card folder is a real host folder, so each test wipes and recreates it to keep files
		// from leaking between tests.
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 blocks in total, with 1 << 19 (524288) free and available: half the card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// Tests may register their own provider under "media" to replace this one.
		Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media");
		// Every audio file plays for a minute, as the media player would report it.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The native graphics runtime fills its JNI class table on the first decode; two worker
		// threads doing that first decode at once can abort the JVM, so one is done here.
		try {
			BitmapFactory.decodeFile(writePhoto("/tmp/host-warmup.jpg", 1, 1, 0).getPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes a real JPEG photo of one colour (needs GraphicsMode NATIVE). */
	public static File writePhoto(String path, int width, int height, int color) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 shifts colours slightly, which is why assertThumbnail allows a
			// tolerance.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Writes a short silent audio file. */
	public static File writeAudio(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only a 12-byte header is written: the shadowed player takes its length from the
			// media info set in setUp.
			out.write(new byte[] { 'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E' });
		}
		return file;
	}

	/**
	 * Stores the photo selection as SecondPageActivity does: the count, and each path with effect
	 * and transform 0.
	 */
	public static SharedPreferences storeSelection(String... paths) {
		// "base64" is the preferences file the app reads the selection from.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("base64", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit().putInt(AppConstants.selectKey, paths.length);
		for (int i = 0; i < paths.length; i++) {
			editor.putString(AppConstants.selectPhotoKey + i, paths[i])
					.putInt(AppConstants.photoEffectKey + i, 0).putInt(AppConstants.photoRotationKey + i, 0);
		}
		// commit writes synchronously, so an activity built next sees the selection.
		editor.commit();
		return prefs;
	}

	/** A device connects a bound service with its binder; the host is told which one answers. */
	public static MusicPlayerService bindMusicService() {
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		// Without this, bindService on the host connects to no binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class), service.onBind(null));
		return service;
	}

	/** Polls for up to five seconds, running what the main looper has, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// At most 100 rounds of 50 ms, which is five seconds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Runs what worker threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the last round, so a timeout fails with an assertion.
		assertTrue(condition.getAsBoolean());
	}

	public static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
