package com.ixnoza.photoanimationstudio;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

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
