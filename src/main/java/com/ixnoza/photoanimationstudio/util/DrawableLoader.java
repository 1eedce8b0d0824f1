/*
 * Decodes a drawable resource into a BitmapDrawable. If decoding runs out of memory, it prints the
 * error and returns null instead of throwing.
 */
package com.ixnoza.photoanimationstudio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableLoader {

	public static Drawable loadDrawable(Context context, int id){
		BitmapDrawable result = null;
		try {							
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);			    
			result = new BitmapDrawable(context.getResources(), bitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return result;
	}
}
