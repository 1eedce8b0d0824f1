package com.ixnoza.photoanimationstudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.bramerel.photoplayer.utility.MediaUtils;
import com.bramerel.photoplayer.utility.ScreenInfo;

import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that feeds PhotoItems from a LIFO stack to a worker thread, which hands each one to
 * its own loader thread.
 */
public class ThumbnailLoader {
	public boolean paused;	
	
	/**
	 * A Stack, so pop() takes the most recently enqueued item first; all access goes through lock.
	 */
	private final Stack<PhotoItem> queue = new Stack<PhotoItem>();
	private boolean stopped = false;	
	private final Lock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	public Thread workerThread;
	private int queuedCount;
	private static ThumbnailLoader instance;
	private Context context;
	
	/**
	 * The context argument is ignored; start supplies the context used for loading.
	 */
	private ThumbnailLoader(Context context){
		instance = this;
	}
	public static ThumbnailLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ThumbnailLoader(context);
		}
		return instance;
	}
	
	/**
	 * Starts the worker thread if it is not already running.
	 */
	public void start(Context context) {
		this.context = context;
		// A NEW or TERMINATED thread cannot be restarted, so a fresh worker is built; a running
		// one is left alone.
		if(workerThread==null||workerThread.getState()==Thread.State.TERMINATED||workerThread.getState()==Thread.State.NEW) {
			stopped = false;
			// Resets the active-load counter so a restart does not inherit counts from loads of an
			// earlier run.
			adjustActiveCount(0);
			workerThread = new Thread(new ThumbnailProducer(context.getApplicationContext()));
			workerThread.start();
		}
	}
	
	/**
	 * Interrupting wakes the worker out of notEmpty.await(), so it sees the stop and exits; it is
	 * waited for, so that a start right after it starts a new one.
	 */
	public void stop(){
		stopped = true;
		if(workerThread!=null){
			workerThread.interrupt();
			try {
				workerThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * empty the queue.
	 */
	public void clear() {
		lock.lock();
		queue.clear();
		// queuedCount only mirrors the stack size; it must be reset together with the stack.
		queuedCount = 0;
		lock.unlock();
	}

	/**
	 * <p>Add a thumbnail reference to the queue. If the reference already exists in the
	 * queue, then it must be removed from the queue and then added again so that
	 * {@link ThumbnailProducer#run() run()} uses the <em>most recently added</em> item in the queue to create the
	 * next thumbnail.</p>
	 * The <code>notEmpty</code> condition is used to notify waiting threads.
	 * @param item a reference to a thumbnail item.
	 */
	public void enqueue(PhotoItem item) {
		lock.lock();
		// Removing an existing entry before re-adding keeps one copy per item and moves it to the
		// top.
		if (queue.contains(item)) {
			queue.remove(item);
			--queuedCount;
		}
		queue.add(item);
		queuedCount++;
		notEmpty.signal();
		lock.unlock();
	}
	
	/**
	 * Running means started and not yet finished; a constructed but unstarted thread counts as not
	 * running.
	 */
	public boolean isRunning(){
		return workerThread!=null&&workerThread.getState()!=Thread.State.TERMINATED&&workerThread.getState()!=Thread.State.NEW;
	}

	/**
	 * This nested class is the consumer for the queue of thumbnail items.  It runs in a
	 * loop until stopped, waiting for items to arrive in the queue and submitting them for
	 * thumbnail generation.
	 *
	 */
	private class ThumbnailProducer implements Runnable {
		private Context appContext;

		public ThumbnailProducer(Context context) {
			appContext = context;
		}

		@Override
		public void run() {
			while (!stopped) {
				// The flag is cleared before waiting, so one pause blocks the worker once until
				// something calls notify on workerThread.
				if(paused){
					paused = !paused;
					synchronized(workerThread){
						try {
							workerThread.wait();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							break;
						}						
					}
				}
				boolean stop = false;
				PhotoItem thumbnail = null;
				lock.lock();
				// Wait if there is nothing in the list
				while (queue.size() == 0) {
					// The queue is empty. await() releases the lock and blocks
					// until signal() is called, then reacquires the lock.
					try {
						// Reaching an empty stack means the counter must be zero, so it is
						// resynced here.
						queuedCount = 0;
						notEmpty.await();
					} catch (InterruptedException e) {
						Log.i("photopool/FirstThumbnailProducer", "interruption probably requested by stop()");
						stop = true;
						break;
					}
				}
				// The lock is still held after a break out of the wait loop, so it must be
				// released before leaving.
				if (stop) {
					lock.unlock();
					break;
				}
				thumbnail = queue.pop();
				// Release the lock immediately.
				lock.unlock();					
				// submit may block while too many loads are active
				submit(thumbnail);
			}
		}
	}
	/**
	 * Caps concurrent loads: while more than 15 are active the caller polls every 200 ms; an
	 * interrupt ends the wait and the item is dropped.
	 */
	public void submit(PhotoItem item){
		try {
			while(activeCount> 15&&!stopped){
				Thread.sleep(200);
			}
			if(!stopped){
				// Counted before the thread starts; loadThumbnail's finally block balances it on
				// every path, including the early return.
				adjustActiveCount(1);
				loadThumbnail(item);
			}
		} catch (InterruptedException e) {
		
		} 		

	}

	public void loadThumbnail(final PhotoItem item){
		new Thread(){
			@Override
			public void run() {
				try {
					String filePath = item.getPath();
					// Null or empty paths are skipped; the finally block still decrements the
					// count.
					if(filePath==null||filePath.equals("")) return;
					Bitmap bitmap = new MediaUtils().decodeSampledBitmap(filePath, ScreenInfo.thumbWidth, ScreenInfo.thumbHeight);
					if(bitmap!=null){
						item.setBitmap(bitmap);
						Message msg = new Message();
						msg.what = 0;	
						msg.obj = item;
						((PAMainActivity)context).handler.sendMessage(msg);
					}					
				} catch (Exception e) {
				}
				finally{
					adjustActiveCount(-1);
				}

			}
		}.start();

	}
	
	static volatile int activeCount = 0;
	/**
	 * Synchronized because loader threads update it concurrently; 0 resets it, and other amounts
	 * are added with the total clamped at zero.
	 */
	public synchronized void adjustActiveCount(int amount){
		if(amount==0){
			activeCount = 0;
		}
		else{
			activeCount+=amount;
			if(activeCount<0){
				activeCount=0;
			}
		}
	}

}
