/*
 * Finds the ImageLoadRequest attached to an ImageView through its LoadRequestDrawable, or null for
 * a null view, another drawable or a collected request.
 */
package com.bramerel.photoplayer.cache;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageBitmapHelper {

	public static ImageLoadRequest getRequestFor(ImageView ivImageView) {
		if (ivImageView != null) {
			Drawable drawable = ivImageView.getDrawable();
			if (drawable instanceof LoadRequestDrawable) {
				return ((LoadRequestDrawable) drawable).getRequest();
			}
		}
		return null;
	}
}
