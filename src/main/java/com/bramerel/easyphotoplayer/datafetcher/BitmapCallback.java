/*
 * Contract for handing a loaded bitmap to the view it belongs to.
 */
package com.bramerel.easyphotoplayer.datafetcher;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapCallback {
    void onBitmapReady(ImageView imageView, Bitmap bitmap);
}
