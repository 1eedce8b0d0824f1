/*
 * A transparent placeholder drawable that lets an ImageView carry its pending ImageLoadRequest; it
 * keeps only a weak reference, so getRequest returns null once the request is collected.
 */
package com.bramerel.photoplayer.cache;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public class LoadRequestDrawable extends ColorDrawable {

	private WeakReference<ImageLoadRequest> requestRef;

	public LoadRequestDrawable(ImageLoadRequest request) {
		super(Color.TRANSPARENT);
		this.requestRef = new WeakReference<ImageLoadRequest>(request);
	}

	public ImageLoadRequest getRequest() {
		return requestRef.get();
	}
}
