/*
 * Shows adapter-supplied photo views one at a time and moves forward to the next one with an
 * animated transition chosen from the host activity's transitionType. Three page slots form a
 * ring. One slot is on screen, one holds the next adapter position and one the previous. Each
 * transition shifts the ring by one, animates the old and new slots, and reloads the slot that
 * fell behind with the position after the new one. Some transition types rebuild the new page as
 * image tiles that animate individually. The hosting context must be a PlayFlingActivity, and
 * setAdapter must run before any transition so the slots and animDuration are set.
 */
package com.bramerel.easyphotoplayer.play;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.bramerel.photoplayer.utility.BitmapTiler;
import com.bramerel.photoplayer.utility.GridSize;
import com.bramerel.photoplayer.utility.ScreenInfo;
import com.bramerel.photoplayer.utility.ThumbnailInfo;

import java.util.List;
import java.util.Random;

public class FlingGallery2 extends FrameLayout {
    private Context context;
    /**
     * Ring of three page slots; currentIndex says which one is on screen, and
     * wrapNext/wrapPrevious step around it.
     */
    private GalleryPage[] pages;
    private Adapter adapter;

    /**
     * Extra gap added to pageWidth when computeOffset places neighbouring slots; it takes effect
     * on the next scrollPage call.
     */
    private int paddingWidth = 0;

    /**
     * Makes nextPosition and previousPosition wrap around the ends of the adapter instead of
     * stepping past them.
     */
    private boolean circular = true;

    private int pageWidth = 0;

    private int pageHeight = 0;

    /**
     * Set to -1 by flingNext for the length of performTransition and reset to 0 at its end, so
     * getFlingDirection reads -1 only while a transition is being set up.
     */
    private int flingDirection = 0;

    /**
     * Adapter position of the page on screen; performTransition advances it by one through
     * nextPosition before any slot moves.
     */
    private int currentPosition = 0;

    /**
     * Slot in pages (0 to 2) that is currently on screen; starts at 0 and becomes wrapNext of
     * itself on each completed transition.
     */
    private int currentIndex = 0;

    /**
     * previousIndex is a slot in pages, while nextIndex holds an adapter position that
     * performTransition loads into that slot.
     */
    private int previousIndex = 0;
   
    private int nextIndex = 0;
    
    /**
     * When false, handleTouch passes nothing to the gesture detector and reports the event as
     * unhandled.
     */
    private boolean canTouch = true;
    
