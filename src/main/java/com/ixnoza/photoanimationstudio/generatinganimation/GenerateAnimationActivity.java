/*
 * Shows the chosen images in an auto-advancing gallery while a clock runs for up to 15 seconds,
 * and saves captured gallery frames as JPEG files in a cache folder for a later GIF encode. Two
 * background threads only post messages to mainHandler: FrameTicker sends 1 once per frame
 * duration to fling the gallery, and ElapsedTimer sends 889 every 10 ms to redraw the clock, then
 * 789 once the limit is reached or running stops. The recorder posts 799 to frameHandler, which
 * captures the gallery page at that position, but only after a real bitmap has been shown. The
 * static flags isRunning and animationSaved are shared with other screens:
 * SaveAnimationProgressBar sets animationSaved, which turns the stop button into a share button.
 */
package com.ixnoza.photoanimationstudio.generatinganimation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.frame.capture.core.BitmapTools;
import com.frame.capture.core.FrameRecorder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.AppConstants.ImageUpdate;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.MainMenu;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.util.DrawableLoader;
import com.ixnoza.photoanimationstudio.playgif.MainActivity;
import com.bramerel.easyphotoplayer.play.PlaylistHelper;
import com.bramerel.photoplayer.cache.ImageBitmapHelper;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.cache.LoadRequestDrawable;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.bramerel.photoplayer.utility.ScreenInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

// 动画预览页面
public class GenerateAnimationActivity extends FragmentActivity
{
	/**
	 * Image paths from the "data" extra after PlaylistHelper.asPlaylist; static so gallery pages
	 * index into it by position.
	 */
	public static ArrayList<String> imagePaths;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private int actionBarHeight=0;
	
	private View contentView=null;
	
	private int screenWidth=0,screenHeight=0;
	
	public int transitionType=0;
	/**
	 * Set by loadPreferences; drives the ticker's sleep, the fling cut-off and the maxSeconds
	 * limit.
	 */
	public int frameDurationMs=1000;

	/**
	 * Set only in onDestroy; ends the loops of both background threads.
	 */
	private boolean destroyed=false;

	private Thread animationThread;
	private int frameCounter=0;
	
	/**
	 * Static flag written through setRunning; once false, ElapsedTimer stops, flings and frame
	 * saves are skipped.
	 */
	public static boolean isRunning=true;
	
	private int elapsedSeconds=0;
	private int elapsedCentiseconds=0;
	/**
	 * Recording limit in whole seconds, capped at 15 in onCreate.
	 */
	private int maxSeconds=0;

	private String animationFilePath;
	
	private FrameRecorder recorder;
	
	/**
	 * Written by the ElapsedTimer thread and read on the main thread when deciding whether to
	 * fling.
	 */
	private long elapsedMs=0;
	/**
	 * Position of the last frame written to disk; passed to the save-quality dialog as the last
	 * frame index.
	 */
	private int savedIndex=0;
	
	private GeneratingAnimationFlingGallery2 gallery;
	private Thread timerThread;
	
	/**
	 * Set to true by SaveAnimationProgressBar after an encode that was not cancelled.
	 */
	public static boolean animationSaved=false;

	/**
	 * Becomes true on the first non-null bitmap shown, and gates saveFrame so no blank page is
	 * captured.
	 */
	private boolean hasFrame=false;	// 是否有真实的单帧图
	
	private LinearLayout rootLayout,topLayout,leftLayout,middleLayout,rightLayout;
	private RelativeLayout bottomLayout;
	private int galleryPosition;
	
	private ImageView playButton,stopShareButton;
	private TextView durationSecondView,durationMillisView;

	private Drawable saveDrawable,shareDrawable;
	
	// 广告条
	private com.google.android.gms.ads.AdView adView;
	private View bannerContainer=null;
	
