/*
 * Static helpers for image loading and small app chores. Two methods decode a file into a bitmap
 * using a sample size derived from the screen size; they return null on I/O failure or
 * out-of-memory. The rest convert dp to pixels, strip a file name's extension, format millisecond
 * durations as clock text, start share intents for text or a GIF file, and check external storage
 * mount state and free bytes. hasFreeSpace combines the mount check with getAvailableStorageBytes;
 * no other method here shares state.
 */
package com.ixnoza.photoanimationstudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ImageUtils {

	public static int STATE_IDLE = 0;
	public static int STATE_ACTIVE = 1;

	/**
	 * Decodes the file twice. The first pass reads bounds only, to learn the image size. The
	 * second decodes pixels with an inSampleSize equal to the larger of the width and height
	 * screen ratios, floored at 1. Needs an Activity context, because it casts to read display
	 * metrics. Returns null if the file cannot be opened or decoding runs out of memory.
	 */
	public static Bitmap loadScaledBitmap(Context context, String path) {
		Bitmap result = null;
		// Load the dimensions of the screen
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// Decode image size to find the dimension of the image
		File imgFile = new File(path);
		try {
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(imgFile);
			BitmapFactory.decodeStream(fis, null, boundsOptions);
			fis.close();

			// Decode the file and load it into a scaled bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Integer division truncates: a 4000x3000 image on a 1080x1920 screen gives ratios 3
			// and 1, so scale is 3. An image smaller than the screen gives 0, which is raised to 1
			// below.
			int widthRatio = boundsOptions.outWidth / screenWidth;
			int scaledWidth = widthRatio > 1 ? widthRatio : 1;
			int heightRatio = boundsOptions.outHeight / screenHeight;
			int scaledHeight = heightRatio > 1 ? heightRatio : 1;
			int scale = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;

			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;

			fis = new FileInputStream(imgFile);
			try {
				// An OutOfMemoryError is swallowed here, leaving result null while the stream is
				// still closed afterwards.
				result = BitmapFactory.decodeStream(fis, null, options);
			} catch (OutOfMemoryError e) {

			}
			fis.close();
		} catch (IOException e) {

		}

		return result;
	}
	
	/**
	 * Same two-pass decode as loadScaledBitmap, but the screen-derived sample size is multiplied
	 * by newScale. With the 4000x3000 example and newScale 2, inSampleSize becomes 6.
	 */
	public static Bitmap loadScaledBitmapWithScale(Context context, String path, int newScale) {
		Bitmap result = null;
		// Load the dimensions of the screen
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// Decode image size to find the dimension of the image
		File imgFile = new File(path);
		try {
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(imgFile);
			BitmapFactory.decodeStream(fis, null, boundsOptions);
			fis.close();

			// Decode the file and load it into a scaled bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();

			int widthRatio = boundsOptions.outWidth / screenWidth;
			int scaledWidth = widthRatio > 1 ? widthRatio : 1;
			int heightRatio = boundsOptions.outHeight / screenHeight;
			int scaledHeight = heightRatio > 1 ? heightRatio : 1;
			int scale = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;

			// A newScale of 0 gives inSampleSize 0, which BitmapFactory treats like 1, meaning no
			// subsampling.
			options.inSampleSize = scale * newScale;
			options.inJustDecodeBounds = false;

			fis = new FileInputStream(imgFile);
			try {
				result = BitmapFactory.decodeStream(fis, null, options);
			} catch (OutOfMemoryError e) {

			}
			fis.close();
		} catch (IOException e) {

		}

		return result;
	}

	/**
	 * Converts density-independent pixels to the nearest whole pixel using the context's display
	 * density; at density 3.0, 48 dp becomes 144.
	 */
	public static int dpToPx(int dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Returns the text after the last separator and before the last dot, so /a/b/clip.gif gives
	 * clip. Null input returns null. A name without a dot makes substring throw, so the unchanged
	 * input path is returned.
	 */
	public static String getFileNameWithoutExtension(String sourcePath) {
		String result = sourcePath;

		try {
			if (sourcePath != null) {
				String name = sourcePath.substring(sourcePath
						.lastIndexOf(File.separator) + 1);
				result = name.substring(0, name.lastIndexOf("."));
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Formats milliseconds as m:ss, or as h:mm:ss once an hour is reached, with a leading minus
	 * for negative input. For example, 3723000 gives 1:02:03, 65000 gives 1:05, and 0 gives an
	 * empty string. Sub-second remainders are dropped.
	 */
	public static String formatDuration(long duration) {
		if (duration == 0)
			return "";

		int sec = 0;
		int min = 0;
		int hour = 0;
		boolean isNegative = false;
		long tDuration = Math.abs(duration);
		if (duration < 0)
			isNegative = true;
		sec = (int) ((tDuration / 1000) % 60);
		min = (int) (((tDuration / 1000) / 60) % 60);
		hour = (int) (((tDuration / 1000) / 60) / 60);

		// Locale.US keeps the two-digit padding in ASCII digits whatever the device locale.
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		formatter.applyPattern("00");
		if (hour > 0) {
			return new StringBuilder().append(isNegative ? "-" : "")
					.append(hour).append(":").append(formatter.format(min))
					.append(":").append(formatter.format(sec)).toString();
		} else {
			return new StringBuilder().append(isNegative ? "-" : "")
					.append(min).append(":").append(formatter.format(sec))
					.toString();
		}

	}

	/**
	 * Opens the system chooser for a plain-text send, titled with the setting_share string.
	 */
	public static void shareText(Context mContext, String text) {
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		sharingIntent.setType("text/plain");
		mContext.startActivity(Intent.createChooser(sharingIntent,
				mContext.getString(R.string.setting_share)));
	}
	
	public static void shareGif(Context mContext, String picturePath){
		try {
		Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);		
		picMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		picMessageIntent.setType("application/*");
			
			File gifFile = new File(picturePath);				
			picMessageIntent.setType("image/gif");
			picMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gifFile));
			
		mContext.startActivity(picMessageIntent);
		}
		catch (Exception e) {
			
		}
	}


	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
	 * unavailable.
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}	
	
	//check free disk size
	public static boolean hasFreeSpace(long fileMinSize){
		// Free space must strictly exceed fileMinSize; an unmounted card returns false without
		// querying StatFs.
		if (isExternalStorageMounted()) {
			long availableStorage = getAvailableStorageBytes();

			if (availableStorage > fileMinSize) {
				//storage is available
				return true;
			} else {
				//not enough storage available
				return false;
			}
		} else {
			//SD not available
			return false;
		}
	}

	/**
	 * Multiplies available blocks by block size on the external storage root. Both values are held
	 * as long before multiplying, so a large card does not overflow int.
	 */
	public static long getAvailableStorageBytes() {
		File path = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		return availableBlocks * blockSize;
	}

	/**
	 * Compares the app_name string resource with a fixed literal; a lookup failure leaves the
	 * result false.
	 */
	public static boolean isAppNameMatch(Context context){
		boolean match = false;
		try {
			match = context.getString(R.string.app_name).equals("好看");
			return match;
		} catch (Exception e) {
			
		}
		return match;
	}

}
