/*
 * Shows a full-screen slideshow that keeps three pages in a ring of slots inside this FrameLayout.
 * Each slot is a GalleryPage whose LinearLayout container is stacked over the others and moved out
 * of view by scrolling. setAdapter fills the current, next and previous positions. Each advance
 * comes from fling() or D-pad right and runs performFling, which moves the position and slot,
 * plays a transition and reloads the slot that fell behind. Loads are posted to the UI thread
 * through each page's Handler, and the animation listeners act on the shared outgoingIndex and
 * incomingIndex fields.
 */
package com.ixnoza.photoanimationstudio.generatinganimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.photoplayer.utility.BitmapTiler;
import com.bramerel.photoplayer.utility.GridSize;
import com.bramerel.photoplayer.utility.ScreenInfo;
import com.bramerel.photoplayer.utility.ThumbnailInfo;

import java.util.List;
import java.util.Random;

/**
 * Full-screen slideshow view that keeps three pages in a ring of slots (0, 1, 2): the current
 * page, the one after it and the one before it. Each fling advances the ring by one slot and plays
 * a transition chosen from the host activity's transitionType.
 */
public class GeneratingAnimationFlingGallery2 extends  FrameLayout {
	
	/**
	 * Supplies page views and the page count. It is null until setAdapter runs, and while it is
	 * null the count is 0 and loadView does not call getView.
	 */
	private Adapter adapter;
	private GenerateAnimationActivity activity;
	
    private GestureDetector gestureDetector;
	/**
	 * Number of strips cut by populateStrips, and the rows and columns requested by populateGrid.
	 */
	private static  int gridSize = 15;

	/**
	 * Extra gap added to the width when computeOffset moves a non-current page out of view.
	 */
	private int paddingWidth = 0;
	
	/**
	 * When true, stepping past the last position wraps to the first and back. When false, the step
	 * yields -1 or the count, and loadView shows the placeholder for those.
	 */
	private boolean circular = true;
	private int galleryWidth = 0;
	private int galleryHeight= 0;
	/**
	 * Set to -1 by fling() only for the length of its performFling call, then reset to 0.
	 */
	private int flingDirection = 0;
	/**
	 * currentPosition is the adapter position on screen, and currentViewIndex is the slot 0..2
	 * whose container shows it.
	 */
	private int currentPosition = 0;
	private int currentViewIndex = 0;
	/**
	 * Slot before the current one in the ring. performFling reuses it to hold the page after the
	 * new current page.
	 */
	private int previousViewIndex = 0;
	private GalleryPage[] galleryPages;
	private int  initialHeight;

	/**
	 * Position loaded into the reused slot: the one after currentPosition once currentPosition has
	 * been advanced.
	 */
	private int nextPosition = 0;
	private boolean canTouch = true;
	
	/**
	 * Base time for every transition, taken from the activity's frameDurationMs in setAdapter and
	 * capped at 1200 ms. Each case scales it, so with 1200 a factor of 0.67 gives 804 ms.
	 */
	private long animationDuration;

	
	Boolean pendingFlag =false;

	
	/**
	 * Slots of the page leaving and the page entering. The listeners read them when an animation
	 * ends, not when it starts.
	 */
	private int outgoingIndex = 0;
	private int incomingIndex = 0;
	/**
	 * Becomes true on the first fling that sees transitionType 0 and is never cleared, which makes
	 * every later fling use the randomized switch.
	 */
	private boolean randomized = false;

	/**
	 * Set by the randomized slots transition. On the next randomized fling it makes the outgoing
	 * container drop its views before that transition starts.
	 */
	private boolean clearPending = false;
	
	private Context context;
	
	/**
	 * When false, handleTouch skips the gesture detector and returns false, so taps, flings and
	 * the double-tap exit are all ignored.
	 */
	public void setCanTouch(boolean flag) {
		canTouch = flag;
	}
	public GeneratingAnimationFlingGallery2(Context context) {
		this(context, null);
	}

	public GeneratingAnimationFlingGallery2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GeneratingAnimationFlingGallery2(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// The host context must be a GenerateAnimationActivity, or this cast throws. The view
		// reads frameDurationMs and transitionType from it and calls back into it.
		activity = (GenerateAnimationActivity) context;
		this.context = context;

		this.adapter = null;
	   
	    this.initialHeight = this.getHeight();
		// Each page adds its container to this view as it is built, in order 0, 1, 2, so slot 2's
		// container is drawn on top until something changes the z-order.
		this.galleryPages = new GalleryPage[3];
		this.galleryPages[0] = new GalleryPage(0, this);
	    this.galleryPages[1] = new GalleryPage(1, this);
		this.galleryPages[2] = new GalleryPage(2, this);
		
	    // Create a Gesture Detector
	    gestureDetector =
	                  new GestureDetector(new GestureListener());
		
	}

	public void setPaddingWidth(int paddingWidth) {
		this.paddingWidth = paddingWidth;
	}
	
