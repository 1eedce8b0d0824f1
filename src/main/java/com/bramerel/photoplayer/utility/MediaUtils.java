/*
 * Decodes image files at reduced size, computes BitmapFactory sample sizes, reads the shared
 * BitmapCache map and lists audio file paths from the media store. computeSampleSize takes the raw
 * factor from computeInitialSize and rounds it. decodeSampledBitmap measures the file first, then
 * decodes it with that factor.
 */
package com.bramerel.photoplayer.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramerel.easyphotoplayer.play.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaUtils {

	/**
	 * 0 means unset; computeInitialSize replaces it with 128 on first use and uses it as the upper
	 * bound when no minimum side is given.
	 */
	static public int defaultSampleSize = 0;

	static public int maxSampleSteps = 2;

	/**
	 * To load the bitmap with the large size beyond the memory limitation
	 */
	public Bitmap decodeSampledBitmap(String imgPath, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);
			// Example: a 1600x1200 file has 1,920,000 pixels; divided by 40,000 that gives 48,
			// whose square root is about 6.93, so 7, rounded up to 8. The decode then gives
			// 200x150.
			options.inSampleSize = computeSampleSize(options, -1, 200 * 200);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgPath, options);
		} catch (OutOfMemoryError err) {

		}
		// A decode that runs out of memory leaves bitmap null, and null is returned.
		return bitmap;
	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		int initialSize = computeInitialSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small factors round up to a power of two (3 gives 4, 7 gives 8); larger ones round up to
		// a multiple of 8 (18 gives 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeInitialSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		if (MediaUtils.defaultSampleSize == 0) {
			MediaUtils.defaultSampleSize = 128;
		}
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest factor that brings width times height under maxNumOfPixels; 1 when there is no
		// pixel limit.
		int lower_bound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// Largest factor that keeps both sides at least minSideLength; defaultSampleSize when
		// there is no side limit.
		int upper_bound = (minSideLength == -1) ? MediaUtils.defaultSampleSize
				: (int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upper_bound < lower_bound) {
			// return the larger one when there is no overlapping zone.
			return lower_bound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lower_bound;
		} else {
			return upper_bound;
		}
	}

	/**
	 * Synchronized on the class, like clearCache, so these two run one at a time. Returns null
	 * when the path is absent or its reference has been cleared.
	 */
	public synchronized static Bitmap getCachedBitmap(String path) {

		Bitmap bitmap = null;
		if (BitmapCache.cache.containsKey(path)) {
			bitmap = BitmapCache.cache.get(path).get();
		}
		return bitmap;
	}

	public synchronized static void clearCache() {

		// Swaps in an empty map instead of emptying the old one, so anything still holding the old
		// map keeps its entries.
		BitmapCache.cache = new HashMap<>();
	}
	
	public static ArrayList<String> getAudioPaths(Context ctx){
		// The intent only supplies the external audio content URI given to its constructor; it is
		// never started.
		Uri audioUri = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ).getData();
		ArrayList<String> res = new ArrayList<String>();
		String[] proj = {
				MediaStore.Audio.Media.DATA
		};  
		Cursor cursor =ctx.getContentResolver().query(audioUri,proj,null,null,null);  
		// A media store that cannot answer gives a null cursor and no paths.
		if (cursor == null) {
			return res;
		}
		try {
			while(cursor.moveToNext()){
				   String audioPath = cursor.getString(0);
				    File file = new File(audioPath);
				    // Each DATA value is stored as an absolute path.
				    String path = file.getAbsolutePath();
				    res.add(path);
				
			   
				
			}
		} finally {
			cursor.close();
		}
		
		return res;
	
	}
}
