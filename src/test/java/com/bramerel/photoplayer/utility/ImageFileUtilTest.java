/*
 * Checks ImageFileUtil on a slideshow folder: a settings line written from the stored preferences,
 * photo lines appended after it, and removal of a folder with what it holds.
 */
package com.bramerel.photoplayer.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilTest {

	@Test
	public void paramFileIsWrittenAfreshAndParsedBack() {
		Host.setUp();
		Context context = RuntimeEnvironment.getApplication();
		// The asserts below expect transition 9 and speed 0 from these preferences as the first
		// and second numbers of the settings line.
		context.getSharedPreferences("base64", Context.MODE_PRIVATE).edit()
				.putInt(AppConstants.transitionKey, 9).putInt(AppConstants.speedKey, 0).commit();
		String dir = "/mnt/sdcard/PhotoAnimationStudio/.slideshow/Trip";
		new File(dir).mkdirs();
		ImageFileUtil.writeParamFile(context, dir);
		ImageFileUtil.appendParamLine(dir, "1,100");
		// Saving again starts a new file: one settings line, then the photo lines.
		ImageFileUtil.writeParamFile(context, dir);
		ImageFileUtil.appendParamLine(dir, "1,120");
		List<String> lines = ImageFileUtil.readLines(dir + "/param.pas");
		// Two lines, not four, show that the second write dropped the earlier settings line and
		// "1,100".
		assertEquals(2, lines.size());
		assertEquals(9, ImageFileUtil.parseFirstInt(lines.get(0)));
		assertEquals(0, ImageFileUtil.parseSecondInt(lines.get(0)));
		assertEquals("1", ImageFileUtil.parseLeadingField(lines.get(1)));
	}

	@Test
	public void deletingASlideshowFolderRemovesItsEmptyFoldersToo() throws Exception {
		Host.setUp();
		// A slideshow saved without music keeps an empty music folder.
		String dir = "/mnt/sdcard/PhotoAnimationStudio/.slideshow/Trip";
		new File(dir + "/music").mkdirs();
		new File(dir + "/1.jpg").createNewFile();
		// The folder holds a file and an empty subfolder, so both must go before the folder itself
		// can be removed.
		ImageFileUtil.deleteDirectory(new File(dir));
		assertFalse(new File(dir).exists());
	}
}