	/**
	 * Returns 0 while no adapter is set.
	 */
	public int getGalleryCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public int getFirstPosition() {
		return 0;
	}

	/**
	 * An empty or missing adapter also gives 0, so first and last positions coincide at 0.
	 */
	public int getLastPosition() {
		return getGalleryCount() == 0 ? 0 : getGalleryCount()-1;
	}
	
	/**
	 * Steps back one position. With 5 items, 3 gives 2, and 0 gives 4 when circular or -1 when
	 * not.
	 */
	private int previousPosition(int currPosition) {
		int tempPosition = currPosition-1;
		if (tempPosition < getFirstPosition()) {
			tempPosition = getFirstPosition()-1;
			if (circular) {
				tempPosition = getLastPosition();
			}
		}
		return tempPosition;
	}
	
	/**
	 * Steps forward one position. With 5 items, 2 gives 3, and 4 gives 0 when circular or 5 when
	 * not.
	 */
	private int nextPositionOf(int currPosition) {
		int tempPosition = currPosition+1;
		if (tempPosition > getLastPosition()) {
			tempPosition = getLastPosition()+1;
			if (circular) {
				tempPosition = getFirstPosition();
			}			
		}
		return tempPosition;
	}
	
	/**
	 * Slots form a fixed ring of three: previous of 0 is 2, and next of 2 is 0.
	 */
	private int previousViewSlot(int viewSlot) {
		return viewSlot == 0 ? 2 : viewSlot - 1;
	}
	
	private int nextViewSlot(int viewSlot) {
		return viewSlot == 2 ? 0 : viewSlot + 1;
	}
	
	/**
	 * Records the width used for all off-screen offsets. When the bounds change, each page is put
	 * back at its offset relative to the current slot.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
	
		this.galleryWidth = right - left;
		this.galleryHeight = top - bottom;
		if (changed) {
			this.galleryPages[0].scrollPage(0, 0, this.currentViewIndex);
			this.galleryPages[1].scrollPage(0, 0, this.currentViewIndex);
			this.galleryPages[2].scrollPage(0, 0, this.currentViewIndex);
		}
	}
	

	/**
	 * The initial position goes into slot 0, the next position into slot 1 and the previous
	 * position into slot 2. This matches the ring order that performFling expects. Content loads
	 * later on the UI thread, while scroll positions are set right away.
	 */
	public void setAdapter(Adapter _adapter, int _initialPosition) {
		this.adapter = _adapter;
		this.currentPosition = _initialPosition;
		this.currentViewIndex =0;
		this.galleryPages[0].loadView(this.currentPosition);
		this.galleryPages[1].loadView(nextPositionOf(this.currentPosition));
		this.galleryPages[2].loadView(previousPosition(this.currentPosition));
		this.galleryPages[0].scrollPage(0, 0, this.currentViewIndex);
		this.galleryPages[1].scrollPage(0, 0, this.currentViewIndex);
		this.galleryPages[2].scrollPage(0, 0, this.currentViewIndex);
		// Frame durations above 1200 ms are clamped, so longer frames do not stretch the
		// transitions.
		this.animationDuration = activity.frameDurationMs;
		if (animationDuration > 1200) animationDuration =1200;
	}
	
	/**
	 * Gives the scroll x for the page in slot viewPosition when viewSlot is current. With width
	 * 1080, padding 0 and current slot 0: slot 2 gets 1080, slot 1 gets -1080 and slot 0 gets 0,
	 * so only the current page sits at 0.
	 */
	private int computeOffset(int viewPosition, int viewSlot) {
		int currOffset = this.galleryWidth + this.paddingWidth;
		if (viewPosition == previousViewSlot(viewSlot)) {
			currOffset *= 1;
		} else if (viewPosition == nextViewSlot(viewSlot)) {
			currOffset *= -1;
		} else {
			currOffset *= 0;
		}
		return currOffset;
	}

