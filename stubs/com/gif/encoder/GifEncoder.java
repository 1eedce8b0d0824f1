// Stand-in for the GIF encoder library (com.gif.encoder.GifEncoder): writes a real animated GIF,
// looping forever, by handing each frame on to the served com.squareup.gifencoder library.
package com.gif.encoder;

import android.graphics.Bitmap;

import com.squareup.gifencoder.Image;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class GifEncoder {

	private int delayMs = 0;
	private OutputStream out;
	private com.squareup.gifencoder.GifEncoder encoder;

	/**
	 * Delay of every following frame, in milliseconds (GIF keeps hundredths of a second).
	 */
	public synchronized void setDelay(int ms) {
		delayMs = ms;
	}

	/**
	 * The served library has no quality setting; its own colour quantizer is used.
	 */
	public synchronized void setQuality(int quality) {
	}

	/**
	 * Opens the file; the GIF's screen size is taken from the first frame.
	 */
	public synchronized boolean start(String path) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(path));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean addFrame(Bitmap bitmap) {
		if (out == null || bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[][] rgb = new int[height][width];
		for (int y = 0; y < height; y++) {
			System.arraycopy(pixels, y * width, rgb[y], 0, width);
		}
		try {
			if (encoder == null) {
				// Loop count 0 plays the animation forever.
				encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
			}
			ImageOptions options = new ImageOptions();
			options.setDelay(delayMs, TimeUnit.MILLISECONDS);
			encoder.addImage(Image.fromRgb(rgb), options);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the GIF trailer and closes the file. A second call finds nothing open and does nothing.
	 */
	public synchronized boolean finish() {
		if (out == null) {
			return false;
		}
		boolean ok = true;
		try {
			if (encoder != null) {
				encoder.finishEncoding();
			}
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		out = null;
		encoder = null;
		return ok;
	}
}
