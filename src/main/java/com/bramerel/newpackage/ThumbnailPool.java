/*
 * Loads slide thumbnails in the background. Callers enqueue items onto a stack guarded by lock.
 * One worker, started by start, waits on notEmpty, pops the newest item and passes it to
 * requestLoad, which waits while loadCount is above 15 and then spawns one thread per item. Each
 * load thread reuses a saved thumbnail for source types 0 and 2, otherwise decodes a 200 by 200
 * sample and corrects orientation, saves new thumbnails for those types, and stores the bitmap and
 * loaded flag on the item's source. stop ends the worker; clear empties the queue.
 */
package com.bramerel.newpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.bramerel.photoplayer.utility.BitmapRotator;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.bramerel.photoplayer.utility.MediaUtils;

import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThumbnailPool {

	private static ThumbnailPool instance;
	private Context context;
	private final Stack<SlideItem> pending = new Stack<SlideItem>();
	public Thread workerThread;
	public boolean paused;
	private boolean stopped = false;
	private final Lock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	private int queued;
	static int loadCount = 0;

	
	/**
	 * Returns the shared pool, creating it on the first call.
	 */
	public static ThumbnailPool getInstance(Context context) {
		if (instance == null)
			instance = new ThumbnailPool(context);
		return instance;
	}

	/**
	 * The context argument is unused; start supplies the context.
	 */
	private ThumbnailPool(Context context) {
		instance = this;
	}

	
	public void start(Context context) {
		this.context = context;
		// A new worker is made only when none exists, the old one ended, or it was never started.
		// Repeat calls while it runs add no thread.
		if (workerThread == null
				|| workerThread.getState() == Thread.State.TERMINATED
				|| workerThread.getState() == Thread.State.NEW) {
			stopped = false;
			// Passing 0 resets the load counter rather than adding to it.
			adjustLoadCount(0);
			workerThread = new Thread(new ThumbnailProducer(context
					.getApplicationContext()));
			workerThread.start();
		}
	}

	/**
	 * Waits for the interrupted worker to end, so that a start right after it starts a new one.
	 */
	public void stop() {
		stopped = true;
		if (workerThread != null) {
			workerThread.interrupt();
			try {
				workerThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	
	
	public void clear() {
		lock.lock();
		pending.clear();
		queued = 0;
		lock.unlock();
	}

	public void enqueue(SlideItem media) {
		lock.lock();
		// Re-enqueueing an item moves it to the top so it is popped next; queued ends unchanged
		// for a duplicate.
		if (pending.contains(media)) {
			pending.remove(media);
			queued--;
		}
		pending.add(media);
		queued++;
		// Wakes the worker blocked in notEmpty.await.
		notEmpty.signal();
		lock.unlock();
	}

	/**
	 * True from thread start until the worker ends, including while it waits.
	 */
	public boolean isRunning() {
		return workerThread != null
				&& workerThread.getState() != Thread.State.TERMINATED
				&& workerThread.getState() != Thread.State.NEW;
	}

	public void requestLoad(SlideItem sitem) {
		try {
			// wait while too many loads are running at once
			while (ThumbnailPool.loadCount > 15 && !stopped) {
				// Polls every 200 ms. With loadCount at 16 the worker stays here until a load
				// thread finishes. An interrupt from stop lands in the catch below, and the item
				// is dropped.
				Thread.sleep(200);
			}
			if (!stopped) {
				// Counted before the thread starts; the finally block in the load thread takes it
				// back off.
				adjustLoadCount(1);
				loadThumbnail(sitem);
			}
		} catch (InterruptedException e) {
		}
	}

	public void loadThumbnail(final SlideItem sitem) {
		(new Thread() {
			@Override
			public void run() {
				Bitmap bmp = null;
				boolean saved = false;
				try {
					// Types 0 and 2 use the on-disk thumbnail cache.
					if (sitem.slideSource.getType() == 0
							|| sitem.slideSource.getType() == 2) {
						saved = ImageFileUtil.hasThumbnail(sitem.slideName);
						if (saved) {
							bmp = ImageFileUtil.loadThumbnail(sitem.slideName);
						}
					}
					if (bmp == null) {

						if (bmp == null) {

							MediaUtils m = new MediaUtils();
							bmp = m.decodeSampledBitmap(
									sitem.slideName,
									200,
									200);

						}

						
						
						if (bmp != null)
							bmp = BitmapRotator.correctExifOrientation(bmp,
									sitem.slideName,
									BitmapRotator.autoRotate);

					}

					// save the thumbnail image if not saved before
					if ((sitem.slideSource.getType() == 0 || sitem.slideSource
							.getType() == 2) && bmp != null && !saved) {
						ImageFileUtil.saveThumbnail(bmp, sitem.slideName);
					}
					// The bitmap is stored even when decoding gave null, and loaded is still set
					// to true.
					sitem.slideSource.setBitmap(bmp);
					sitem.slideSource.setLoaded(true);

				} catch (Exception e) {
					// On any exception the bitmap and image view are cleared and the item is
					// marked not loaded.
					sitem.slideSource.setBitmap(null);
					sitem.slideSource.setImageView(null);
					sitem.slideSource.setLoaded(false);
				} finally {

					adjustLoadCount(-1);
				}
			}
		}).start();
	}

	public synchronized void adjustLoadCount(int value) {
		// Negative totals are clamped: count 0 plus -1 stays 0.
		if (value == 0)
			ThumbnailPool.loadCount = 0;
		else {
			ThumbnailPool.loadCount += value;
			if (ThumbnailPool.loadCount < 0)
				ThumbnailPool.loadCount = 0;
		}
	}

	private class ThumbnailProducer implements Runnable {

		private Context appContext;

		public ThumbnailProducer(Context applicationContext) {
			this.appContext = applicationContext;
		}

		@Override
		public void run() {
			while (stopped != true) {
				if (paused) {
					// The flag is cleared at once, so each pause request causes one wait. The
					// worker waits on its own Thread object until notified or interrupted.
					paused = !paused;
					synchronized (workerThread) {
						try {
							workerThread.wait();
						} catch (InterruptedException e) {
							// stop interrupts a paused worker; it ends here.
							e.printStackTrace();
							break;
						}
					}
				}
				SlideItem media = null;
				boolean done = false;
				lock.lock();
				while (pending.size() == 0) {
					try {
						queued = 0;
						// An interrupt from stop ends the loop; the lock is released before
						// leaving.
						notEmpty.await();
					} catch (InterruptedException e) {
						// probably stop() was requested
						Log.i("photopool/FirstThumbnailProducer",
								"interruption probably requested by stop()");
						done = true;
						break;
					}
				}
				if (done) {
					lock.unlock();
					break;
				}
				// The stack is LIFO, so the most recently enqueued item loads first.
				media = pending.pop();
				lock.unlock();
				requestLoad(media);
			}

		}

	}

}
