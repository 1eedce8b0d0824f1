/*
 * App-wide static map from string keys to softly referenced bitmaps, which the collector may
 * clear.
 */
package com.ixnoza.photoanimationstudio;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {

	public static Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

}
