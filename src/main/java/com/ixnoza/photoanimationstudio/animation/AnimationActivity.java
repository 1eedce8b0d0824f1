/*
 * Shows the files of a fixed animation folder as square items in a horizontal list. onCreate
 * measures the screen, sets up ads and starts the shared ThumbnailPool, then builds the adapter
 * and progress dialog before starting a background thread. That thread fills items and paths and
 * posts message 55, which the UI handler uses to dismiss the dialog and bind the lists to the
 * adapter. Message 0 delivers a loaded bitmap to an image view. The pool is restarted in onResume,
 * stopped in onPause and cleared in onDestroy, where an ad is also shown.
 */
package com.ixnoza.photoanimationstudio.animation;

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

public class AnimationActivity extends FragmentActivity {
	/**
	 * Set in onDestroy and checked by the loader thread so that a scan stops adding items once the
	 * activity is gone.
	 */
	private boolean isDestroyed = false;
	private ProgressDialog progressDialog;

	private boolean isFirstLaunch = true;

	/**
	 * Defaults only; initListView replaces both with the computed square item size.
	 */
	private int itemHeight = 200;
	private int itemWidth = 200;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private AnimationGridAdapter adapter = null;
	private HorizontialListView listView = null;

	/**
	 * Filled in matching order by LoadFilesThread off the UI thread, one FolderInfo per path, and
	 * handed to the adapter when message 55 arrives.
	 */
	public ArrayList<AppConstants.FolderInfo> items = new ArrayList<AppConstants.FolderInfo>();
	public ArrayList<String> paths = new ArrayList<String>();

	public boolean hasPendingLoad;
	public static String basePath = "/mnt";

	/**
	 * Display size normalised to portrait; onCreate swaps width and height when the activity
	 * starts in landscape.
	 */
	private int portraitWidth = 0;
	private int portraitHeight = 0;

	/**
	 * Cached in shared preferences under actionBarHeightKey once measured; 0 means not yet known.
	 */
	private int actionBarHeight = 0;

	/**
	 * Static handle to the most recently created activity, passed to ThumbnailPool.
	 */
	public static Activity instance;
	public static int pendingCount = 0;

	public static String defaultSpeed = "5";
	private InterstitialAd interstitialAd;
	private StartAppAd startAppAd = new StartAppAd(this);

