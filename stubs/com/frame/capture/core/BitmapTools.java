// Stand-in for the frame capture library's bitmap helpers (com.frame.capture.core.BitmapTools):
// draws a view into a new bitmap, and scales a bitmap.
package com.frame.capture.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapTools {

	/**
	 * Draws the view at its current size into a new ARGB bitmap. frameIndex is the recorder's
	 * frame number the caller names its file by; the drawing does not depend on it.
	 */
	public static Bitmap captureView(View view, int frameIndex) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
