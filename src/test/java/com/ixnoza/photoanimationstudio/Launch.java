package com.ixnoza.photoanimationstudio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the launcher activity, MainMenu, on the host and writes what it shows to
 * target/mainmenu.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch {

	@Test
	public void start() throws Exception {
		Host.setUp();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		View root = menu.getWindow().getDecorView();
		// The decor view's size comes from the w640dp-h360dp-land qualifiers.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The build.dir system property picks the folder; without it the file goes to target.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("build.dir", "target") + "/mainmenu.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MainMenu is shown; screenshot: target/mainmenu.png");
	}
}