	public AnimationPlayer animationPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Reset so a save from an earlier session does not turn the button into share.
		animationSaved=false;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		prefs=getSharedPreferences("base64", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		Intent intent=getIntent();
		
		imagePaths=intent.getStringArrayListExtra("data");
		imagePaths=PlaylistHelper.asPlaylist(imagePaths);
		
		animationFilePath=intent.getStringExtra("animationfilepath");
		
		isRunning=true;
		
		contentView=getLayoutInflater().inflate(R.layout.pa_generate_animation_main, null);
		setContentView(contentView);
		
		animationPlayer=AnimationPlayer.getInstance(this);
		animationPlayer.register(this);
		
		setupLayout();

		disableMenuKey();
		
		// Must run before maxSeconds is computed below, since that uses frameDurationMs.
		initSettings();

		gallery=(GeneratingAnimationFlingGallery2)findViewById(R.id.generate_horizontalview);
		
		// Each call builds a new FrameItemView, which also adds a slide to animationPlayer;
		// convertView is not reused.
		gallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, imagePaths) {
				public View getView(int position, View convertView, ViewGroup parent) {
				return new FrameItemView(getApplicationContext(),position);
			}},
		galleryPosition);
    	
    	int timerInterval=frameDurationMs;
    	// Total playback seconds, e.g. 10 images at 3000 ms give 30, capped to 15; 4 images at
    	// 1000 ms give 4.
    	int passSeconds=(imagePaths.size()*timerInterval)/1000;
    	
    	if(passSeconds>15)
    	{
    		maxSeconds=15;
    	}
    	else
    	{
    		maxSeconds=passSeconds;
    	}
		
		animationThread=new Thread(new ElapsedTimer());
		animationThread.start();
		
    	timerThread=new Thread(new FrameTicker());
    	timerThread.start();
    	
    	// Removes the previous recording's frames before the recorder can post new ones.
    	clearCacheFolders();
    	
    	recorder = FrameRecorder.getInstance(this);
    	// The recorder's frame messages arrive on frameHandler, which calls saveFrame.
    	recorder.setHandler(frameHandler);
    	recorder.register(this);
    	
		setupAd();
	}
	
	
	
	/**
	 * One gallery page: a full-size ImageView whose LoadRequestDrawable loads the image for its
	 * position, plus a SlideItem registered with animationPlayer.
	 */
	private class FrameItemView extends LinearLayout
	{
		public FrameItemView(Context context,int position)
		{
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			setLayoutParams(imageParams);
			
			ImageView imageView=new ImageView(context);
			
	        int clampedPosition=position;
	        // Clamps positions past the end to the last index, e.g. position 7 with 5 paths
	        // becomes 4.
	        if(clampedPosition>imagePaths.size()-1)
	        {
	        	clampedPosition=imagePaths.size()-1;
	        }
	        
	        boolean needsVideoSave=false;
	        
	        if(needsVideoSave)
	        {
				imageView.setImageBitmap(null);
	        }
	        else
	        {
		        LoadRequestDrawable drawable;
		        
		        // Effect and rotation are stored per slide under keys ending with the slide index.
		        int effect=prefs.getInt(AppConstants.photoEffectKey+clampedPosition, 0);
    			int rotation=prefs.getInt(AppConstants.photoRotationKey+clampedPosition, 0);
    			
    			ImageLoadRequest req=null;
    			
		        if(!needsVideoSave)
		        {
		        	// The request carries the ImageView, so showFrame can check later that a
		        	// loaded bitmap still belongs to this view.
		        	req=new ImageLoadRequest(GenerateAnimationActivity.this, clampedPosition, null, imagePaths.get(clampedPosition), imageView);
		        }
		        
				drawable = new LoadRequestDrawable(req);
				
		        imageView.setImageDrawable(drawable);
		        
    			SlideItem slideItem=new SlideItem();
    			slideItem.slideId=clampedPosition;
    			slideItem.slideName=imagePaths.get(clampedPosition);
    			slideItem.slideEffect=effect;
    			slideItem.slideRotation=rotation;
    			slideItem.slideSource=req;
    			
    			animationPlayer.addSlide(slideItem);
	        }
	        
	        addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	        setTag(imagePaths.get(clampedPosition));
		}
    }
	
	
	
	private void initSettings()
	{
		loadPreferences();
	}

	private void loadPreferences()
	{
		transitionType=prefs.getInt(AppConstants.transitionKey, 0);
		// Speed setting plus one in seconds, e.g. the default 2 gives 3000 ms and setting 0 gives
		// 1000 ms.
		frameDurationMs=(prefs.getInt(AppConstants.speedKey, 2)+1)*1000;
		// Transitions 9 and 8 get at least 3000 ms per frame.
		if(transitionType==9)
		{
			if(frameDurationMs<3000)
			{
				frameDurationMs=3000;
			}
		}
		if(transitionType==8)
		{
			if(frameDurationMs<3000)
			{
				frameDurationMs=3000;
			}
		}
	}

	@Override
	protected void onResume()
	{
		// A save that finished while this screen was hidden shows up here as the share button and
		// a visible play button.
		if(animationSaved)
		{
			stopShareButton.setBackground(shareDrawable);
			playButton.setVisibility(View.VISIBLE);
		}
		super.onResume();
		
		// A recording that onPause interrupted goes on.
		if(isRunning&&!recorder.isRegistered())
		{
			animationPlayer.register(this);
			recorder.register(this);
		}
		
		if (adView != null)
		{
			adView.resume();
		}
	}
	
	@Override
	protected void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		
		super.onPause();
		
		// Unregistered here, so onDestroy releases only what is still registered; onResume
		// registers both again while recording.
		if(animationPlayer.isRegistered())
		{
			animationPlayer.unregister();
		}
		if(recorder.isRegistered())
		{
			recorder.unregister();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the running flag before the player and recorder are released and before the thread
		// loops see destroyed.
		setRunning(false);
		if(animationPlayer.isRegistered())
		{
			animationPlayer.release();
		}
		if(recorder.isRegistered())
		{
			recorder.release();
		}
		
		destroyed=true;
		
		// Wakes the ticker from its sleep so it sees destroyed without waiting a full frame.
		timerThread.interrupt();
		// Deletes the captured frames when the screen goes away.
		ImageFileUtil.deleteQualityLevelTwoDirectory();
		
		if (adView != null)
		{
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	private void disableMenuKey()
	{
		try 
		{
			 // Sets the private sHasPermanentMenuKey field to false through reflection so the
			 // overflow menu shows in the action bar; failures are only printed.
			 ViewConfiguration config = ViewConfiguration.get(this);
			 Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			 menuKeyField.setAccessible(true);
			 menuKeyField.setBoolean(config, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
	    // When the action bar menu is a MenuBuilder, calls its hidden setOptionalIconsVisible
	    // through reflection so item icons show; errors are ignored.
	    if(featureId == Window.FEATURE_ACTION_BAR && menu != null)
	    {
	        if(menu.getClass().getSimpleName().equals("MenuBuilder"))
	        {
	            try
	            {
	                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
	                m.setAccessible(true);
	                m.invoke(menu, true);
	            }
	            catch(Exception e)
	            {
	            }
	        }
	    }
	    return super.onMenuOpened(featureId, menu);
	}
	
	private void setupLayout()
	{
		readScreenSize();
		
		rootLayout=(LinearLayout) findViewById(R.id.generate_root);
		rootLayout.setBackground(MainMenu.backgroundDrawable);
		
		topLayout=(LinearLayout) findViewById(R.id.generate_top);
		
		bottomLayout=(RelativeLayout) findViewById(R.id.generate_bottom);
		leftLayout=(LinearLayout) findViewById(R.id.generate_left);
		middleLayout=(LinearLayout) findViewById(R.id.generate_middle);
		rightLayout=(LinearLayout) findViewById(R.id.generate_right);
		
		actionBarHeight=this.prefs.getInt(AppConstants.actionBarHeightKey, 0);
		
		// Height reserved at the top: ScreenInfo.degreesToPixels(48) if no action bar height is
		// stored, else 1.5 times it, e.g. 96 gives 144.
		int browseHeight=0;
		if(actionBarHeight==0)
		{
			browseHeight=ScreenInfo.degreesToPixels(48);
		}
		else
		{
			browseHeight=actionBarHeight+(int) (actionBarHeight*0.5);
		}
		
		int availableHeight=screenHeight-browseHeight;
		
		// The left and right columns share the width left beside a middle column that is
		// previewWidth*2 wide.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams((screenWidth-ScreenInfo.previewWidth*2)/2, availableHeight*1/3);
		leftLayout.setLayoutParams(param);
		
		param=new LinearLayout.LayoutParams(ScreenInfo.previewWidth*2, ScreenInfo.previewHeight*2);
		middleLayout.setLayoutParams(param);
		
		param=new LinearLayout.LayoutParams((screenWidth-ScreenInfo.previewWidth*2)/2, availableHeight*1/3);
		rightLayout.setLayoutParams(param);
		
		// The bottom bar takes what remains below the taller of a third of the height and the
		// middle column, e.g. available 900 with preview column 400 leaves 500; with 240 it leaves
		// 600.
		if((availableHeight*1/3)>ScreenInfo.previewHeight*2)
		{
			param=new LinearLayout.LayoutParams(screenWidth, availableHeight-availableHeight*1/3);
		}
		else
		{
			param=new LinearLayout.LayoutParams(screenWidth, availableHeight-ScreenInfo.previewHeight*2);
		}
		bottomLayout.setLayoutParams(param);

		durationSecondView=(TextView) findViewById(R.id.generate_bottom_duration_second);
		durationMillisView=(TextView) findViewById(R.id.generate_bottom_duration_millsecond);
		
		// ImageUtils.isAppNameMatch chooses between two save images.
		if(ImageUtils.isAppNameMatch(this))
		{
			saveDrawable=DrawableLoader.loadDrawable(this, R.drawable.save_animation_cn);
		}
		else
		{
			saveDrawable=DrawableLoader.loadDrawable(this, R.drawable.save_animation);
		}
		shareDrawable=DrawableLoader.loadDrawable(this, R.drawable.share_it);
		
		playButton=(ImageView) findViewById(R.id.gen_play);
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(GenerateAnimationActivity.this,MainActivity.class);
				intent.putExtra("gifpath", animationFilePath);
				startActivity(intent);
			}
		});
		
		stopShareButton=(ImageView) findViewById(R.id.gen_stopandshare);
		stopShareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Three stages: while running it stops; once stopped it opens the quality dialog;
				// after a save it shares the file.
				if(isRunning)
	    		{
					setRunning(false);
	    			stopShareButton.setBackground(saveDrawable);
	    		}
				else
				{
					if(animationSaved)
					{
						ImageUtils.shareGif(GenerateAnimationActivity.this,animationFilePath);
					}
					else
					{
						ImageFileUtil.showSaveAnimationQualityDialog(GenerateAnimationActivity.this,savedIndex,animationFilePath);
					}
				}
			}
		});
		
		// Buttons are square at ScreenInfo.degreesToPixels(80), each inside a container a third of
		// the screen wide.
		int buttonSize=ScreenInfo.degreesToPixels(80);
		
		param=new LinearLayout.LayoutParams(screenWidth*1/3, buttonSize);
		RelativeLayout.LayoutParams param2=new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		
		RelativeLayout pl_relativeLayout=(RelativeLayout) findViewById(R.id.pl_relativeLayout);
		RelativeLayout stop_relativeLayout=(RelativeLayout) findViewById(R.id.sgg_relativeLayout);
		pl_relativeLayout.setLayoutParams(param);
		stop_relativeLayout.setLayoutParams(param);
		playButton.setLayoutParams(param2);
		stopShareButton.setLayoutParams(param2);
	}
	
	public void updateTouchable(int value)
	{
		// Touch is enabled only when the value is View.GONE.
		gallery.setCanTouch(value == View.GONE);
	}

	/**
	 * Sleeps a third of the frame duration before the first tick, then a full duration, e.g. 990
	 * ms then 3000 ms; an interrupted sleep still posts its message.
	 */
	public class FrameTicker implements Runnable
	{
		private boolean firstTick=true;
		
		@Override
		public void run()
		{
			while(!destroyed)
			{
				try
				{
					if(firstTick)
					{
						firstTick=false;
						Thread.sleep((long) (frameDurationMs*0.33));
					}
					else
					{
						Thread.sleep(frameDurationMs);
					}
				}
				catch (InterruptedException e)
				{
				}
				
				Message msg=new Message();
				msg.what=1;
				mainHandler.sendMessage(msg);
			}
		}
	}
	
	public class ElapsedTimer implements Runnable
	{
		@Override
		public void run()
		{
			// Polls the wall clock every 10 ms from the thread's start time.
			long startMs=System.currentTimeMillis();
			while(!destroyed)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
				}

				long nowMs=System.currentTimeMillis();
				
				elapsedMs=nowMs-startMs;
				
				// Splits elapsed time, e.g. 12345 ms gives 12 seconds and 1234 % 100 = 34
				// centiseconds.
				elapsedSeconds=(int) (elapsedMs/1000);
				elapsedCentiseconds=(int) (elapsedMs/10);
				elapsedCentiseconds=elapsedCentiseconds%100;
				
				Message msg=new Message();
				msg.what=889;
				mainHandler.sendMessage(msg);
				
				// Posts the stop message once and ends the thread.
				if((elapsedSeconds>=maxSeconds) || !isRunning)
				{
					Message stopMsg=new Message();
					stopMsg.what=789;
					mainHandler.sendMessage(stopMsg);
					break;
				}
			}
		}
	}
	
	private void updateTimerText()
	{
		// Zero-pads both parts, e.g. 5 seconds and 7 centiseconds show "05" and ".07".
		String msFix=".";
		if(elapsedCentiseconds<10)
		{
			msFix=".0";
		}
		
		String sFix="";
		if(elapsedSeconds<10)
		{
			sFix="0";
		}
		
		durationSecondView.setText(sFix+elapsedSeconds);
		durationMillisView.setText(msFix+elapsedCentiseconds);
	}
	
	/**
	 * Created during activity construction, so it handles the threads' messages on the main
	 * thread.
	 */
	public Handler mainHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				{
					int duration=maxSeconds*1000;
					// Skips a fling when less than a third of a frame remains before the limit,
					// e.g. limit 15 s, 14200 ms elapsed, 3000 ms frames: 800 > 1000 is false.
					boolean canNext=duration - (int) elapsedMs > frameDurationMs / 3;
					if(GenerateAnimationActivity.this.isRunning&&canNext)
					{
						gallery.fling();
					}
				}
				break;
				
				case 889:
				{
					updateTimerText();
				}
				break;
				
				case 789:
				{
					stopAnimation();
				}
				break;
				
				case 0:
				{
					// Message 0 carries an ImageUpdate with a loaded bitmap for a gallery page.
					ImageUpdate update=(ImageUpdate) msg.obj;
					showFrame(update);
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	public Handler frameHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 799:
				{
					if(hasFrame)
					{
						// arg1 is the gallery position the recorder wants saved.
						int position=msg.arg1;
						saveFrame(position);
					}
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	private void showFrame(ImageUpdate update)
	{
		WeakReference<ImageView> viewBox=update.imageViewRef;
		ImageLoadRequest request=update.photoSource;

		if(viewBox!=null)
		{
			ImageView img=viewBox.get();
			
			// Only applies the bitmap if the view's current request is still this one, so a late
			// result for a reused view is dropped.
			if(request==ImageBitmapHelper.getRequestFor(img))
			{
				img.setImageBitmap(update.bitmap);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if(update.bitmap!=null)
				{
					if(!hasFrame)
					{
						hasFrame=true;
					}
				}
			}
		}
	}

	// 清缓存
	private void clearCacheFolders()
	{
		// Clears last session's frames and makes sure both output folders exist.
		ImageFileUtil.deleteQualityLevelTwoDirectory();
		
		ImageFileUtil.ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/animation");
		ImageFileUtil.ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo");
	}
	
	// 存帧到缓存动画中
	private void saveFrame(int position)
	{
		// Frames that arrive after stopping are not written.
		if(!isRunning)
		{
			return;
		}
		
		try
		{
			Bitmap bitmap=BitmapTools.captureView(gallery, position);
			
			// Each frame is stored as its position number, e.g. position 3 becomes 3.jpg, which is
			// the name the encoder looks for.
			ImageFileUtil.saveBitmapIfAbsent(bitmap,"/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo"+ File.separator + position+".jpg");
			savedIndex=position;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void stopAnimation()
	{
		// Reached from message 789; skipped once destroyed, when onDestroy already released
		// things.
		if(!destroyed)
		{
			stopShareButton.setBackground(saveDrawable);
			setRunning(false);
			
			if(animationPlayer.isRegistered())
			{
				animationPlayer.unregister();
			}
			if(recorder.isRegistered())
			{
				recorder.unregister();
			}
			
			// Clearing the adapter drops the gallery pages once recording ends.
			gallery.setAdapter(null,0);
			gallery.invalidate();
		}
	}

	/**
	 * Writes the static flag read by both background threads and the button handler.
	 */
	public synchronized void setRunning(boolean running)
	{
		isRunning=running;
	}
	
	private void readScreenSize()
	{
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth=metrics.widthPixels;
		screenHeight=metrics.heightPixels;
	}

	/*
	 * 载入广告条
	 */
	private void setupAd()
	{
		// A smart banner is added to the layout's banner container and a default request is
		// loaded.
		adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		bannerContainer = findViewById(R.id.banner_ad_container);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((ViewGroup) bannerContainer).addView(adView, params);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
