package com.ixnoza.photoanimationstudio.generatinganimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.ixnoza.photoanimationstudio.AppConstants.ImageUpdate;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.bramerel.photoplayer.utility.BitmapRotator;

import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that loads the slides of GenerateAnimationActivity, newest first, on one worker
 * thread, turns each by its stored transform and posts it to the registered activity's
 * mainHandler.
 */
public class AnimationPlayer {

	private static AnimationPlayer instance;

	/**
	 * A stack, so the slide added last loads first.
	 */
	private final Stack<SlideItem> pending = new Stack<SlideItem>();
	private final Lock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();

	private boolean stopped = false;
	private GenerateAnimationActivity activity = null;
	private GenerateAnimationActivity lastActivity = null;

	public Thread workerThread;

	/**
	 * The context argument is unused; register supplies the activity.
	 */
	private AnimationPlayer(Context context) {
		instance = this;
	}

	/**
	 * Only the first call's context reaches the constructor; later calls return the same instance.
	 */
	public static AnimationPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AnimationPlayer(context);
		}
		return instance;
	}

	/**
	 * Results go to this activity until unregister. Slides an earlier activity left waiting are
	 * dropped; the same activity registering again after a pause keeps its own. A new worker
	 * starts unless one is running and was never stopped; a stopped one may still be winding
	 * down, and it ends at its next wait because it was interrupted.
	 */
	public void register(GenerateAnimationActivity activity) {
		// Compared by identity, so a new instance of the same activity class counts as another
		// activity.
		if (activity != lastActivity) {
			lock.lock();
			pending.clear();
			lock.unlock();
		}
		this.activity = activity;
		lastActivity = activity;
		// A thread in state NEW was made but never started, so it is replaced as well.
		if (workerThread == null || stopped
				|| workerThread.getState() == Thread.State.TERMINATED
				|| workerThread.getState() == Thread.State.NEW) {
			stopped = false;
			workerThread = new Thread(new SlideProducer());
			workerThread.start();
		}
	}

	public boolean isRegistered() {
		return activity != null;
	}

	/**
	 * Interrupting wakes the worker out of notEmpty.await(), so it sees the stop and exits.
	 */
	public void unregister() {
		activity = null;
		stopped = true;
		if (workerThread != null) {
			workerThread.interrupt();
		}
	}

	/**
	 * Unregisters and drops the slides still waiting.
	 */
	public void release() {
		unregister();
		lastActivity = null;
		lock.lock();
		pending.clear();
		lock.unlock();
	}

	/**
	 * A slide already waiting moves to the top of the stack, so it loads next.
	 */
	public void addSlide(SlideItem item) {
		lock.lock();
		// Stack.remove drops the first element equal to item, so adding a waiting slide again does
		// not queue it twice.
		pending.remove(item);
		pending.add(item);
		notEmpty.signal();
		lock.unlock();
	}

	/**
	 * Runs on the worker thread. The activity is the context because loadScaledBitmap reads the
	 * screen size from it.
	 */
	private void loadSlide(SlideItem item) {
		// Read once, so the null check and the uses below see the same activity even if unregister
		// runs meanwhile.
		GenerateAnimationActivity target = activity;
		if (target == null) {
			return;
		}
		try {
			Bitmap bitmap = ImageUtils.loadScaledBitmap(target, item.slideName);
			// slideRotation holds the photo's transform code, 0 to 3, as TransformDialog stored it.
			if (bitmap != null) {
				bitmap = new BitmapRotator(target).applyRotation(bitmap, item.slideRotation);
			}
			item.slideSource.setBitmap(bitmap);
			ImageUpdate update = new ImageUpdate();
			update.imageViewRef = item.slideSource.getImageViewRef();
			update.photoSource = item.slideSource;
			update.bitmap = bitmap;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = update;
			target.mainHandler.sendMessage(msg);
		} catch (Exception e) {
			item.slideSource.setBitmap(null);
		}
	}

	private class SlideProducer implements Runnable {

		@Override
		public void run() {
			// stopped is checked only between slides; a slide already taken runs to the end of
			// loadSlide.
			while (!stopped) {
				SlideItem item = null;
				boolean done = false;
				lock.lock();
				// A loop rather than one await, since await can return with the stack still empty.
				while (pending.size() == 0) {
					try {
						notEmpty.await();
					} catch (InterruptedException e) {
						Log.i("photopool/AnimationPlayer", "interruption probably requested by unregister()");
						done = true;
						break;
					}
				}
				if (done) {
					lock.unlock();
					break;
				}
				item = pending.pop();
				// The lock is released before loading, so addSlide does not wait for a decode.
				lock.unlock();
				loadSlide(item);
			}
		}
	}
}
