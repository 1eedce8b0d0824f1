/*
 * Process-wide map from a string key to a softly held bitmap.
 */
package com.bramerel.easyphotoplayer.play;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    public static Map<String, SoftReference<Bitmap>> cache = new HashMap<>();
}
