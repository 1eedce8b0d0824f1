/*
 * Lists slideshow folders found on external storage as a horizontal strip with two folders per
 * list item, and shows ads around the screen's lifetime. onCreate measures the screen, starts the
 * thumbnail pool, builds an empty adapter through setupList and starts FolderScanThread. That
 * thread fills folders and imagePaths in the background, then posts message 55 to messageHandler.
 * The handler runs on the main thread and hands the filled lists to the adapter before redrawing;
 * message 0 delivers single thumbnails to setImage. The destroyed flag, set in onDestroy, is
 * polled by the scan thread so it can stop early.
 */
package com.ixnoza.photoanimationstudio.slideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.newpackage.HorizontialListView;
import com.bramerel.newpackage.ThumbnailPool;
import com.bramerel.photoplayer.cache.ImageBitmapHelper;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SlideshowActivity extends FragmentActivity {
	
	/**
	 * Set by the adapter's click listener when a player is started while the scan thread is still
	 * running.
	 */
	public boolean launchedPlayer;
	/**
	 * Set in onCreate and passed to ThumbnailPool.getInstance and to the pool restart in onResume.
	 */
	public static Activity instance;
	/**
	 * Written on the main thread in onDestroy and read by FolderScanThread between folders and
	 * between photos, so the scan ends soon after the activity is gone.
	 */
	private boolean destroyed = false;

	public static String storageRoot = "/mnt";;

	private boolean firstLaunch = true;
	public static int pageIndex = 0;

	private int cellHeight = 200;
	private int cellWidth = 200;
	private SlideshowListAdapter adapter = null;
	private HorizontialListView listView = null;
	
	public static String defaultSpeed = "5";
	
	/**
	 * Filled by FolderScanThread in step with imagePaths: a folder is added at the same moment as
	 * its first existing photo, so index i of imagePaths is the cover of folder i. The adapter
	 * relies on this when it reads folders.get(pathIndex).
	 */
	public ArrayList<AppConstants.FolderInfo> folders = new ArrayList<AppConstants.FolderInfo>();
	public ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * The screen's short and long side in pixels, fixed in onCreate whatever the orientation;
	 * setupList uses the short one as the height in landscape and the long one in portrait.
	 */
	private int landscapeSize = 0;
	private int portraitSize = 0;
	/**
	 * Action bar height cached in prefs; 0 means it has not been measured yet.
	 */
	private int actionBarHeight = 0;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	public ThumbnailPool thumbnailPool;
	private LayoutInflater inflater;

	private ProgressDialog progressDialog;
	
	private InterstitialAd interstitialAd;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horizontal_gallerymain);
		
		disableMenuKey();
		
		
		prefs = this.getSharedPreferences("base64", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		instance = this;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// In landscape the display height is the short side and in portrait the width is, so a
		// 1080x1920 screen gives landscapeSize 1080 and portraitSize 1920 in either orientation.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
			landscapeSize = displayMetrics.heightPixels;
			portraitSize = displayMetrics.widthPixels;
		}else{
			landscapeSize = displayMetrics.widthPixels;
			portraitSize = displayMetrics.heightPixels;
		}

		
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID",  "YOUR_STARTAPP_APP_ID", true);
	    
		initAds();
		
		// This is the pool the adapter queues thumbnail requests on through the thumbnailPool
		// field.
		thumbnailPool = ThumbnailPool.getInstance(instance);

		thumbnailPool.start(this);
		
		inflater = LayoutInflater.from(this);
		
		folders = new ArrayList<AppConstants.FolderInfo>();
		imagePaths = new ArrayList<String>();
		
		// setupList must run before the scan starts, because the scan's message 55 uses listView
		// and adapter.
		if(firstLaunch) {
			firstLaunch = false;
			setupList();

			scanThread.start();
		}
	}
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	protected void onResume(){
		// onCreate has already started the pool, so it is restarted here only after onPause
		// stopped it.
		if(thumbnailPool.isRunning() == false){
			thumbnailPool.start(instance);
		}
		super.onResume();
	    startAppAd.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(thumbnailPool.isRunning() == true){
			thumbnailPool.stop();
		}
		startAppAd.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(thumbnailPool.isRunning() == true){
			thumbnailPool.clear();
		}
		// Makes FolderScanThread leave its loops at its next check.
		destroyed = true;
		
		// Falls back to the StartApp ad when no interstitial has loaded yet.
		if(!interstitialAd.isLoaded()) {
			startAppAd.showAd();
		}else {
			showAd();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back finishes the activity and reports the key as not handled; held
		// repeats and all other keys get the default handling.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Shows a loaded thumbnail if the image view still belongs to the same load request.
	 * @param imageUpdate the loaded thumbnail and its target view
	 */
	private void setImage(AppConstants.ImageUpdate imageUpdate){
		try{
			WeakReference<ImageView> imageViewRef = imageUpdate.imageViewRef;
			ImageLoadRequest source = imageUpdate.photoSource;
			if(imageViewRef != null){
				ImageView imageView = imageViewRef.get();
				// Rows can be rebuilt before a thumbnail arrives, so the bitmap is drawn only if
				// the view is still bound to the request that loaded it; a late result then does
				// not land on another folder's cell.
				if(source == ImageBitmapHelper.getRequestFor(imageView)) {
					imageView.setImageBitmap(imageUpdate.bitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}catch(Exception e){
			// Any exception here is only logged, and the cell keeps what it showed before.
			ImageFileUtil.appendLog("---newUpdateImageView:" + e.getMessage());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// The height is stored once a nonzero value is read; if getHeight still returns 0, the
    	// next call measures again. Returns true with no items added, so the menu stays empty.
    	actionBarHeight = prefs.getInt(AppConstants.actionBarHeightKey, 0);
		if(actionBarHeight == 0){
			actionBarHeight = this.getActionBar().getHeight();
			prefsEditor.putInt(AppConstants.actionBarHeightKey, actionBarHeight);
			prefsEditor.commit();
		}
		
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Make the overflow menu show its icons
		if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
			// MenuBuilder's icon setter is not public, so it is called by reflection; any failure
			// is ignored and the icons stay hidden.
			if(menu.getClass().getSimpleName().equals("MenuBuilder")){
				try{
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}catch(Exception e){
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Clears ViewConfiguration's private permanent-menu-key flag so the framework treats the
	 * device as having no hardware menu key and shows the action bar overflow button. If the field
	 * is missing, the stack trace is printed and nothing changes.
	 */
	private void disableMenuKey() {
        try {
        	ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
	
	public void showLoading() {

		String title = getResources().getString(R.string.app_name);
		String message = getResources().getString(R.string.loading_message);
		
        // The dialog is created once, indeterminate and not cancelable; later calls reuse it and
        // refresh its text if it is already showing.
        if (progressDialog == null ) {
        	progressDialog = ProgressDialog.show(this, title, message, true, false);
        } else if (progressDialog.isShowing()) {
        	progressDialog.setTitle(title);
        	progressDialog.setMessage(message);
        }
        
        progressDialog.show();
       
	}
	
	public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing())
        	progressDialog.dismiss();
    }
	
    private void setupList() {
    	defaultSpeed = "5";
    	actionBarHeight = prefs.getInt(AppConstants.actionBarHeightKey, 0);
    	
        int listItemheight = 0;
        int extraHeight = 0;
        // With no cached bar height the item height is 48dp; otherwise it is the bar height plus
        // half, e.g. 96 becomes 96 + 48 = 144.
        if(actionBarHeight == 0){
        	listItemheight = ImageUtils.dpToPx(48, this);
        }
        else{
        	listItemheight = actionBarHeight;
        	extraHeight = (int)(listItemheight * 0.5);
        	listItemheight = listItemheight + extraHeight;
        }
        
        int orientation = getResources().getConfiguration().orientation;
        int screenHeight = 0;
        if(orientation ==Configuration.ORIENTATION_LANDSCAPE) {
        	screenHeight = landscapeSize;
        }else {
        	screenHeight = portraitSize;
        }
        // Each cell is half of what the item leaves of the screen, e.g. 1080 and item 144 give 468.
        cellHeight = (screenHeight - listItemheight) / 2;
        cellWidth = cellHeight;
        
        listView = (HorizontialListView)findViewById(R.id.listview);
        // The start offset is 0.
        adapter = new SlideshowListAdapter(this, imagePaths, folders, cellWidth, cellHeight, 0);
        // The dialog stays up until message 55 or onConfigurationChanged hides it.
        showLoading();
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Rebuilds the adapter with cell sizes for the new orientation; the new adapter starts
    	// from the current lists, so the dialog is dismissed at once.
    	setupList();
    	hideLoading();
    }
    
    /**
     * Created with the activity on the main thread, so both cases run there, where views may be
     * touched.
     */
    public Handler messageHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// What 0 carries one loaded thumbnail as an ImageUpdate.
			case 0:
				AppConstants.ImageUpdate imageUpdate = (AppConstants.ImageUpdate) msg.obj;
				setImage(imageUpdate);
				break;
			// What 55 is posted once by FolderScanThread when it ends. The adapter is set again
			// and the list reset before the filled lists are passed in, so the strip starts again
			// from its first item.
			case 55:
			
				hideLoading();
				listView.setAdapter(adapter);
				listView.reset();
				
				adapter.setData(imagePaths, folders);
				adapter.notifyDataSetChanged();
				
				break;
			}
		}
    };
    
    private class FolderScanThread extends Thread {
    	@Override
		public void run() {
    					
			// Each subfolder of this fixed directory is a candidate slideshow; if listFiles
			// returns null, no folders are found.
			File slideshowDir = new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow");
			File[] slideshowDirs = slideshowDir.listFiles();
			int folderCount = slideshowDirs == null ? 0 : slideshowDirs.length;
			
			if(folderCount > 0) {
				for(int i = 0; i < folderCount; i++) {
					
					if(SlideshowActivity.this.destroyed) {
						break;
					}
					
					//check folder that has param file
					String folderPath = slideshowDirs[i].getAbsolutePath();
					String paramPath = folderPath + File.separatorChar + "param.pas";
					ArrayList<String> effectFrames = ImageFileUtil.readLines(paramPath);
					
					AppConstants.FolderInfo folder = new AppConstants.FolderInfo();
					folder.folderName = folderPath;
					folder.photoCount = effectFrames.size() - 1;
					// the first line of the param file is skipped; at least one photo entry is needed

					if(folder.photoCount >= 1) {
						
						if(folder.photoCount <= 0) {
							continue;
						}
						
						boolean imagePathAdded = false;
						for(int j = 0; j < folder.photoCount; j++) {
							
							if(SlideshowActivity.this.destroyed) {
								break;
							}
							
							// The photo file is the line's leading field plus .jpg inside the
							// folder; missing files are skipped, so a folder with no existing
							// photo is never listed.
							String photoPath = folder.folderName + File.separator + ImageFileUtil.parseLeadingField(effectFrames.get(j + 1)) + ".jpg";
							File photoFile = new File(photoPath);
							if(photoFile.exists()){
								folder.photoPaths.add(photoPath);
								// Only the first existing photo becomes the folder's cover in
								// imagePaths, while every existing photo goes into photoPaths for
								// the player.
								if(!imagePathAdded) {				
									SlideshowActivity.this.imagePaths.add(photoPath);
									imagePathAdded = true;
								}
								if(!SlideshowActivity.this.folders.contains(folder)){
									SlideshowActivity.this.folders.add(folder);
								}
							}
						}	
					}
				}
			}
			
			// Sent even when nothing was found or the scan stopped early, so the loading dialog is
			// dismissed in every case.
			Message msg = new Message();
			msg.what =55;
	    	
			SlideshowActivity.this.messageHandler.sendMessage(msg);
			
		}
    };
    
			
	/**
	 * Public so the adapter can check isAlive when a folder is opened.
	 */
	public Thread scanThread = new FolderScanThread();
	
	private synchronized void initAds() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		
		// After an interstitial closes, or sends the user out of the app, a new one is requested
		// so showAd has one ready next time; load failures are only logged.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				System.out.println("onAdClosed");
				loadAd();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = "onAdFailedToLoad: " + adErrorMessage(errorCode);
				System.out.println(message);
			}

			@Override
			public void onAdLeftApplication() {
				System.out.println("onAdLeftApplication");
				loadAd();
			}

			@Override
			public void onAdOpened() {
				System.out.println("onAdOpened");
			}
			
			@Override
			public void onAdLoaded() {
				System.out.println("onAdLoaded");
			}
			
		});
		
		loadAd();
	}
	
	private synchronized void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		
		interstitialAd.loadAd(adRequest);
	}
	
	private String adErrorMessage(int errorCode) {
		String message = "";
		// Codes not listed here give an empty string.
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			message = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			message = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			message = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			message = "No fill";
			break;
		}
		return message;
	}
	
	public void showAd() {
		// Does nothing until an interstitial has finished loading.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
