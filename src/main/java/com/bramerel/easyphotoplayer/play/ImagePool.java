/*
 * Loads slide bitmaps off the UI thread and posts them to PlayFlingActivity's mainHandler. submit
 * pushes a SlideItem onto a stack under a lock. A single producer thread pops the newest item,
 * waits on a condition while the stack is empty, and hands each item to loadAndShow. loadAndShow
 * waits until no loader thread is active, then either posts a cached bitmap directly or starts a
 * loader thread that tries up to maxRetries times. start must run before requests are consumed,
 * and the context it receives must be a PlayFlingActivity.
 */
package com.bramerel.easyphotoplayer.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.ixnoza.photoanimationstudio.AppConstants.ImageUpdate;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.bramerel.photoplayer.utility.MediaUtils;

import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImagePool {

    /**
     * Shared pool; getInstance creates it on the first call, and later calls ignore their context
     * argument.
     */
    private static ImagePool instance;

    private ImagePool(Context context) {
        instance = this;
    }

    public static ImagePool getInstance(Context context) {

        if (instance == null) {
            instance = new ImagePool(context);
        }
        return instance;
    }

    /**
     * A stack, so the most recently submitted slide is loaded first.
     */
    private final Stack<SlideItem> requestStack = new Stack<SlideItem>();
    /**
     * Kept next to the stack and reset to zero by clear and whenever the producer finds the stack
     * empty.
     */
    private int pendingCount;
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    /**
     * Set by stop and read by the producer, loadAndShow and the loader threads to end their loops.
     */
    private boolean stopped = false;
    private Context context;

    public Thread producerThread;

    public void start(Context context) {


        this.context = context;

        // A new producer starts only when none exists or the previous one has ended, so calling
        // start while it is running only updates the context.
        if (producerThread == null || producerThread.getState() == Thread.State.TERMINATED || producerThread.getState() == Thread.State.NEW) {
            this.stopped = false;
            // Passing 0 resets the active-load count, so loads left from an earlier run cannot
            // hold back loadAndShow.
            adjustActiveLoads(0);

            producerThread = new Thread(new ImageProducerTask(context.getApplicationContext()));
            producerThread.start();
        }



    }

    /**
     * Waits for the producer thread to end, so that a start right after it starts a new one.
     */
    public void stop() {
        // The flag is set before the interrupt: the interrupt wakes a producer blocked in await or
        // in loadAndShow's sleep, and the flag keeps it from looping again.
        stopped = true;
        if (producerThread != null) {
            producerThread.interrupt();
            try {
                producerThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void clear() {
        lock.lock();
        requestStack.clear();
        pendingCount = 0;
        lock.unlock();
    }

    public void submit(SlideItem item) {
        lock.lock();
        // A resubmitted item is moved to the top instead of being queued twice. Example: the stack
        // [A, B] becomes [B, A] after submitting A, so A is popped next.
        if (requestStack.contains(item)) {
            requestStack.remove(item);
            --pendingCount;
        }

        requestStack.add(item);
        ++pendingCount;
        // Must be called while holding the lock; it wakes a producer waiting in await.
        notEmpty.signal();
        lock.unlock();
    }

    /**
     * Both NEW and TERMINATED count as not running.
     */
    public boolean isRunning() {
        return producerThread != null && producerThread.getState() != Thread.State.TERMINATED && producerThread.getState() != Thread.State.NEW;
    }

    /**
     * Called from the producer thread, so this wait also delays popping the next request. Since
     * each async load raises activeLoads first, at most one load is in flight at a time.
     */
    public void loadAndShow(final SlideItem item) {

        try {
            // wait until no asynchronous load is in progress
            while (activeLoads > 0 && !stopped) {
                // Polls every 200 ms. An interrupt from stop ends the wait through the catch
                // below.
                Thread.sleep(200);
            }
            if (!stopped) {
                // A cached bitmap is posted at once and does not change the active-load count.
                Bitmap bitmap = MediaUtils.getCachedBitmap(item.slideName);
                if (bitmap != null) {

                    item.slideSource.setBitmap(bitmap);
                    ImageUpdate update = new ImageUpdate();
                    update.imageViewRef = item.slideSource.getImageViewRef();
                    update.photoSource = item.slideSource;
                    update.bitmap = bitmap;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = update;
                    ((PlayFlingActivity) context).mainHandler.sendMessage(msg);
                } else {
                    // The count is raised before the thread starts, so the next loadAndShow call
                    // already sees this load as active.
                    adjustActiveLoads(1);
                    loadAsync(item);
                }
            }

        } catch (InterruptedException e) {


        }

    }

    /**
     * Number of loader threads still running; read by the producer while loader threads change it.
     */
    public static volatile int activeLoads = 0;

    public static int maxRetries = 5;

    public void loadAsync(final SlideItem item) {

        new Thread() {

            @Override
            public void run() {

                Bitmap bitmap = null;
                try {

                    // With maxRetries 5, attempts 1 to 4 that return null each sleep 50 ms, and
                    // the fifth attempt ends the loop whatever it returns. If stop came first, no
                    // attempt runs and null is posted.
                    int count = 0;
                    while (!stopped) {
                        bitmap = ImageUtils.loadScaledBitmap(context, item.slideName);
                        count++;
                        if (count < maxRetries && bitmap == null) {
                            Thread.sleep(50);
                        } else {
                            break;
                        }
                    }


                    // The result is posted even when it is null.
                    item.slideSource.setBitmap(bitmap);
                    ImageUpdate update = new ImageUpdate();
                    update.imageViewRef = item.slideSource.getImageViewRef();
                    update.photoSource = item.slideSource;
                    update.bitmap = bitmap;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = update;
                    ((PlayFlingActivity) context).mainHandler.sendMessage(msg);
                } catch (Exception e) {

                    // On any exception the request's bitmap and view are cleared and nothing is
                    // posted.
                    item.slideSource.setBitmap(null);
                    item.slideSource.setImageView(null);

                } finally {
                    // The count is always lowered, so a failed load cannot block loadAndShow's
                    // wait.
                    adjustActiveLoads(-1);
                }

            }


        }.start();

    }


    public boolean paused;

    /**
     * Synchronized so the producer's increments and the loaders' decrements do not lose updates.
     * delta 0 resets the count, and the count never drops below 0. Example: count 1 with -1 gives
     * 0, and a further -1 stays 0.
     */
    public synchronized void adjustActiveLoads(int delta) {

        if (delta == 0) {
            activeLoads = 0;
        } else {
            activeLoads = activeLoads + delta;
            if (activeLoads < 0) activeLoads = 0;
        }
    }

    private class ImageProducerTask implements Runnable {

        private Context appContext;

        public ImageProducerTask(Context context) {
            appContext = context;
        }

        @Override
        public void run() {
            while (!stopped) {
                // The flag is cleared before waiting, so one pause request leads to one wait on
                // the producer Thread object until it is notified.
                if (ImagePool.this.paused) {
                    ImagePool.this.paused = !ImagePool.this.paused;
                    synchronized (producerThread) {
                        try {
                            ImagePool.this.producerThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }

                boolean interrupted = false;
                lock.lock();
                // The loop repeats because await can return without a signal.
                while (requestStack.size() == 0) {
                    try {
                        pendingCount = 0;
                        // An interrupt from stop ends the producer loop here.
                        notEmpty.await();
                    } catch (InterruptedException e) {
                        Log.i("photopool/FlipperImageProducer", "interruption probably requested by stop()");
                        interrupted = true;
                        break;
                    }
                }

                // The lock is still held after the await loop, so both ways out must release it.
                if (interrupted) {
                    lock.unlock();
                    break;
                }

                // The lock is released before the slow load so that submit is not blocked while a
                // slide loads.
                SlideItem request = requestStack.pop();
                lock.unlock();

                loadAndShow(request);
            }
        }
    }

}
