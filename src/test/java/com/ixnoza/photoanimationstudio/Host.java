package com.ixnoza.photoanimationstudio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The device facts that the start and the tests set up, as a phone would have them: a mounted
 * storage card with free space, the media store, and an empty /mnt/sdcard.
 */
public final class Host {

	public static final File SDCARD = new File("/mnt/sdcard");

	private Host() {
	}

	public static void setUp() {
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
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
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Writes a short silent audio file. */
	public static File writeAudio(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E' });
		}
		return file;
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