    public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}
    
    private GestureDetector gestureDetector;
    
    Boolean busy = false;

	/**
	 * Read by the animation listeners only when an animation ends, so they act on whatever slots
	 * the most recent transition stored here.
	 */
	private int exitingIndex = 0;
	private int enteringIndex = 0;

	/**
	 * Once true, every transition draws a fresh random type from 0 to 7 and uses the first switch
	 * in performTransition.
	 */
	private boolean transitionPicked = false;
	private PlayFlingActivity playActivity;
	/**
	 * Number of tiles along the split direction in populateGrid, and along both directions in
	 * populateRandomGrid.
	 */
	private static int gridSize = 15; 
    /**
     * Set after a strip-grid transition so the next random transition empties the tile-filled slot
     * before it animates out.
     */
    private boolean clearPending = false;
    /**
     * Base length in milliseconds for every transition; each type scales it by its own factor. It
     * stays 0 until setAdapter runs.
     */
    private long animDuration;
    private int cachedHeight;
    
    public FlingGallery2(Context context)
    {
    	this(context, null);  
    }

    public FlingGallery2(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FlingGallery2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The context must be a PlayFlingActivity, or this cast throws; the activity supplies the
        // transition type, the flip interval and the touch overlay control.
        this.playActivity = (PlayFlingActivity)context;
        this.context = context;
        adapter = null;
        cachedHeight = this.getHeight();
        // Each GalleryPage adds its own layout to this FrameLayout in order 0, 1, 2, so slot 2 is
        // drawn over the others unless a slot is brought to front.
        pages = new GalleryPage[3]; 
        pages[0] = new GalleryPage(0, this);
        pages[1] = new GalleryPage(1, this);
        pages[2] = new GalleryPage(2, this);
        gestureDetector = new GestureDetector(new GestureListener());
    }

    /**
     * Only stored here; pages move by the new width the next time scrollPage runs, for example
     * from onLayout.
     */
    public void setPaddingWidth(int width)
    {
        paddingWidth = width;
    }

    public int getGalleryCount() 
    {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getFirstPosition()
    {
        return 0;
    }

    /**
     * With zero items this is 0, the same as with one item, so position 0 still passes the range
     * check in loadPage.
     */
    public int getLastPosition()
    {
        return getGalleryCount() == 0 ? 0 : getGalleryCount()-1;
    }

    /**
     * With 10 items and wrapping on, previousPosition(0) gives 9. Without wrapping it would give
     * -1, which loadPage treats as out of range and shows the empty container.
     */
    private int previousPosition(int index)
    {
        int previous = index-1;
        if (previous < getFirstPosition()) {
            previous = getFirstPosition()-1;
            if (circular) {
                previous = getLastPosition();
            }
        }
        return previous;
    }

    /**
     * With 10 items and wrapping on, nextPosition(9) gives 0. Without wrapping it gives 10, which
     * loadPage treats as out of range.
     */
    private int nextPosition(int index)
    {
        int next = index+1;
        if (next > getLastPosition()) {
            next = getLastPosition()+1;
            if (circular) {
                next = getFirstPosition();
            }
        }
        return next;
    }

    /**
     * Steps backward around the three-slot ring, so 0 becomes 2, 2 becomes 1 and 1 becomes 0.
     */
    private int wrapPrevious(int index)
    {
        int back = index - 1;
        if (back < 0) {
            back = 2;
        }


        return back;
    }

    /**
     * Steps forward around the three-slot ring, so 2 becomes 0 and the result always differs from
     * the input.
     */
    private int wrapNext(int index)
    {
        int forward = index + 1;
        if (forward > 2) {
            forward = 0;
        }


        return forward;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r ,b);
        // The page size is captured on every layout, but slots are repositioned only when the
        // bounds actually changed.
        pageWidth = r - l;
        pageHeight = t - b;
        if (changed) {


            pages[0].scrollPage(0, 0, currentIndex);
            pages[1].scrollPage(0, 0, currentIndex);
            pages[2].scrollPage(0, 0, currentIndex);
        }
    }

    /**
     * Loads slot 0 with the given position, slot 1 with the next and slot 2 with the previous.
     * This matches computeOffset with currentIndex 0: slot 1 sits to the right and slot 2 to the
     * left.
     */
    public void setAdapter(Adapter adapter, int index)
    {
        this.adapter = adapter;
        currentPosition = index;
        currentIndex = 0;
        pages[0].loadPage(currentPosition);
        pages[1].loadPage(nextPosition(currentPosition));
        pages[2].loadPage(previousPosition(currentPosition));
        pages[0].scrollPage(0,0,currentIndex);
        pages[1].scrollPage(0,0,currentIndex);
        pages[2].scrollPage(0,0,currentIndex);
        //Set the animation duration to the controllable playback interval, up to a max of 1.2 seconds
        animDuration = playActivity.flipIntervalMs;
        // For example, a flip interval of 3000 ms gives 1200, while 900 ms stays 900.
        if (animDuration > 1200) { animDuration = 1200; }
    }

    /**
     * Returns the horizontal scroll for a slot relative to the shown one. With pageWidth 1080,
     * padding 0 and currentIndex 0, slot 0 gets 0, slot 1 gets -1080 (content one page to the
     * right) and slot 2 gets 1080 (one page to the left).
     */
    private int computeOffset(int pageIndex, int currentIndex)
    {
        int offset = pageWidth + paddingWidth;
        if (pageIndex == wrapPrevious(currentIndex)) {
        } else if (pageIndex == wrapNext(currentIndex)) {
            offset = offset * -1;
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * The only forward path, shared by the right D-pad key and callers outside this view; there is
     * no backward transition.
     */
    public void flingNext()
    {
        flingDirection = -1;
        performTransition();
    }

    /**
     * The right D-pad key advances. The left key is consumed with no effect, and all other keys go
     * to FrameLayout.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean rslt = true;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_RIGHT :
                flingNext();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT :
                break;
            default:
                rslt = super.onKeyDown(keyCode, event);
        }
        return rslt;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }
   
    
    /**
     * Attached to the outgoing animation of most transition types.
     */
    Animation.AnimationListener scrollResetListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// After the old slot finishes animating out, scrolling it one page width to the right
			// moves it out of view so it no longer covers the new page.
			pages[exitingIndex].layout.scrollTo(-pageWidth, 0);
		}
    };
    
    /**
     * Used only by the random spread transition: the new page appears only after the old one has
     * finished leaving.
     */
    Animation.AnimationListener clearViewsListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The old slot's views are dropped here, and the next loadPage into that slot adds a
			// view back.
			pages[exitingIndex].layout.removeAllViews();
			pages[enteringIndex].layout.scrollTo(0, 0);
			// Scrolls the entering slot on screen and starts its pending in-animation only now, so
			// the spread-in follows the spread-out.
			pages[enteringIndex].layout.startLayoutAnimation();
		}
};
    
    
    /**
     * Advances one page. It first updates the position bookkeeping, then plays the chosen
     * transition between the old slot and the next slot, and finally reloads the slot that fell
     * behind. For example, with currentIndex 0 and position 5 of 10, newIndex is 1,
     * currentPosition becomes 6, previousIndex is 2 and nextIndex is 7; slot 1 is shown and slot 2
     * loads position 7.
     */
    void performTransition() {
    	int previousIndexLocal = currentIndex;
    	int newIndex = wrapNext(currentIndex);
        currentPosition = nextPosition(currentPosition);
        previousIndex = wrapPrevious(currentIndex);
        nextIndex = nextPosition(currentPosition);
       
          
        if(newIndex != currentIndex)
        {
        		
        	// On the first call, transition type 0 is replaced by a random type from 0 to 7, and
        	// random mode is marked. After that, every call picks a fresh random type. Non-zero
        	// starting types skip random mode and go to the second switch below.
        	if(transitionPicked == false)
        	{
            	//Transition type 0 means no transition chosen yet; pick a random one
            	if(playActivity.transitionType == 0)
            	{
            		transitionPicked = true;
            		// Seeding with the current time gives a type from 0 to 7, which is why the
            		// first switch covers only cases 0 to 7.
            		long seed = System.currentTimeMillis();
            		Random rand = new Random(seed);
            		final int T_MAX = 8;            	
            		int t = rand.nextInt(T_MAX);
            		playActivity.transitionType = t;
            	}
        	}
        	else
        	{
        		//Random mode: pick a new transition for every flip
        		transitionPicked = true;
        		long seed = System.currentTimeMillis();
        		Random rand = new Random(seed);
        		final int T_MAX = 8;
        		int t = rand.nextInt(T_MAX);
        		playActivity.transitionType = t;
        	}
        	
        	// Random mode uses the first switch. A fixed non-zero type uses the second switch,
        	// where the same numbers stand for different animations.
        	if(transitionPicked )
        	{
        		if(clearPending)
            	{
            		// The strip tiles left in this slot by the last grid transition are removed
            		// before the slot animates out.
            		pages[previousIndexLocal].layout.removeAllViews();
            		clearPending = false;
            	}
            	
        		long seed;
        		Random rand;
            	switch(playActivity.transitionType)
            	{
            	case 0:
        		{
            		//Compute animation length based on total interval between flips 
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
    				outAnimation.setAnimationListener(scrollResetListener);
    				// With animDuration 1200, this gives 804 ms for both the out and the in
    				// animation.
    				outAnimation.setDuration((long) (animDuration * 0.67));

    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
    				inAnimation.setDuration((long) (animDuration * 0.67));
    				 				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[newIndex].layout.setAnimation(inAnimation);
    				// Stored before the animations start, so scrollResetListener knows which slot
    				// to move away when the out-animation ends.
    				exitingIndex = previousIndexLocal;
    				
    				// The new slot is scrolled on screen, and the slot behind is pushed one page
    				// width to the left, out of view, before it is reloaded.
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;
    				// Loads the adapter position after the new current one into the slot behind,
    				// ready for the next transition.
    				pages[previousIndex].loadPage(nextIndex);				
    		 
            		break;
        		}
        		case 1:
        		{
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_2);
    				outAnimation.setAnimationListener(scrollResetListener);
    				outAnimation.setDuration((long) (animDuration * 0.67));

    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_2);
    				inAnimation.setDuration((long) (animDuration * 0.67));
    				 				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				exitingIndex = previousIndexLocal;
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;
    				pages[previousIndex].loadPage(nextIndex);
    				
    				
            		break;
            	}
            	case 2:
            	{
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out_2);
    				outAnimation.setAnimationListener(scrollResetListener);
    				outAnimation.setDuration((long) (animDuration * 0.97));

    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_2);
    				inAnimation.setDuration((long) (animDuration * 0.97));
    				 				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				exitingIndex = previousIndexLocal;
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;
    				pages[previousIndex].loadPage(nextIndex);
            		
            		break;
            	}
            	case 3:
            	{
            		
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_out_2);
    				outAnimation.setAnimationListener(scrollResetListener);
    				// This out-animation is started before the in-animation is even set, and runs
    				// for half as long: 396 ms against 804 ms when animDuration is 1200.
    				outAnimation.setDuration((long) (animDuration * 0.33));
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				
    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_2);
    				inAnimation.setDuration((long) (animDuration * 0.67));

    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				exitingIndex = previousIndexLocal;
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;
    				pages[previousIndex].loadPage(nextIndex);
    				
    				
    				
            		break;
            	}
            	case 4:
            	{
            		
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
    				//Attach the listener to the animation
    				outAnimation.setAnimationListener(scrollResetListener);
    				outAnimation.setDuration((long) (animDuration * 0.45));

    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
    				inAnimation.setDuration((long) (animDuration * 0.60));
    				 				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				exitingIndex = previousIndexLocal;
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;   
    				
    				pages[previousIndex].loadPage(nextIndex);
            		
            		break;
            	}
            	case 5:
            	{
    				//Perspective out
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.perspective_out_2);
    				outAnimation.setAnimationListener(scrollResetListener);
    				outAnimation.setDuration((long) (animDuration * 0.6));

    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.perspective_2);
    				inAnimation.setDuration((long) (animDuration * 0.6));
    				 				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				
    				// Both slots lose their background for the perspective effect, and nothing
    				// here restores it for later transitions.
    				pages[previousIndexLocal].layout.setBackgroundResource(android.R.color.transparent);
    				pages[newIndex].layout.setBackgroundResource(android.R.color.transparent);
    				exitingIndex = previousIndexLocal;
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;  
    				pages[previousIndex].loadPage(nextIndex);
            		
            		break;
            	}
            	case 6:
            	{	           		
            		Animation outAnimation, inAnimation;
            		seed = System.currentTimeMillis();
            		rand = new Random(seed);
            		int tMax = 2;

            		// A 50/50 choice between the horizontal and the vertical spread animation
            		// pair.
            		int t = rand.nextInt(tMax);
            		if(t == 0)//Left/Right
            		{
        				outAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_left_right_out_2);
        				inAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_left_right_in_2);
            		}
            		else//Up/Down
            		{
        				outAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_up_down_out_2);
        				inAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_up_down_in_2);
            		}
            		
            		outAnimation.setDuration((long) (animDuration * 0.33));
            		// Unlike the other types, the new slot is revealed by clearViewsListener when
            		// this animation ends, not scrolled into view here.
            		outAnimation.setAnimationListener(clearViewsListener);			
            		
            		inAnimation.setDuration((long) (animDuration * 0.65));

    				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);  
    				pages[newIndex].layout.setAnimation(inAnimation);
    				exitingIndex = previousIndexLocal;  
    				enteringIndex = newIndex; 
            		pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				currentIndex = newIndex;
    				// Only the old slot's animation is started here; the new slot's animation
    				// starts in clearViewsListener.
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[previousIndex].loadPage(nextIndex);    
    				
    				break;
            	}
            	case 7: 
        		{
            		// The tiles built into the new slot below stay there until the next random
            		// transition clears them, because clearPending is now set.
            		clearPending = true;
            		seed = System.currentTimeMillis();
            		rand = new Random(seed);
            		int t = rand.nextInt(2);
        					
        			// The old slot is emptied immediately, so only the tiles of the new slot
        			// animate.
        			pages[previousIndexLocal].layout.removeAllViews();
        			exitingIndex = previousIndexLocal;
        			pages[newIndex].layout.scrollTo(0, 0);
        			pages[previousIndex].layout.scrollTo(pageWidth, 0);
        			
        			
    				Animation gridAnimation;
    				if(t == 0)
    				{
        				gridAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
    				}
    				else
    				{
        				gridAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
    				}

    				gridAnimation.setDuration((long) (animDuration * 0.5));				
        			
        			// Replaces the new slot's adapter view with strips of its image. The adapter
        			// view stays stored in that page, and the next loadPage re-adds it.
        			populateGrid(pages[newIndex], gridAnimation, t);
            		currentIndex = newIndex;
            		
            		pages[previousIndex].loadPage(nextIndex);    
            		break;
        		}
            	
        		}

        	}
        	else
        	{
            	// Only types 1 to 11 have a case here. Any other value moves no slot, even though
            	// currentPosition has already advanced.
            	switch(playActivity.transitionType)
            	{
	    		case 1:
	    		{
	    			//Compute animation length based on total interval between flips 
					Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
					outAnimation.setAnimationListener(scrollResetListener);
					outAnimation.setDuration((long) (animDuration * 0.67));
	 
					Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
					inAnimation.setDuration((long) (animDuration * 0.67));
					 				
					pages[previousIndexLocal].layout.setAnimation(outAnimation);
					pages[newIndex].layout.setAnimation(inAnimation);
					exitingIndex = previousIndexLocal;
					
					pages[newIndex].layout.scrollTo(0, 0);
					pages[previousIndex].layout.scrollTo(pageWidth, 0);
					
					pages[previousIndexLocal].layout.startLayoutAnimation();
					pages[newIndex].layout.startLayoutAnimation();
					currentIndex = newIndex;
					pages[previousIndex].loadPage(nextIndex);				
			 
	        		break;
	    		}
	    		case 2:
	    		{
	    			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
	    			outAnimation.setAnimationListener(scrollResetListener);
					outAnimation.setDuration((long) (animDuration * 0.67));
					
					Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
					inAnimation.setDuration((long) (animDuration * 0.67));
					 				
					pages[previousIndexLocal].layout.setAnimation(outAnimation);
					pages[newIndex].layout.setAnimation(inAnimation);    			
					exitingIndex = previousIndexLocal;
					
					pages[newIndex].layout.scrollTo(0, 0);
					pages[previousIndex].layout.scrollTo(pageWidth, 0);
					
					pages[previousIndexLocal].layout.startLayoutAnimation();
					pages[newIndex].layout.startLayoutAnimation();
					currentIndex = newIndex;
					pages[previousIndex].loadPage(nextIndex);
					
					
	        		break;
	        	}
	        	case 3:
	        	{
					Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
					outAnimation.setAnimationListener(scrollResetListener);
					outAnimation.setDuration((long) (animDuration * 0.33));
	 
					Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
					// The in-animation takes the full animDuration, three times the
					// out-animation's length.
					inAnimation.setDuration((long) (animDuration * 1.0));

					pages[previousIndexLocal].layout.setAnimation(outAnimation);
					pages[newIndex].layout.setAnimation(inAnimation);
					exitingIndex = previousIndexLocal;
					
					pages[newIndex].layout.scrollTo(0, 0);
					pages[previousIndex].layout.scrollTo(pageWidth, 0);
					
					pages[previousIndexLocal].layout.startLayoutAnimation();
					pages[newIndex].layout.startLayoutAnimation();
					currentIndex = newIndex;
					pages[previousIndex].loadPage(nextIndex);
					
					
	        		break;
	        	}
	        	case 4:
	        	{
					Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_out);
					outAnimation.setAnimationListener(scrollResetListener);					
					outAnimation.setDuration((long) (animDuration * 0.33));

					pages[previousIndexLocal].layout.setAnimation(outAnimation);
					
					Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
					inAnimation.setDuration((long) (animDuration * 0.67));

					pages[newIndex].layout.setAnimation(inAnimation);    			
					exitingIndex = previousIndexLocal;
					
					pages[newIndex].layout.scrollTo(0, 0);
					pages[previousIndex].layout.scrollTo(pageWidth, 0);
					
					pages[previousIndexLocal].layout.startLayoutAnimation();
					pages[newIndex].layout.startLayoutAnimation();
					currentIndex = newIndex;
					pages[previousIndex].loadPage(nextIndex);

	        		break;
	        	}
	        	case 5:
	        	{
					Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
					outAnimation.setAnimationListener(scrollResetListener);
					outAnimation.setDuration((long) (animDuration * 0.45));
	 
					Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
					inAnimation.setDuration((long) (animDuration * 0.60));
					 				
					pages[previousIndexLocal].layout.setAnimation(outAnimation);
					pages[newIndex].layout.setAnimation(inAnimation);    			
					exitingIndex = previousIndexLocal;
					
					pages[newIndex].layout.scrollTo(0, 0);
					pages[previousIndex].layout.scrollTo(pageWidth, 0);
					
					pages[previousIndexLocal].layout.startLayoutAnimation();
					pages[newIndex].layout.startLayoutAnimation();
					currentIndex = newIndex;
					pages[previousIndex].loadPage(nextIndex);

	        		break;
	        	}
	        	case 6:
	        	{
					//Perspective out
					Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.perspective_out);
					outAnimation.setAnimationListener(scrollResetListener);					
					outAnimation.setDuration((long) (animDuration * 0.6));
	 
					Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.perspective);
					inAnimation.setDuration((long) (animDuration * 0.6));
					 				
					pages[previousIndexLocal].layout.setAnimation(outAnimation);
					pages[newIndex].layout.setAnimation(inAnimation);    			
					
					pages[previousIndexLocal].layout.setBackgroundResource(android.R.color.transparent);
					pages[newIndex].layout.setBackgroundResource(android.R.color.transparent);
					exitingIndex = previousIndexLocal;
					
					pages[newIndex].layout.scrollTo(0, 0);
					pages[previousIndex].layout.scrollTo(pageWidth, 0);
					
					pages[previousIndexLocal].layout.startLayoutAnimation();
					pages[newIndex].layout.startLayoutAnimation();
					currentIndex = newIndex;
					pages[previousIndex].loadPage(nextIndex);

	        		break;
	        	}
	        	case 7:
        		{	           		
        			Animation inAnimation;
    	    		long t_seed = System.currentTimeMillis();
    	    		Random t_rand = new Random(t_seed);
    	    		if(t_rand.nextInt(2) == 0)//Left/Right
    	    		{	
    					inAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
    	    		}
    	    		else//Up/Down
    	    		{
    					inAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
    	    		}
    	    		
    				inAnimation.setDuration((long) (animDuration * 0.67)); 			 
    				
    				// The old slot is cleared at once rather than animated out; only the new slot
    				// spreads in.
    				pages[previousIndexLocal].layout.removeAllViews();
    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				exitingIndex = previousIndexLocal;
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;
	        		pages[previousIndex].loadPage(nextIndex); 	    						

	    			break;
        		}
	        	case 8: 
        		{
            		long seed = System.currentTimeMillis();
            		Random rand = new Random(seed);
            		int t = rand.nextInt(2);
        					
        			pages[previousIndexLocal].layout.removeAllViews();
        			exitingIndex = previousIndexLocal;

        			pages[newIndex].layout.scrollTo(0, 0);
        			pages[previousIndex].layout.scrollTo(pageWidth, 0);        	

    				Animation outAnimation;
    				if(t == 0)
    				{
        				outAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
    				}
    				else
    				{
        				outAnimation = AnimationUtils.loadAnimation(context, R.anim.spread_up_down) ;
    				}

    				outAnimation.setDuration((long) (animDuration * 0.5));				
        			
        			// Same strip grid as random type 7, but clearPending is not set here, so the
        			// tiles are only replaced when this slot is next loaded or rebuilt.
        			populateGrid(pages[newIndex], outAnimation, t);

            		currentIndex = newIndex;
            		
            		pages[previousIndex].loadPage(nextIndex);    
            		break;
        		}
	        	
	        	case 9: 
        		{
	        		pages[previousIndexLocal].layout.removeAllViews();
        					
        			exitingIndex = previousIndexLocal;
        			pages[newIndex].layout.scrollTo(0, 0);
        			pages[previousIndex].layout.scrollTo(pageWidth, 0);
        			    				
        			// Builds a full tile grid with staggered per-tile durations on the new slot;
        			// no slot-level animation is set.
        			populateRandomGrid(pages[newIndex]);
            		
            		currentIndex = newIndex;
            		pages[previousIndex].loadPage(nextIndex);    
            		break;
        		}

	        	case 10:
	        	{
    				Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_right_out);
    				//Attach the listener to the animation
    				outAnimation.setAnimationListener(scrollResetListener);
    				outAnimation.setDuration((long) (animDuration * 0.97));

    				Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_left_in);
    				inAnimation.setDuration((long) (animDuration * 0.97));
    				 				
    				pages[previousIndexLocal].layout.setAnimation(outAnimation);
    				pages[newIndex].layout.setAnimation(inAnimation);    			
    				exitingIndex = previousIndexLocal;
    				
    				pages[newIndex].layout.scrollTo(0, 0);
    				pages[previousIndex].layout.scrollTo(pageWidth, 0);
    				
    				pages[previousIndexLocal].layout.startLayoutAnimation();
    				pages[newIndex].layout.startLayoutAnimation();
    				currentIndex = newIndex;
    				
            		pages[previousIndex].loadPage(nextIndex);    
            		
	        		break;
	        	}
	        	case 11:
	        	{
	        		//Plain switch without animation
	        		exitingIndex = previousIndexLocal;
	        		pages[newIndex].layout.scrollTo(0, 0);
	        		// With no animation, both the old slot and the slot behind are moved one page
	        		// width to the left at once.
	        		pages[previousIndexLocal].layout.scrollTo(pageWidth, 0);
	        		pages[previousIndex].layout.scrollTo(pageWidth, 0);
	        		currentIndex = newIndex;
	        		pages[previousIndex].loadPage(nextIndex);
	        		break;
	        	}
            	}
        	}

        }
        // Give focus to the page now shown
        pages[currentIndex].focusPage();
        // Cleared after the focus call, so listeners running inside this method still see -1.
        flingDirection = 0;
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public int getFlingDirection()
    {
        return flingDirection;
    }

    /**
     * Returns the detector's result, so the view keeps receiving a gesture only when onDown
     * accepted it; with canTouch off, every event is declined.
     */
    private boolean handleTouch(MotionEvent event)
    {
    	boolean rtn = false;
    	
    	if(canTouch)
    	{
	        rtn = gestureDetector.onTouchEvent(event);
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	        }
    	}
        return rtn;
    }

    /**
     * One slot of the ring. It owns a LinearLayout added to the gallery, the adapter view
     * currently shown in it, and an empty placeholder for out-of-range positions.
     */
    private class GalleryPage
    {
        private View view;

        private int index;

        private FrameLayout parent;

        /**
         * The view the gallery scrolls, animates and fills with tiles; transitions reach into it
         * directly.
         */
        public LinearLayout layout;

        private FrameLayout container;

        public GalleryPage(int index, FrameLayout parent)
        {
            this.view = null;
            this.container = null;
            this.layout = null;
            this.index = index;
            this.parent = parent;
            // Fill-parent placeholder used as the page view when a position is outside the
            // adapter's range.
            this.container = new FrameLayout(context);
            this.container.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            this.layout = new LinearLayout(context);
            this.layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            this.layout.setGravity(Gravity.CENTER_VERTICAL);
            parent.addView(this.layout);
        }

        /**
         * Asynchronously replaces this slot's view with the adapter view for the position.
         * Out-of-range positions show the empty placeholder instead.
         */
        public void loadPage(final int position)
        {
        	// The touch overlay is made visible while a page loads. Message 2, handled last by the
        	// posted task, hides it again.
        	playActivity.setGalleryTouchable(View.VISIBLE);
        	
        	// The view work is posted to the handler, so it runs on the UI thread after the caller,
        	// in this order: remove the old view, add the new one, hide the overlay.
        	Runnable loadTask = new Runnable()
            {
        		 @Override
        		 public void run() 
        		 {
		            // The old view is removed before getView is called, so the adapter receives it
		            // detached and can reuse it as the convert view.
		            if (view != null) 
		            {
		                Message msg = new Message();
		                msg.what = 0;
		                msg.obj = view;
		                handler.handleMessage(msg);		            	
		            }
		            
		            if (adapter != null) 
		            {
		                // For example, with 10 items, position 10 or -1 falls outside 0 to 9.
		                if (position >= getFirstPosition() && position <= getLastPosition())
		                {
		                    // With a null adapter this step is skipped, and the previous view is
		                    // re-added unchanged.
		                    view = adapter.getView(position, view, layout);
		                } 
		                else 
		                {
		                    view = container;
		                }
		            }
		
		            if (view != null) 
		            {
		                Message msg = new Message();
		                msg.what = 1;
		                handler.handleMessage(msg); 
		            }
		            
		            Message msg = new Message();
		            msg.what = 2;
		            handler.handleMessage(msg);	            
        		 }
            };
            
            // The task runs later on the handler's thread, so a caller that reads the page's views
            // right after loadPage still sees the old content.
            handler.post(loadTask);
        }

        /**
         * Scrolls this slot to its ring offset relative to the given shown slot, plus an extra x;
         * onLayout and setAdapter pass x and y of 0.
         */
        public void scrollPage(int x, int y, int pageIndex)
        {
            layout.scrollTo(computeOffset(index, pageIndex)+x,y);
        }

        public void focusPage() 
        {
            layout.requestFocus();
        }

        /**
         * Created when the page is constructed, so it is bound to that thread's looper. loadPage
         * calls handleMessage on it directly, so the message steps run synchronously inside the
         * posted task.
         */
        private Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 0 :
                    {
                        View targetView = (View) msg.obj;
                        layout.removeView(targetView);
                        break;
                    }
                    case 1 :
                    {
                        // Adds the page's current view, not a view carried in the message.
                        layout.addView(view,new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT));
                        break;
                    }
                    case 2:
                    {
                    	// Last step of every load, run even when no view was added.
                    	playActivity.setGalleryTouchable(View.GONE);
                    	break;
                    }
                }
                
            }
        };
    }

	
    /**
     * Rebuilds the page as image strips that share one animation. Direction 0 gives side-by-side
     * strips, and 1 gives stacked strips. Any exception, such as a missing tag or an image that
     * fails to load, is swallowed and can leave the page empty, because the old views are removed
     * first.
     */
    private void populateGrid(GalleryPage page, Animation animation, int direction)
    {
    	try
    	{
	    	//Remove all existing views from this page
	    	page.layout.removeAllViews();   
	    	// The adapter view's tag must be the image name String; the image is reloaded from
	    	// that name rather than taken from the view.
	    	String currentImageName = (String)page.view.getTag();
	    	Bitmap bitmap = null;
	    	boolean hasPNG = false;
	    	
	    	// A PNG image is loaded once at scale 2. Other images retry at scale 4 when scale 2
	    	// yields null.
	    	if(currentImageName.toUpperCase().endsWith("PNG"))
    		{
	    		bitmap = ImageUtils.loadScaledBitmapWithScale(context, currentImageName, 2);
	    		hasPNG = true;
    		}
    		else
    		{
	    		if(hasPNG == false)
	    		{
	    			bitmap = ImageUtils.loadScaledBitmapWithScale(context, currentImageName, 2);
	    		}
	    		if(bitmap == null)
		    	{
	    			//Try sampling by 4
	    			bitmap = ImageUtils.loadScaledBitmapWithScale(context, currentImageName, 4);
		    	}
    		}
	
	    	List<ThumbnailInfo> splitBitmaps;
	
            // The split direction and the page orientation match, so the strips line up along the
            // page.
            if(direction == 0)
            {
            	page.layout.setOrientation(LinearLayout.HORIZONTAL);
            	page.layout.setGravity(Gravity.CENTER);
            	splitBitmaps = BitmapTiler.splitBitmapPadded(bitmap, gridSize, 1); 
            }
            else
            {
            	page.layout.setOrientation(LinearLayout.VERTICAL);
            	page.layout.setGravity(Gravity.CENTER);
            	splitBitmaps = BitmapTiler.splitBitmapPadded(bitmap, 1, gridSize);

            }            	
	
	        for(int i = 0; i < splitBitmaps.size(); i++)
	        {
	        	LinearLayout tempLayout = new LinearLayout(context);
	        	
	    		ImageView tempView = new ImageView(context);
	
	    		// LinearLayout.HORIZONTAL is 0, so this branch matches direction 0 chosen above.
	    		if(direction == LinearLayout.HORIZONTAL)
	    		{
	        		// The tile was cut from a downscaled bitmap, so its size is multiplied by
	        		// ScreenInfo.defaultSampleSize to cover the screen area it came from.
	        		tempLayout.setLayoutParams(new LinearLayout.LayoutParams(splitBitmaps.get(i).thumbnail.getWidth()*ScreenInfo.defaultSampleSize, FrameLayout.LayoutParams.FILL_PARENT));
	        		tempLayout.setOrientation(LinearLayout.HORIZONTAL);
	        		tempLayout.setGravity(Gravity.CENTER_HORIZONTAL); 

	        		tempView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		            tempView.setImageBitmap(splitBitmaps.get(i).thumbnail);		            
		            tempLayout.addView(tempView,new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.FILL_PARENT,
	                        LinearLayout.LayoutParams.FILL_PARENT));
		            
	    		}
	    		else
	    		{
	        		tempLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, splitBitmaps.get(i).thumbnail.getHeight()*ScreenInfo.defaultSampleSize));
	        		tempLayout.setOrientation(LinearLayout.VERTICAL);
	        		tempLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	        		
	        		tempView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		            tempView.setImageBitmap(splitBitmaps.get(i).thumbnail);		            
		            tempLayout.addView(tempView,new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.FILL_PARENT,
	                        LinearLayout.LayoutParams.FILL_PARENT));

	    		}
	
	            page.layout.addView(tempLayout);
	            // Every strip gets the same Animation instance, so all strips play in step.
	            tempLayout.setAnimation(animation);       
	            tempLayout.startLayoutAnimation();
	        }    
    	}
    	catch (Exception ex)
    	{
    		//Ignore
    	}
    }
    
    /**
     * Rebuilds the page as a full grid of tiles, row by row. Each tile gets its own spread
     * animation, with a length staggered by one of three formulas picked at random. Any exception
     * is swallowed, which can leave the page partly built.
     */
    private void populateRandomGrid(GalleryPage page)
    {
    	try
    	{
	    	long seedValue = System.currentTimeMillis();
			Random r = new Random(seedValue);
			int TMax = 3;
			int staggerFormula;
			// Picks a stagger formula: 0 for distance from centre, 1 for the upper-left to
			// lower-right ramp, 2 for the rows and left columns.
			staggerFormula = r.nextInt(TMax);
	    	    	
	    	
	    	String currentImageName = (String)page.view.getTag();
	    	Bitmap bitmap = null;
	    	boolean hasPNG = false;
	    	
	    	if(currentImageName.toUpperCase().endsWith("PNG"))
    		{
	    		bitmap = ImageUtils.loadScaledBitmapWithScale(context, currentImageName, 2);
	    		hasPNG = true;
    		}
    		else
    		{
	    		if(hasPNG == false)
	    		{
	    			bitmap = ImageUtils.loadScaledBitmapWithScale(context, currentImageName, 2);
	    		}
	    		if(bitmap == null)
		    	{
	    			//Try sampling by 4
	    			bitmap = ImageUtils.loadScaledBitmapWithScale(context, currentImageName, 4);
		    	}
    		}
	
	    	// Unlike populateGrid, the bitmap is split into equal tile counts in both directions
	    	// with the unpadded split.
	    	List<ThumbnailInfo> splitBitmaps = BitmapTiler.splitBitmap(bitmap, gridSize, gridSize);

        	//Remove all existing views from this page
        	page.layout.removeAllViews();   
        	// Raises this slot above the other two, since a FrameLayout draws later children on
        	// top.
        	page.layout.bringToFront();
        	
        	LinearLayout layoutWrapper = new LinearLayout(context);
        	page.layout.addView(layoutWrapper,new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
        	layoutWrapper.setOrientation(LinearLayout.VERTICAL);
        	layoutWrapper.setGravity(Gravity.CENTER);
        	
        	Animation animation;
        	int thumbsWide = 0, thumbsHigh = 0;
        	// The grid size gives the rows and columns used to index the tile list; the loops rely
        	// on it matching the split above.
        	GridSize grid = BitmapTiler.computeGridSize(bitmap,gridSize,gridSize);
        	
        	thumbsWide = grid.columns;
        	thumbsHigh = grid.rows;
        	int iWidth = bitmap.getWidth();
	        for(int i = 0; i<thumbsHigh; i++)
	        {
	        	LinearLayout horizontalWrapper = new LinearLayout(context);
	        	// Each row is as wide as the whole scaled-up image, and as tall as its first tile.
	        	horizontalWrapper.setLayoutParams(new LinearLayout.LayoutParams(iWidth*ScreenInfo.defaultSampleSize, splitBitmaps.get(i*thumbsWide).thumbnail.getHeight()*ScreenInfo.defaultSampleSize));
	        	horizontalWrapper.setOrientation(LinearLayout.HORIZONTAL);
	        	layoutWrapper.addView(horizontalWrapper);
	        
	        	for(int j = 0; j < thumbsWide; j++)
	        	{
	        		// Row-major index into the tile list; with 15 columns, row 2 and column 3 give
	        		// tile 33.
	        		int mapping = j+i*thumbsWide;
	        		int tileWidth, tileHeight;
	        		
	            	LinearLayout tempLayout = new LinearLayout(context);
	            	
	        		tileWidth = splitBitmaps.get(mapping).thumbnail.getWidth();
	        		tileHeight = splitBitmaps.get(mapping).thumbnail.getHeight();
	        		tempLayout.setLayoutParams(new LinearLayout.LayoutParams(tileWidth*ScreenInfo.defaultSampleSize, tileHeight*ScreenInfo.defaultSampleSize));        		
	        		tempLayout.setGravity(Gravity.CENTER);
	        		
	        		ImageView tempView = new ImageView(context);
    		
            		tempView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	            
    	            tempView.setImageBitmap(splitBitmaps.get(mapping).thumbnail);
    	            
    	            tempLayout.addView(tempView,new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));

    	            horizontalWrapper.addView(tempLayout);
    
    	            float ratio = 0;
    	            
    	            //Different formulas for the duration ratio of each tile
    	            if(staggerFormula == 0)//Grid distance to center
    	            {
    	            	// With a 15 by 15 grid the half sizes are 7, so the corner tile at column
    	            	// 0, row 0 gives 49 / 49 = 1, and any tile in column 7 gives 0.
    	            	int relativeX = splitBitmaps.get(mapping).column - (thumbsWide/2);
    	            	int relativeY = splitBitmaps.get(mapping).row - (thumbsHigh/2);
        	            // The stagger ratio grows with the product of the tile's offsets from the
        	            // centre, read from each tile's column and row, so tiles on the
        	            // centre lines get 0.
        	            ratio = (float)Math.abs(relativeX * relativeY)/((float)(thumbsWide/2) * (thumbsHigh/2));
    	            }
    	            else if(staggerFormula == 1)//Grows from upper left corner to lower right corner
    	            {
	    	            // With a 15 by 15 grid, row 14 and column 14 give 196 / 225, about 0.87,
	    	            // so this formula stays below 1.
	    	            ratio = (float)(i*j)/(float)(thumbsHigh * thumbsWide);
    	            }
    	            else//Grows down the rows and towards the left columns
    	            {
        	            // With a 15 by 15 grid, row 14 and column 0 give 15 * 14 / 225, about
        	            // 0.93, while row 0 gives 0 in every column.
        	            ratio = (float)Math.abs((thumbsWide-j)*i)/(float)(thumbsHigh * thumbsWide);
    	            }
    	            // Caps the ratio so no tile runs longer than 0.7 of animDuration.
    	            if(ratio > 1) { ratio = 1; }
        	          									
	    			// i*j is odd only when both the row and the column are odd, so those tiles
	    			// spread vertically and the rest horizontally.
	    			if((i*j)%2 == 0)
	    			{
	    			   animation = AnimationUtils.loadAnimation(context, R.anim.spread_left_right);
	    			}
	    			else
	    			{
	    				animation = AnimationUtils.loadAnimation(context, R.anim.spread_up_down);
	    			}             		
	            	
	            	//Set animation length based on ratio
	    			animation.setDuration((long) (animDuration*0.7*ratio));				
    	            // With animDuration 1200 and a ratio of 0.5, the tile animates for 420 ms; a
    	            // ratio of 0 gives 0 ms, so the tile appears at once.
    	            tempLayout.setAnimation(animation);    			
	            	tempLayout.startLayoutAnimation();
	            	
	        	}
	        }    
    	}
    	catch (Exception ex)
    	{
    		//Ignore
    	}
    }    

    /**
     * Accepts gestures but performs no navigation; flings and scrolls are consumed without any
     * action.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
        	// Returning true here keeps the rest of the gesture coming to the detector; the flag
        	// is the only visible effect of touching.
        	isTouched = true;
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
        {
        	return true;
        }
    }

	/**
	 * Only onDown writes this field, so once any touch reaches the detector it stays true for the
	 * life of the view.
	 */
	private boolean isTouched = false;
	public boolean getIsTouched() { return this.isTouched; }

}
