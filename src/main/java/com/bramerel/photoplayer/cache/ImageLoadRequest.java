/*
 * Describes one image load: the source path, its list position, the bitmap and the target
 * ImageView. When setLoaded is called, it wraps the bitmap, itself and a weak reference to the
 * view in an ImageUpdate. It then posts that update as message 0 to the handler of the activity
 * chosen by type. The context passed in must be that activity class, or the cast throws
 * ClassCastException.
 */
package com.bramerel.photoplayer.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import com.ixnoza.photoanimationstudio.AppConstants.ImageUpdate;
import com.ixnoza.photoanimationstudio.PhotoPlayerMain;
import com.ixnoza.photoanimationstudio.animation.AnimationActivity;
import com.ixnoza.photoanimationstudio.secondpage.SecondPageActivity;
import com.ixnoza.photoanimationstudio.slideshow.SlideshowActivity;

import java.lang.ref.WeakReference;

public class ImageLoadRequest {

	private boolean	loaded	= false;
	public Bitmap bitmap;
	public String path;
	public ImageView imageView;
	public int position;
	private Context context;
	private int type = 0;
	/**
	 * Fixed at construction. setImageView changes only the strong imageView field, so updates
	 * still carry the first view.
	 */
	private final WeakReference<ImageView> imageViewRef;


	public ImageLoadRequest(Context contxt, int position, Bitmap bitmaps, String paths,
			ImageView imageViews) {
		this.context = contxt;
		this.position = position;
		this.bitmap = bitmaps;
		this.path = paths;
		this.imageView = imageViews;
		this.loaded = false;
		imageViewRef = new WeakReference<ImageView>(imageViews);

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Synchronized so concurrent callers set the flag and post in turn; every call posts a
	 * message, whether the flag changes or not.
	 */
	public synchronized void setLoaded(boolean isLoaded) {

		this.loaded = isLoaded;
		sendResult();
	}

	// Posts the result to the handler of the activity selected by type
	private void sendResult(){
		ImageUpdate update = new ImageUpdate();
		update.imageViewRef = imageViewRef;
		update.photoSource = this;
		update.bitmap = bitmap;
		Message msg = new Message();
		msg.what = 0;
		msg.obj = update;
		// Type 0, the default, is PhotoPlayerMain; 1 is SlideshowActivity, 2 is SecondPageActivity
		// and 3 is AnimationActivity. Any other value posts nothing.
		if(type == 0){
			((PhotoPlayerMain)context).uiHandler.sendMessage(msg);
		}else if(type == 1){
			((SlideshowActivity)context).messageHandler.sendMessage(msg);
		}else if(type == 2){
			((SecondPageActivity)context).imageHandler.sendMessage(msg);
		}
		else if(type == 3){
			((AnimationActivity)context).handler.sendMessage(msg);
		}
	}

	public WeakReference<ImageView> getImageViewRef() {
		return imageViewRef;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
