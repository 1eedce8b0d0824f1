package com.ixnoza.photoanimationstudio.playgif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Plays the GIF whose path comes in the "gifpath" extra, fitted to the screen.
 */
public class MainActivity extends Activity {

	private AnimatedImageDrawable animation = null;

	/**
	 * ImageDecoder and AnimatedImageDrawable exist only from API level 28.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);

		String gifPath = getIntent().getStringExtra("gifpath");
		try {
			Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(gifPath)));
			imageView.setImageDrawable(drawable);
			// A GIF of a single frame decodes to a still drawable, which is only shown.
			if (drawable instanceof AnimatedImageDrawable) {
				animation = (AnimatedImageDrawable) drawable;
				animation.start();
			}
		} catch (IOException e) {
			// A file that cannot be read or decoded leaves the view empty; the error is only
			// printed.
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		if (animation != null) {
			// Stopping here ends the frame updates together with the activity.
			animation.stop();
		}
		super.onDestroy();
	}
}