	/**
	 * Advances exactly one page forward, and it is the only entry point into performFling.
	 */
	public void fling() {
		flingDirection = -1;
		performFling();
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		boolean retval = true;
		switch (keyCode) {
			// Right advances one page, and left is consumed with no action. Other keys go to
			// FrameLayout.
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				fling();
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				break;
			}
			default: {
				retval = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return retval;
	}
	
	/**
	 * Returning the detector's result for ACTION_DOWN decides whether this view keeps receiving
	 * the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return this.handleTouch(event);
	}


	/**
	 * Moves one page forward and animates the change. The slot that held the old previous page is
	 * reloaded with the page after the new current one, which keeps next and previous in the ring
	 * order that setAdapter set up.
	 */
	void performFling() {
			int currIndex = this.currentViewIndex;
			int nextIndex = nextViewSlot(this.currentViewIndex);
			// The position moves forward here, before any case runs, so it advances even when the
			// chosen transitionType matches no case.
			this.currentPosition = nextPositionOf(this.currentPosition);
			// Example with 5 items, currentPosition 2 and current slot 0 (slots hold 0:2, 1:3,
			// 2:1): currIndex 0, nextIndex 1, position 3, previousViewIndex 2 and nextPosition 4.
			// Slot 2 then reloads page 4 and slot 1 becomes current.
			this.previousViewIndex = previousViewSlot(this.currentViewIndex);
			this.nextPosition = nextPositionOf(this.currentPosition);
			if (nextIndex != this.currentViewIndex) {
				// Once a fling sees transitionType 0, randomized stays true for good. From then on
				// every fling draws a new transitionType from 0..6, which selects a case of the first
				// switch.
				if (randomized == false) {
					if (activity.transitionType == 0) {
						randomized = true;
						long seed = System.currentTimeMillis();
						int i = new Random(seed).nextInt(7);
						activity.transitionType = i;
					}
				}
				else {
						randomized = true;
						long seed = System.currentTimeMillis();
						int i = new Random(seed).nextInt(7);
						activity.transitionType = i;
				}
				if (randomized) {

					
					// this is the pending part for the slot transition
					if (clearPending) {
						this.galleryPages[currIndex].container.removeAllViews();
						clearPending = false;
					}
					
					// Each case sets an out animation on the current page and an in animation on
					// the next page, then records the outgoing slot, switches currentViewIndex and
					// reloads the reused slot.
					switch (activity.transitionType) {

							// randomize right out.. left in
							case 0:
								Animation an1 = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
								an1.setAnimationListener(scrollBackListener);
								// Both halves use 0.67 of the base time, so at 1200 ms each runs
								// 804 ms.
								an1.setDuration((long)(animationDuration*0.67));
								Animation an2 = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
								an2.setDuration((long)(animationDuration*0.67));
								this.galleryPages[currIndex].container.setAnimation(an1);
								
								this.galleryPages[nextIndex].container.setAnimation(an2);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								// The slot about to be reloaded is parked a full width over, out
								// of view, so its new content is not seen arriving.
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								// loadView is posted to the UI thread, so the new content
								// appears in this slot later.
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							
							// randomize fade out .. fade in 
							case 1:
								Animation an1f = AnimationUtils.loadAnimation(context, R.anim.fade_out_2);
								an1f.setAnimationListener(scrollBackListener);
								an1f.setDuration((long)(animationDuration*0.67));
								Animation an2f = AnimationUtils.loadAnimation(context, R.anim.fade_in_2);
								an2f.setDuration((long)(animationDuration*0.67));
								this.galleryPages[currIndex].container.setAnimation(an1f);
								this.galleryPages[nextIndex].container.setAnimation(an2f);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							// randomize scale out .. scale in 
							case 2:
								Animation an1s = AnimationUtils.loadAnimation(context, R.anim.scale_out_2);
								an1s.setAnimationListener(scrollBackListener);
								an1s.setDuration((long)((animationDuration)*0.97));
								Animation an2s = AnimationUtils.loadAnimation(context, R.anim.scale_2);
								an2s.setDuration((long)((animationDuration)*0.97));
								this.galleryPages[currIndex].container.setAnimation(an1s);
								this.galleryPages[nextIndex].container.setAnimation(an2s);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							
							//randomize rotate out .. rotate in 
							case 3:
								Animation an1r = AnimationUtils.loadAnimation(context, R.anim.rotate_out_2);
								an1r.setAnimationListener(scrollBackListener);
								// The outgoing rotation runs 0.33 of the base time and the
								// incoming one 0.67, so the old page clears before the new one
								// finishes.
								an1r.setDuration((long)(animationDuration*0.33));
								this.galleryPages[currIndex].container.setAnimation(an1r);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								Animation an2r = AnimationUtils.loadAnimation(context, R.anim.rotate_2);
								an2r.setDuration((long)(animationDuration*0.67));
								this.galleryPages[nextIndex].container.setAnimation(an2r);
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							
								
							// randomize push up out .. push up in 
							case 4:
								Animation an1pu = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
									an1pu.setAnimationListener(scrollBackListener);
								an1pu.setDuration((long)((animationDuration)*0.45));
								Animation an2pu = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
								an2pu.setDuration((long)((animationDuration)*0.60));
								this.galleryPages[currIndex].container.setAnimation(an1pu);
								this.galleryPages[nextIndex].container.setAnimation(an2pu);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							
							// randomize  perspective 
							case 5:
								Animation an1p = AnimationUtils.loadAnimation(context, R.anim.perspective_out_2);
								an1p.setAnimationListener(scrollBackListener);
								an1p.setDuration((long)((animationDuration)*0.60));
								Animation anip = AnimationUtils.loadAnimation(context, R.anim.perspective_2);
								anip.setDuration((long)((animationDuration)*0.60));
								this.galleryPages[currIndex].container.setAnimation(an1p);
								this.galleryPages[nextIndex].container.setAnimation(anip);
								// Both containers are made transparent so each page shows through
								// the other during the perspective motion.
								this.galleryPages[currIndex].container.setBackgroundResource(android.R.color.transparent);
								this.galleryPages[nextIndex].container.setBackgroundResource(android.R.color.transparent);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							
							
							// randomize spread
							case 6:
								// One of two axes is picked at random. Only the outgoing animation
								// is started here; the incoming one is started by
								// spreadEndListener.
								Animation anSpread1 = null;
								Animation anSpread2 = null;
								long seed = System.currentTimeMillis();
								int n = new Random(seed).nextInt(2);
								if (n == 0) {
									anSpread1 = AnimationUtils.loadAnimation(context, R.anim.spread_left_right_out_2);
									anSpread2 = AnimationUtils.loadAnimation(context, R.anim.spread_left_right_in_2);
								} else {
									anSpread1 = AnimationUtils.loadAnimation(context, R.anim.spread_up_down_out_2);
									anSpread2 = AnimationUtils.loadAnimation(context, R.anim.spread_up_down_in_2);
								}
								anSpread1.setDuration((long)((animationDuration)*0.33));
								// This listener, not scrollBackListener, ends the spread. It
								// clears the outgoing page and then reveals the incoming one.
								anSpread1.setAnimationListener(spreadEndListener);
								anSpread2.setDuration((long)((animationDuration)*0.65));
								this.galleryPages[currIndex].container.setAnimation(anSpread1);
								this.galleryPages[nextIndex].container.setAnimation(anSpread2);
								this.outgoingIndex = currIndex;
								this.incomingIndex = nextIndex;
								// The incoming page is not scrolled to 0 here, so it stays where
								// it was until the outgoing spread ends.
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							
							// randomize slots
							case 7:
								// Flags the next randomized fling to clear this page's strips once
								// it becomes the outgoing page.
								clearPending = true;
								seed = System.currentTimeMillis();
								n = new Random(seed).nextInt(2);
								Animation anSlot = null;
								if (n == 0) {				
									 anSlot = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
								} else {
									 anSlot = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
								}
	
								anSlot.setDuration((long)((animationDuration)*0.5));
								// The outgoing content is removed at once with no out animation,
								// and only the incoming page animates.
								this.galleryPages[currIndex].container.removeAllViews();
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								// The incoming page is rebuilt as strips cut from its own image.
								// The strips replace the page's views and run anSlot on each
								// strip.
								populateStrips(this.galleryPages[nextIndex], anSlot,n);
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

									
						}


				}

				else {	
					// Non-random mode: transitionType is the user's choice, and the case numbers here
					// are offset by one from the randomized switch. A level with no matching case
					// still advances the slots, but it skips the scroll and content reload.
					switch (activity.transitionType) {

							// slide left out .. slide right in
							case 1:
								// The non-random slide goes the opposite way from randomized case
								// 0: out to the left and in from the right.
								Animation an1 = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
								an1.setAnimationListener(scrollBackListener);
								an1.setDuration((long)(animationDuration*0.67));
								Animation an2 = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
								an2.setDuration((long)(animationDuration*0.67));
								this.galleryPages[currIndex].container.setAnimation(an1);
								this.galleryPages[nextIndex].container.setAnimation(an2);
								
								
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;
							// fade out .. fade in 
							case 2:
								Animation an1f = AnimationUtils.loadAnimation(context, R.anim.fade_out);
								an1f.setAnimationListener(scrollBackListener);
								an1f.setDuration((long)(animationDuration*0.67));
								Animation an2f = AnimationUtils.loadAnimation(context, R.anim.fade_in);
								an2f.setDuration((long)(animationDuration*0.67));
								this.galleryPages[currIndex].container.setAnimation(an1f);
								this.galleryPages[nextIndex].container.setAnimation(an2f);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							// scale out .. scale in 
							case 3:
								Animation an1s = AnimationUtils.loadAnimation(context, R.anim.scale_out);
								an1s.setAnimationListener(scrollBackListener);
								// The old page scales out in 0.33 of the base time and the new one
								// scales in over the full base time.
								an1s.setDuration((long)((animationDuration)*0.33));
								Animation an2s = AnimationUtils.loadAnimation(context, R.anim.scale);
								an2s.setDuration((long)((animationDuration)*1.0));
								this.galleryPages[currIndex].container.setAnimation(an1s);
								this.galleryPages[nextIndex].container.setAnimation(an2s);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							//rotate out .. rotate in 
							case 4:
								Animation an1r = AnimationUtils.loadAnimation(context, R.anim.rotate_out);
								an1r.setAnimationListener(scrollBackListener);
								an1r.setDuration((long)(animationDuration*0.33));
								this.galleryPages[currIndex].container.setAnimation(an1r);
								Animation an2r = AnimationUtils.loadAnimation(context, R.anim.rotate);
								an2r.setDuration((long)(animationDuration*0.67));
								this.galleryPages[nextIndex].container.setAnimation(an2r);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

								
								
							// push down out .. push down in 
							case 5:
								Animation an1pd = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
									an1pd.setAnimationListener(scrollBackListener);
								an1pd.setDuration((long)((animationDuration)*0.45));
								Animation an2pd = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
								an2pd.setDuration((long)((animationDuration)*0.60));
								this.galleryPages[currIndex].container.setAnimation(an1pd);
								this.galleryPages[nextIndex].container.setAnimation(an2pd);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

								// perspective 
							case 6:
								Animation an1p = AnimationUtils.loadAnimation(context, R.anim.perspective_out);
								an1p.setAnimationListener(scrollBackListener);
								an1p.setDuration((long)((animationDuration)*0.60));
								Animation anip = AnimationUtils.loadAnimation(context, R.anim.perspective);
								anip.setDuration((long)((animationDuration)*0.60));
								this.galleryPages[currIndex].container.setAnimation(an1p);
								this.galleryPages[nextIndex].container.setAnimation(anip);
								this.galleryPages[currIndex].container.setBackgroundResource(android.R.color.transparent);
								this.galleryPages[nextIndex].container.setBackgroundResource(android.R.color.transparent);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

								// spread
							case 7:
								// The outgoing views are removed at once, and no listener is
								// attached. Only the incoming page runs the spread.
								Animation anSpread = null;
								long seed = System.currentTimeMillis();
								int n = new Random(seed).nextInt(2);
								if (n == 0) {
									 anSpread = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
								} else {
									 anSpread = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
								}
								anSpread.setDuration((long)((animationDuration)*0.67));
								this.galleryPages[currIndex].container.removeAllViews();
								this.galleryPages[nextIndex].container.setAnimation(anSpread);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

								// randomized vertical blind or horizontal
								case 8:
									// Same strip build as randomized case 7, but clearPending is
									// not set, so later flings do not clear these strips first.
									Animation anSlots = null;
									 seed = System.currentTimeMillis();
									n = new Random(seed).nextInt(2);
									if (n == 0) {
										 anSlots = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
									} else {
										 anSlots = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
									}
									anSlots.setDuration((long)((animationDuration)*0.5));
									this.galleryPages[currIndex].container.removeAllViews();
									this.outgoingIndex = currIndex;
									this.galleryPages[nextIndex].container.scrollTo(0, 0);
									this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
									populateStrips(this.galleryPages[nextIndex], anSlots,n);
									this.currentViewIndex = nextIndex;
									this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
									break;
									
									// grid
								case 9:
									// No container animation is set. populateGrid gives each tile
									// its own animation and brings the incoming container to the
									// front.
									this.outgoingIndex = currIndex;
									this.galleryPages[currIndex].container.removeAllViews();
									this.galleryPages[nextIndex].container.scrollTo(0, 0);
									this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
									populateGrid(this.galleryPages[nextIndex]);
									this.currentViewIndex = nextIndex;
									this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
									break;
									
							// scale right out .. scale left in 
							case 10:
								Animation an1sr = AnimationUtils.loadAnimation(context, R.anim.scale_right_out);
								an1sr.setAnimationListener(scrollBackListener);
								an1sr.setDuration((long)((animationDuration)*0.97));
								Animation an2sl = AnimationUtils.loadAnimation(context, R.anim.scale_left_in);
								an2sl.setDuration((long)((animationDuration)*0.97));
								this.galleryPages[currIndex].container.setAnimation(an1sr);
								this.galleryPages[nextIndex].container.setAnimation(an2sl);
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[currIndex].container.startLayoutAnimation();
								this.galleryPages[nextIndex].container.startLayoutAnimation();
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

							// none
							case 11:
								// No animation is set. The outgoing page is moved a full width
								// over at once instead of through scrollBackListener.
								this.outgoingIndex = currIndex;
								this.galleryPages[nextIndex].container.scrollTo(0, 0);
								this.galleryPages[currIndex].container.scrollTo(this.galleryWidth, 0);
								this.galleryPages[previousViewIndex].container.scrollTo(this.galleryWidth, 0);
								this.currentViewIndex = nextIndex;
								this.galleryPages[previousViewIndex].loadView(this.nextPosition); 
								break;

									
						}
				}
				
			}
			// Focus goes to whichever slot is current after the switch, which is the old one if no
			// case matched.
			this.galleryPages[currentViewIndex].focus();
			flingDirection = 0;
	}
	public int getCurrentPosition() {
		return currentPosition;
	}
	/**
	 * Reads -1 only while fling() is inside performFling and 0 at all other times.
	 */
	public int getFlingDirection() {
		return flingDirection;
	}
	

	/**
	 * Attached to the outgoing animation of the slide, fade, scale, rotate, push and perspective
	 * cases.
	 */
	Animation.AnimationListener scrollBackListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
				
			}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Moves the page that just animated out a full width away, so it stays hidden after
			// the animation releases it.
			galleryPages[outgoingIndex].container.scrollTo(-galleryWidth, 0);
			
		}
	};
	
	/**
	 * Ends the randomized spread: it clears the outgoing page's views, brings the incoming page to
	 * scroll 0 and starts its animation.
	 */
	Animation.AnimationListener spreadEndListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
				
			}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			galleryPages[outgoingIndex].container.removeAllViews();
			galleryPages[incomingIndex].container.scrollTo(0, 0);

			galleryPages[incomingIndex].container.startLayoutAnimation();
		}
	};
	/**
	 * Replaces the page content with gridSize (15) strips cut from the page's image. Strips sit
	 * side by side when direction is 0 and are stacked when it is 1. Any failure, such as a missing tag
	 * or bitmap, is swallowed; the page's content is removed only once the strips are cut.
	 */
	private void populateStrips(GalleryPage gp,Animation anim, int direction) {
		try {

			// The page's child view must carry its file path as a String tag. Otherwise the cast
			// or the path check throws, and the catch ends the method with the page unchanged.
			String filePath = (String) gp.childView.getTag();
			Bitmap bm = null;
		    // PNG paths are loaded with scale argument 2 and all others with 4. The suffix check
		    // ignores case.
		    if (filePath.toUpperCase().endsWith("PNG"))
		            bm = ImageUtils.loadScaledBitmapWithScale(context, filePath, 2);
			else
			            bm = ImageUtils.loadScaledBitmapWithScale(context, filePath, 4);

		List<ThumbnailInfo> thumbnailspad = null;
		if (direction == 0)
		{
			// Direction 0 cuts gridSize columns by 1 row, and the container lays them out
			// horizontally. Otherwise it cuts 1 column by gridSize rows, laid out vertically. The
			// orientation stays on the container for later loads.
			thumbnailspad = BitmapTiler.splitBitmapPadded(bm, gridSize,1);
			gp.container.setOrientation(LinearLayout.HORIZONTAL);
			gp.container.setGravity(Gravity.CENTER);
		}


		else
		{
			thumbnailspad = BitmapTiler.splitBitmapPadded(bm, 1,gridSize);
			gp.container.setOrientation(LinearLayout.VERTICAL);
			gp.container.setGravity(Gravity.CENTER);

		}
		// Views are removed only here, after the bitmap has loaded and been cut, so a failure
		// before this point leaves the page's content in place.
		gp.container.removeAllViews();
		
          for (int i = 0; i < thumbnailspad.size(); i++) {
            // create strip
            LinearLayout strip = new LinearLayout(context);
        
            if (direction == 0)
            {
            	// Each strip's size along the split axis is its tile size times
            	// ScreenInfo.defaultSampleSize. For example, a 24 px tile with a sample size of 2
            	// gives a 48 px strip; the other axis fills the parent.
            	strip.setLayoutParams(new LinearLayout.LayoutParams(thumbnailspad.get(i).thumbnail.getWidth()*ScreenInfo.defaultSampleSize, LayoutParams.MATCH_PARENT));
            	strip.setOrientation(LinearLayout.HORIZONTAL);
            	strip.setGravity(Gravity.CENTER_HORIZONTAL);
		   
            }
            else
            {
            	strip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, thumbnailspad.get(i).thumbnail.getHeight()*ScreenInfo.defaultSampleSize));
        		strip.setOrientation(LinearLayout.VERTICAL);
        		strip.setGravity(Gravity.CENTER_HORIZONTAL);

            }
			ImageView imageframeview = new ImageView(context);

	    	if (direction == 0)
				imageframeview.setScaleType(ImageView.ScaleType.FIT_CENTER);

	    	else
	    		imageframeview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			imageframeview.setImageBitmap(thumbnailspad.get(i).thumbnail);
			strip.addView(imageframeview, new LinearLayout.LayoutParams(
					 ViewGroup.LayoutParams.MATCH_PARENT,
					 ViewGroup.LayoutParams.MATCH_PARENT));

            gp.container.addView(strip);
      
            // The same Animation object is set on every strip, so all strips share one timing.
            strip.setAnimation(anim);

            strip.startLayoutAnimation();
            

            
          }
          
		}
		catch (Exception ex){}
	}
	/**
	 * Replaces the page's content with a grid of tiles cut from its image. Each tile runs a spread
	 * whose length depends on one of three patterns picked at random per call. Any exception, such
	 * as a missing tag or bitmap, is swallowed.
	 */
	private void populateGrid(GalleryPage gp) {
		try {
			long seed = System.currentTimeMillis();
			// Picks 0, 1 or 2, and that value sets how tile durations vary across the grid.
			int pattern = new Random(seed).nextInt(3);

		String filePath = (String) gp.childView.getTag();
			Bitmap bm = null;
		    if (filePath.toUpperCase().endsWith("PNG"))
		            bm = ImageUtils.loadScaledBitmapWithScale(context, filePath, 2);
			else {
			            // Non-PNG files try scale argument 2 first and fall back to 4 only if that
			            // returns null.
			            bm = ImageUtils.loadScaledBitmapWithScale(context, filePath, 2);
			            if (bm == null)
			                bm = ImageUtils.loadScaledBitmapWithScale(context, filePath, 4);
			}

		// The loops index tiles as row*columns+col, which needs this list in row-major order with
		// as many entries as computeGridSize reports.
		List<ThumbnailInfo> thumbnailspad = BitmapTiler.splitBitmap(bm, gridSize,gridSize);

		gp.container.removeAllViews();
		// Raises the container above the other pages in this FrameLayout, so the grid draws over
		// them while the tiles animate.
		gp.container.bringToFront();
		LinearLayout gridView = new LinearLayout(context);
		gp.container.addView(gridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gridView.setOrientation(LinearLayout.VERTICAL);

		gridView.setGravity(Gravity.CENTER);

			GridSize gs = BitmapTiler.computeGridSize(bm, gridSize, gridSize);
			int totalwidth = bm.getWidth();
			int totalheight = bm.getHeight();

		for (int row = 0; row < gs.rows; row++)
		{
		    LinearLayout rowView = new LinearLayout(context);
		    // Each row is as wide as the bitmap and as tall as its first tile, both multiplied by
		    // ScreenInfo.defaultSampleSize.
		    rowView.setLayoutParams(new LinearLayout.LayoutParams(totalwidth*ScreenInfo.defaultSampleSize,thumbnailspad.get(row*gs.columns).thumbnail.getHeight()*ScreenInfo.defaultSampleSize));
		    rowView.setOrientation(LinearLayout.HORIZONTAL);
		    gridView.addView(rowView);
		    for (int col = 0; col < gs.columns; col++)
		    {


			    LinearLayout singleView = new LinearLayout(context);
			    singleView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailspad.get(row*gs.columns+col).thumbnail.getWidth()*ScreenInfo.defaultSampleSize,thumbnailspad.get(row*gs.columns+col).thumbnail.getHeight()*ScreenInfo.defaultSampleSize));
			    singleView.setGravity(Gravity.CENTER);
				ImageView imageframeview = new ImageView(context);

				imageframeview.setScaleType(ImageView.ScaleType.FIT_CENTER);

				imageframeview.setImageBitmap(thumbnailspad.get(row*gs.columns+col).thumbnail);

				singleView.addView(imageframeview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			    rowView.addView(singleView);
			    // r is a 0..1 share of maxTileDuration for this tile. Tiles with r of 0 get a
			    // zero-length animation.
			    float r = Float.MAX_VALUE;
			    switch (pattern)
			    {
			    case 0:
			    	// Pattern 0 multiplies the tile's distances from the center column and center
			    	// row. On a 15x15 grid a corner tile gives 7*7/49 = 1, and any tile on the
			    	// center row or column gives 0.
			    	r = (Math.abs(thumbnailspad.get(row*gs.columns+col).column-gs.columns/2) * Math.abs(thumbnailspad.get(row*gs.columns+col).row-gs.rows/2)) / ((float) (gs.columns/2) * (gs.rows/2));
			    	break;
			    case 1:
			    	// Pattern 1 grows toward the bottom-right: on a 15x15 grid, tile (14,14) gives
			    	// 196/225, about 0.87.
			    	r = (row*col) / (float)(gs.rows *gs.columns);
			    	break;
			    	
			    default:
			    	// Pattern 2 uses the distance from the right edge times the row, so the top
			    	// row always gets 0.
			    	r = (Math.abs(gs.columns-col) * row) / (float)(gs.rows *gs.columns);
			    }
			    // Caps r at 1 so no tile runs longer than maxTileDuration.
			    if (r>1) r=1;
			    Animation anim = null;
			    // At a base time of 1200 ms this is 840 ms.
			    double maxTileDuration = (animationDuration)*0.7;
			    // The product is odd only when both row and col are odd, so those tiles spread
			    // up-down and all others spread left-right.
			    if (row*col % 2 == 0) 
			    {
			    	anim = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
			    	 
			    		anim.setDuration((long) (maxTileDuration*r));
				    singleView.setAnimation(anim);
				    
				    singleView.startLayoutAnimation();
				    
			    } else {
			    	anim = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
			    	 
			    		anim.setDuration((long) (maxTileDuration*r));

				    singleView.setAnimation(anim);
				    singleView.startLayoutAnimation();
				    

			    }
		    }

		}
	 
		}
		catch (Exception ex){}
		
		
	}
	
	/**
	 * One slot of the ring. Its index never changes, and it owns the container that is scrolled
	 * and animated plus the child view currently shown in it.
	 */
	private class GalleryPage {
		private int index;
		private FrameLayout parent;
		/**
		 * Empty frame shown for positions outside the adapter's range, such as -1 or the count
		 * when the gallery is not circular.
		 */
		private FrameLayout placeholder = null;
		private LinearLayout container = null;
		/**
		 * Current content of the container. It is also passed back to the adapter as the view to
		 * reuse on the next load.
		 */
		private View childView= null;
		
		/**
		 * Only the container is added to the gallery. The placeholder becomes visible only when
		 * loadView puts it in the container.
		 */
		public GalleryPage(int index, FrameLayout parent) {
			this.index = index;
			this.parent = parent;
			this.placeholder = new FrameLayout(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.placeholder.setLayoutParams(layoutParams);
			this.container = new LinearLayout(context);
			this.container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.container.setGravity(Gravity.CENTER_VERTICAL);
			parent.addView(this.container);
		}
		
		/**
		 * The Handler is created on the thread that builds the page, which is the UI thread of the
		 * view's constructor. It applies the view changes of loadView in the order they
		 * come: 0 removes the old child, 1 adds the new child, and 2 tells the activity the load
		 * is done.
		 */
		private Handler messageHandler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
		    	switch(msg.what) {
		    	case 0:
		    		View oldChildView = (View) msg.obj;
		    		container.removeView(oldChildView);
		    		break;
		    	case 1:
		    		// Adds whatever childView holds when the message is handled, so the load task
		    		// sets childView before it sends this message.
		    		container.addView(childView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		    		break;
		    	case 2:
				       activity.updateTouchable(View.GONE);

		    		break;
		    	}
			}
		};
		
		/**
		 * Loads the content for the given position in a task posted to the UI thread, so the
		 * adapter's getView and childView are used there only; the view tree is changed through
		 * messageHandler's handleMessage, in order. The activity's touch overlay is made visible
		 * now and set to GONE after the load.
		 */
		public void loadView(final int position) {
			
			activity.updateTouchable(View.VISIBLE);
			Runnable loadTask = new Runnable() {
				@Override
				public void run() {
					// The old child is taken out first so a reused or replaced view is never added
					// twice.
					if (childView != null) {
			    		Message msg = new Message();
			    		msg.what = 0;
			    		// The old child is passed in the message because childView is reassigned
			    		// below.
			    		msg.obj = childView;
			    		messageHandler.handleMessage(msg);
					}
					// With no adapter, childView stays the same and is removed and then added back
					// unchanged.
					if (adapter != null) {
						// Positions outside first..last get the placeholder, with -1 and the count
						// being the values the step methods can produce.
						if ((position >= getFirstPosition()) && (position <= getLastPosition()))
							childView = adapter.getView(position, childView, container);
						else
							childView = placeholder;
					}
					if (childView != null) {
			    		Message msg = new Message();
			    		msg.what = 1;
			    		messageHandler.handleMessage(msg);
					}
		    		// Always handled, even when nothing was loaded, so the overlay shown at the start
		    		// of the call is always hidden again.
		    		Message msg2 = new Message();
		    		msg2.what = 2;
		    		messageHandler.handleMessage(msg2);

				}
			};
			// Posting defers the whole load, so a reused slot keeps its old content until the task
			// runs.
			messageHandler.post(loadTask);

		}
		
		/**
		 * Scrolls the container to its ring offset plus offsetPos. Callers here always pass 0 for
		 * both offsets.
		 */
		public void scrollPage(int offsetPos, int offsetY, int viewSlot) {
			container.scrollTo(computeOffset(index, viewSlot) + offsetPos, offsetY);
		}
		
		public void focus() {
			container.requestFocus();
		}	 
	}


	
    /**
     * Returns false without touching the detector while touch is disabled.
     */
    private boolean handleTouch(MotionEvent e) {
    	boolean retval = false;
    	if (this.canTouch) {
    		retval = gestureDetector.onTouchEvent(e);
    		if (e.getAction() == MotionEvent.ACTION_UP) {
    		}
    	}
    	return retval;
        
    }

	
	private class GestureListener extends
	GestureDetector.SimpleOnGestureListener {
	     
	     /**
	      * Returning true is what lets later events of the gesture reach this view. It also
	      * latches isTouched, which nothing here clears.
	      */
	     @Override
	     public boolean onDown(MotionEvent e) {
	    	 isTouched = true;
	          return true;
	          }
	     
	
	     /**
	      * Scrolls and flings are consumed but move nothing. Pages advance only through fling()
	      * and D-pad right.
	      */
	     @Override
	     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	 
	    	  		
	    	 return true;
	     }

	     @Override
	     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {		
	
	          return true;
	     }
	     
	     @Override
	     public void onLongPress(MotionEvent e) {
	     }
	     
	     /**
	      * A double tap stops the activity's run and closes it.
	      */
	     @Override
	     public boolean onDoubleTap(MotionEvent event) {
	    	 activity.setRunning(false);
	    	    activity.finish();
	         return true;
	     }
	     
	     /**
	      * Single taps are not consumed.
	      */
	     @Override
	     public boolean onSingleTapUp(MotionEvent event) {
	         return false;
	     }
	}

	/**
	 * Becomes true on the first touch-down that gets through handleTouch and stays true
	 * afterwards.
	 */
	private boolean isTouched = false;
	public boolean getIsTouched() {
		return isTouched;
	}
	
}
