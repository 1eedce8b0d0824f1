// Stand-in for the frame capture library's recorder (com.frame.capture.core.FrameRecorder): while
// registered it sends what 799 with arg1 = the running frame number (0, 1, 2, ...) to the given
// handler, at a steady 10 frames a second. Frames are numbered per handler: registering again
// after unregister goes on from the number reached.
package com.frame.capture.core;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

public class FrameRecorder {

	private static final int MSG_FRAME = 799;
	private static final long FRAME_INTERVAL_MS = 100;

	private static FrameRecorder instance;

	private Handler handler;
	private boolean registered = false;
	private int frameNumber;
	private long startTime;

	/**
	 * Runs on the handler's looper; each tick is timed from the start, so the rate does not drift.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!registered) {
				return;
			}
			handler.sendMessage(handler.obtainMessage(MSG_FRAME, frameNumber, 0));
			frameNumber++;
			handler.postAtTime(this, startTime + (frameNumber + 1) * FRAME_INTERVAL_MS);
		}
	};

	private FrameRecorder() {
	}

	public static synchronized FrameRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new FrameRecorder();
		}
		return instance;
	}

	/**
	 * A new handler starts a new recording at frame 0.
	 */
	public void setHandler(Handler handler) {
		if (handler != this.handler) {
			frameNumber = 0;
		}
		this.handler = handler;
	}

	/**
	 * Records from the frame number reached; the next frame is sent one interval later.
	 */
	public void register(Context context) {
		registered = true;
		startTime = SystemClock.uptimeMillis() - frameNumber * FRAME_INTERVAL_MS;
		handler.removeCallbacks(tick);
		handler.postAtTime(tick, startTime + (frameNumber + 1) * FRAME_INTERVAL_MS);
	}

	public boolean isRegistered() {
		return registered;
	}

	public void unregister() {
		registered = false;
		handler.removeCallbacks(tick);
		handler.removeMessages(MSG_FRAME);
	}

	public void release() {
		unregister();
		handler = null;
		synchronized (FrameRecorder.class) {
			instance = null;
		}
	}
}