	public ThumbnailPool manager;
	private LayoutInflater inflater;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horizontal_gallerymain);
		forceOverflowMenu();
		prefs = getSharedPreferences("base64", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();		
		
		instance = this;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portraitWidth = metrics.heightPixels;
			portraitHeight = metrics.widthPixels;
		} else {
			portraitHeight = metrics.heightPixels;
			portraitWidth = metrics.widthPixels;
		}
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		initAds();
		// The pool is one shared instance; onResume starts it again if onPause stopped it.
		manager = ThumbnailPool.getInstance(instance);
		manager.start(this);
		inflater = LayoutInflater.from(this);
		
		items = new ArrayList<AppConstants.FolderInfo>();
		paths = new ArrayList<String>();
		
		// isFirstLaunch is true on every new instance, so this block runs on each create, and the
		// next line sets it to false.
		if (isFirstLaunch) {
			isFirstLaunch = !isFirstLaunch ? true : false;
			initListView();
			// The completion message binds data to the adapter created by initListView, so
			// initListView must run before the thread starts.
			loaderThread.start();
		}
	}
	
	@Override
	protected void onResume() {
		// Restarts the thumbnail pool that onPause stopped.
		if(!manager.isRunning()){
			manager.start(instance);	
		}		
		super.onResume();
		startAppAd.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(manager.isRunning()){
			manager.stop();	
		}
		startAppAd.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending thumbnail requests when the activity is destroyed.
		if(manager.isRunning()){
			manager.clear();	
		}		
		isDestroyed = true;		
		// Shows the interstitial if one has loaded, otherwise falls back to a StartApp ad.
		if (!interstitialAd.isLoaded()) {
			startAppAd.showAd();
		} else {
			showInterstitial();	
		}
		super.onDestroy();		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (not an auto-repeat) finishes the activity directly and returns
		// false; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0) {				
			finish();	
			return false;	
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the activity and started once in onCreate, since a Thread cannot be started
	 * twice.
	 */
	public Thread loaderThread = new LoadFilesThread();	

	private class LoadFilesThread extends Thread {
		@Override
		public void run() {
			// Scans a fixed path on external storage; each entry, file or folder, becomes one list
			// item with photoCount 1.
			File dir = new File("/mnt/sdcard/PhotoAnimationStudio/animation");
			File[] files = dir.listFiles();
			// listFiles() returns null when the folder does not exist yet
			int count = files == null ? 0 : files.length;
		    if (count > 0) {
		    	for (int i = 0; i < count; i++) {
		    		// Stops adding entries once the activity is destroyed, but message 55 is still
		    		// sent afterwards.
		    		if (isDestroyed ) break;
		    		String imageName = files[i].getAbsolutePath();
					final AppConstants.FolderInfo folderInfo = new AppConstants.FolderInfo();
					folderInfo.folderName = imageName;
					folderInfo.photoCount = 1;
					items.add(folderInfo);
					paths.add(imageName);
			    }
		    }
			// Sent even for an empty or missing folder, so the progress dialog is always
			// dismissed.
			Message msg = new Message();
			msg.what = 55;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the UI thread during construction, so messages run there. Message 0 carries a
	 * loaded bitmap for an image view, and 55 means the file scan finished.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppConstants.ImageUpdate iUpdate = (AppConstants.ImageUpdate) msg.obj;
				updateImageView(iUpdate);
				break;
			case 55:
				hideProgress();
				// Resetting the list and adapter before setData makes the list redraw from the
				// start with the scanned paths.
				listView.setAdapter(adapter);
				listView.reset();
				adapter.setData(paths, items);
				adapter.notifyDataSetChanged();				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Skips the update when the view's current request differs from the one that produced the
	 * bitmap, so a reused view does not show an older image. Any exception is logged through
	 * ImageFileUtil.
	 */
	private void updateImageView(AppConstants.ImageUpdate iUpdate) {
		try {
			WeakReference<ImageView> imageViewRef = iUpdate.imageViewRef;
			ImageLoadRequest pRequest = iUpdate.photoSource;
			if (imageViewRef == null)
				return;
			ImageView imageView = imageViewRef.get();
			ImageLoadRequest currentPRequest = ImageBitmapHelper
					.getRequestFor(imageView);
			if (pRequest == currentPRequest) {
				imageView.setImageBitmap(iUpdate.bitmap);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

		} catch (Exception e) {
			ImageFileUtil.appendLog("---newUpdateImageView:" + e.getMessage());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Measures the action bar only when no height is stored, and saves it so that later
		// initListView calls can use it.
		actionBarHeight = prefs.getInt(AppConstants.actionBarHeightKey, 0);
		if (actionBarHeight == 0) {
			actionBarHeight = getActionBar().getHeight();
			prefsEditor.putInt(AppConstants.actionBarHeightKey, actionBarHeight);
			prefsEditor.commit();
		}
		return true;
	}
	
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// For the action bar menu, reflection calls the framework MenuBuilder's hidden
		// setOptionalIconsVisible so overflow items show icons; failures are ignored.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {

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
	 * Sets ViewConfiguration's private sHasPermanentMenuKey to false through reflection, so the
	 * action bar shows an overflow button even on devices with a menu key.
	 */
	private void forceOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField(
					"sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the indeterminate, non-cancelable dialog once and reuses it on later calls.
	 */
	public void showProgress() {
		String appTitle = getResources().getString(R.string.app_name);
		String dialogMsg = getResources().getString(R.string.loading_message);
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, appTitle, dialogMsg,
					true, false);
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.setTitle(appTitle);
				progressDialog.setMessage(dialogMsg);
			}
		}
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Computes a square item size from the portrait-normalised screen and the action bar height,
	 * builds the adapter, and shows the progress dialog until the scan finishes.
	 */
	private void initListView() {
		defaultSpeed = "5";
		actionBarHeight = prefs.getInt(AppConstants.actionBarHeightKey, 0);
		int actionBar = 0;
		// Without a stored height, 48 dp is used; a stored height is padded by half, so 96 becomes
		// 144.
		if (actionBarHeight == 0) {
			actionBar = ImageUtils.dpToPx(48, this);
		} else {
			actionBar = actionBarHeight + (int) (actionBarHeight * 0.5);
		}
		// The item size is half the leftover side. Example: 1080 with a 144-pixel bar gives 468.
		itemHeight = ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? portraitWidth
				: portraitHeight) - actionBar) / 2;

		itemWidth = itemHeight;
		listView = (HorizontialListView) findViewById(R.id.listview);
		adapter = new AnimationGridAdapter(this,paths, items, itemWidth,itemHeight,0);
		showProgress();
		listView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the list and adapter for the new orientation, then hides the dialog that
	 * initListView just showed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initListView();
		hideProgress();

	}
	
	/**
	 * Creates the interstitial, requests a new ad after one is closed or leaves the app, and logs
	 * load failures by name.
	 */
	private synchronized void initAds() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				System.out.println("onAdClosed");
				loadAd();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = getAdErrorMessage(errorCode);
				String log = "onAdFailedToLoad: " + message;
				System.out.println(log);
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
	
	/**
	 * Each call issues a fresh AdRequest.
	 */
	private synchronized void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Maps AdMob error codes to log text; any other code gives an empty string.
	 */
	private String getAdErrorMessage(int errorCode) {
		String message = "";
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
	
	/**
	 * Shows the interstitial only when one has finished loading.
	 */
	public void showInterstitial() {
		
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}	
}
