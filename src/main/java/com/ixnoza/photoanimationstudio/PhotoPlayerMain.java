/*
 * Shows photo folders in a horizontal gallery, scanning storage on a worker thread and handing the
 * result to the UI through SharedPreferences. onCreate measures the screen, starts the thumbnail
 * pool, shows a progress dialog and builds the gallery once from whatever lists are already saved.
 * It then starts FileLoaderThread. That thread scans folders with FileFetcher, serializes the
 * folder list and first-photo paths as Base64 text into preferences, and waits until
 * onCreateOptionsMenu has stored the action bar height. It then posts message 55, and uiHandler
 * hides the progress dialog and rebuilds the gallery from the stored lists.
 */
package com.ixnoza.photoanimationstudio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;

import com.ixnoza.photoanimationstudio.AppConstants.FolderInfo;
import com.bramerel.easyphotoplayer.datafetcher.FileFetcher;
import com.bramerel.easyphotoplayer.datafetcher.FileTraversal;
import com.bramerel.easyphotoplayer.setting.SettingsStore;
import com.bramerel.easyphotoplayer.stylesetting.Setting;
import com.bramerel.newpackage.HorizontialListView;
import com.bramerel.newpackage.ThumbnailPool;
import com.bramerel.newpackage.grid.FolderGridAdapter;
import com.bramerel.photoplayer.cache.ImageBitmapHelper;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.utility.ImageFileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PhotoPlayerMain extends FragmentActivity {

	/**
	 * Static reference set in onCreate and used as the context for SettingsStore and the thumbnail
	 * pool.
	 */
	public static Activity currentActivity;
	public static String rootPath = "/mnt";
	public static int defaultMode = 0;
	public static String layoutMode = "1";
	
	public boolean isReady;
	public ThumbnailPool thumbnailPool;

	private LayoutInflater layoutInflater;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private ProgressDialog progressDialog;

	/**
	 * Written on the UI thread in onDestroy and read by the loader thread, hence volatile; each of
	 * the thread's loops checks it and stops early.
	 */
	private volatile boolean isDestroyed = false;
	/**
	 * Starts true on every instance, so the first-load branch in onCreate runs on each create.
	 */
	private boolean firstLoad = true;

	private int cellHeight = 200;
	private int cellWidth = 200;

	private FolderGridAdapter galleryAdapter = null;
	private HorizontialListView galleryList = null;
	
	/**
	 * Parallel lists: folderPaths entry i is the first photo path of folders entry i.
	 * loadSavedLists replaces both lists rather than changing them in place.
	 */
	public ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
	public ArrayList<String> folderPaths = new ArrayList<String>();
	
	/**
	 * Normalized in onCreate so widthSize is the short side and heightSize the long side, whatever
	 * the orientation at launch.
	 */
	private int widthSize = 0;
	private int heightSize = 0;
	private int actionBarHeight = 0;
	
	/**
	 * Set by refreshGallery once saved lists are shown; when true the loader thread does not post
	 * message 55.
	 */
	private boolean listShown = false;
	
	private class FileLoaderThread extends Thread {
		
		@Override
		public void run() {
			
			ArrayList<FolderInfo> mFolders = new ArrayList<FolderInfo>();
			ArrayList<String> paths = new ArrayList<String>();
			
			FileFetcher fetcher = new FileFetcher(PhotoPlayerMain.this);
			List<FileTraversal> filesTraversal = fetcher.fetch();
			
			if (filesTraversal != null) {
				
				for (int idx = 0; idx < filesTraversal.size(); idx++) {
					
					if (isDestroyed) break;
					final String path = filesTraversal.get(idx).path;
					FolderInfo folderInfo = new AppConstants.FolderInfo();
					folderInfo.folderName = path;
					// A folder without a file list has nothing to show and is left out.
					if (filesTraversal.get(idx).files == null) continue;
					folderInfo.photoCount = filesTraversal.get(idx).files.size();

					for (int iPhoto = 0; iPhoto < 
							filesTraversal.get(idx).files.size(); iPhoto++) {
						
						if (isDestroyed) break;
						
						String filePath = filesTraversal.get(idx).files.get(iPhoto);

						if (filePath != null) {
							folderInfo.photoPaths.add(filePath);
						}
					}
					
					// The raw first entry serves both as the folder's key in paths and as the test
					// for exclusion.
					String firstPhotoPath = filesTraversal.get(idx).files.get(0);
					
					// Folders whose first photo path contains /PhotoAnimationStudio are left out
					// of both lists.
					if (!firstPhotoPath.contains("/PhotoAnimationStudio")) {
						mFolders.add(folderInfo);
						paths.add(firstPhotoPath);
					}
				}
			}
			
			// A scan cut short by onDestroy is not saved, so earlier saved lists stay in place.
			if (!isDestroyed) {
				saveFolders(mFolders, paths);
			}
			
			// waits until the action bar height has been stored by onCreateOptionsMenu
			while (true) {
				
				if (isDestroyed) break;
				
				// Polls until onCreateOptionsMenu has stored the height; a stored 0 also ends the
				// wait, since refreshGallery then uses 48dp.
				if (!prefs.contains(AppConstants.actionBarHeightKey)) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				
				if (!listShown) {
					
					// Message 55 is handled by uiHandler on the main thread, which hides progress
					// and calls refreshGallery.
					Message msg = new Message();
					msg.what = 55;
					uiHandler.sendMessage(msg);
				}
				
				break;
			}
		}
	};
	
	/**
	 * One thread per activity instance; a Thread can be started only once, and onCreate starts it
	 * once.
	 */
	public Thread loaderThread = new FileLoaderThread();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.horizontal_gallerymain);
		
		// Through reflection, makes ViewConfiguration report no hardware menu key, so the action
		// bar shows its overflow button; failures are only printed.
		disableMenuKey();
		
		// The same preferences file and editor are used from the UI thread and from the loader
		// thread.
		prefs = getSharedPreferences("base64", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		currentActivity = this;
		
		// load settings
		SettingsStore.getInstance(currentActivity);

		Intent intent = getIntent();
		
		intent.removeExtra("backstart");
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Configuration c = getResources().getConfiguration();
		// Swaps the metrics in landscape so widthSize and heightSize keep their portrait meaning.
		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			widthSize = displayMetrics.heightPixels;
			heightSize = displayMetrics.widthPixels;
		} else {
			heightSize = displayMetrics.heightPixels;
			widthSize = displayMetrics.widthPixels;
		}
		
		thumbnailPool = ThumbnailPool.getInstance(currentActivity);
		thumbnailPool.start(this);

		layoutInflater = LayoutInflater.from(PhotoPlayerMain.this);

		folders = new ArrayList<FolderInfo>();
		folderPaths = new ArrayList<String>();
		
		if (firstLoad) {
			
			firstLoad = !firstLoad ?true :false;
			showProgress();
			// Builds the gallery from lists saved by an earlier scan before the new scan starts;
			// if they are non-empty the progress dialog hides at once.
			refreshGallery();
			loaderThread.start();
		}
	}

	@Override
	protected void onResume() {

		if (!thumbnailPool.isRunning()) {
			thumbnailPool.start(currentActivity);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The pool is stopped while the screen is in the background and restarted in onResume.
		if (thumbnailPool.isRunning()) {
			thumbnailPool.stop();
		}
	}

	@Override
	protected void onDestroy() {
		
		if (thumbnailPool.isRunning()) {
			thumbnailPool.clear();
		}

		// Signals the loader thread to stop, and drops the folder lists.
		isDestroyed = true;
		folderPaths = new ArrayList<String>();
		folders = new ArrayList<FolderInfo>();
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. Message 0
	 * carries an AppConstants.ImageUpdate in obj; message 55 comes from the loader thread.
	 */
	public Handler uiHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case 0:
				AppConstants.ImageUpdate imageUpdate = (AppConstants.ImageUpdate) msg.obj;
				updateImageView(imageUpdate);
				break;
				
			case 55:
				hideProgress();
				refreshGallery();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			// Back starts PAMainActivity only when PAMainActivity.isRunning is false, then
			// finishes this screen; repeated key events fall through to the default handling.
			if (!PAMainActivity.isRunning) {
				startActivity(new Intent(this, PAMainActivity.class));
			}
			
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void updateImageView(final AppConstants.ImageUpdate imageUpdate) {
		
		try {
			WeakReference<ImageView> imageViewRef = imageUpdate.imageViewRef;
			ImageLoadRequest source = imageUpdate.photoSource;

			if (imageViewRef != null) {

				ImageView imageView = imageViewRef.get();
				ImageLoadRequest sourceResolved = ImageBitmapHelper.getRequestFor(imageView);

				// Reference equality: the bitmap is applied only if the view's current request is
				// the very object this update was made for, so a view reused for another folder
				// keeps its own image.
				if (source == sourceResolved) {
					imageView.setImageBitmap(imageUpdate.bitmap);
					
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		} catch (Exception ex) {
			ImageFileUtil.appendLog("---newUpdateImageView:" + ex.getMessage());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu_selectphotos, menu);
		
		// The height is stored once; the loader thread waits until it is stored. getHeight may
		// be 0 if layout has not run, which leaves the key at 0.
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
		
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			
			// Through reflection, turns on icons in the overflow menu when the menu is the
			// platform MenuBuilder; any failure is ignored and the menu opens without icons.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")){
				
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
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, Setting.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    private void disableMenuKey(){    
    	
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears both keys, then writes paths, then folder infos. If an OutOfMemoryError interrupts
     * this, keys not yet written stay cleared and the next load gets an empty list for them.
     */
    private synchronized void saveFolders(ArrayList<FolderInfo> folderInfos, ArrayList<String> paths) {

    	try {
    		clearSavedLists();
    		savePaths(paths);
    		saveFolderInfo(folderInfos);
    	} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Java serialization of the list, stored as Base64 text; loadPaths reverses both steps.
     */
    private void savePaths(ArrayList<String> paths) {
    	
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(paths);
			byte[] data = bos.toByteArray();

			// The serialized list is stored as a Base64 String; loadPaths decodes it.
			String out = new String(Base64.encode(data, Base64.DEFAULT));
			prefsEditor.putString(AppConstants.folderPathsKey, out);
			prefsEditor.commit();
			bos.close();
		} catch (IOException e) {
		}
    }
    
    private void saveFolderInfo(ArrayList<FolderInfo> folderInfos) {
    	
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(folderInfos);
			byte[] data = bos.toByteArray();

			String out = new String(Base64.encode(data, Base64.DEFAULT));
			prefsEditor.putString(AppConstants.folderInfoKey, out);
			prefsEditor.commit();
			bos.close();
		} catch (IOException e) {
    		e.printStackTrace();
		}
    }
    
    /**
     * Each put is committed on its own, before the new lists are written.
     */
    private synchronized void clearSavedLists() {
    	
    	prefsEditor.putString(AppConstants.folderPathsKey, "");
		prefsEditor.commit();
		prefsEditor.putString(AppConstants.folderInfoKey, "");
		prefsEditor.commit();
    }
    
    /**
     * Replaces both gallery lists with freshly decoded copies; each loader returns an empty list
     * when reading fails.
     */
    private synchronized void loadSavedLists() {
    	
    	try {
    		folderPaths = loadPaths();
    		folders = loadFolderInfo();
    	}
    	catch (OutOfMemoryError e) {
    		
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Input that is not Base64 gives no bytes, so the stream read that follows fails in its own
     * catch blocks.
     */
    private static byte[] decodeBase64(String in) {
    	try {
    		return Base64.decode(in.getBytes(), Base64.DEFAULT);
    	} catch (IllegalArgumentException e) {
    		return new byte[0];
    	}
    }
    
    @SuppressWarnings("unchecked")
	private ArrayList<String> loadPaths() {
    	
    	ArrayList<String> paths = new ArrayList<String>();
    	
		String in = prefs.getString(AppConstants.folderPathsKey, "");
		byte[] data = decodeBase64(in);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);

		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bis);
			try {
				paths = (ArrayList<String>) ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return paths;
    }
    
    @SuppressWarnings("unchecked")
	private ArrayList<FolderInfo> loadFolderInfo() {
    	
    	ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    	
		String in = prefs.getString(AppConstants.folderInfoKey, "");
		byte[] data = decodeBase64(in);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);

		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bis);
			try {
				folders = (ArrayList<FolderInfo>) ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return folders;
    }
    
    /**
     * Creates the dialog once and reuses it afterwards; title and message are refreshed only while
     * it is already showing.
     */
    public void showProgress() {
		String title = getResources().getString(R.string.app_name);
		String msg = getResources().getString(R.string.loading_message);
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, msg, true, false);
		}
		else {
			if (progressDialog.isShowing()) {
				progressDialog.setTitle(title);
				progressDialog.setMessage(msg);
			}
		}
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
    
	/**
	 * Rebuilds the adapter from the saved lists, using square cells sized to the current screen
	 * height. refreshGallery runs in three places: in onCreate, after the loader thread posts
	 * message 55, and after a configuration change.
	 */
	private void refreshGallery() {

		layoutMode = "5";
		
		actionBarHeight = prefs.getInt(AppConstants.actionBarHeightKey, 0);
		int actualHeight = 0;
		if (actionBarHeight == 0) {
			actualHeight = ImageUtils.dpToPx(48, PhotoPlayerMain.this);
		} else {
			// A stored height is scaled by 1.5: for example, 56 px gives 56 + 28 = 84.
			actualHeight = actionBarHeight + (int) ((double) actionBarHeight * 0.5);
		}
		
		Configuration c = getResources().getConfiguration();
		// With the swap done in onCreate, this picks the current screen height in either
		// orientation.
		int origSize = c.orientation == Configuration.ORIENTATION_LANDSCAPE ? 
				widthSize : heightSize;
		// A cell is half of what the list height leaves of the side: for example an 800 px side and
		// an 84 px height give 358.
		cellHeight = (origSize - actualHeight) / 2;
		cellWidth = cellHeight;
		
		loadSavedLists();
		
		galleryList = (HorizontialListView) findViewById(R.id.listview);
		galleryAdapter = new FolderGridAdapter(this, folderPaths, folders, cellWidth, cellHeight, 0);
		galleryList.setAdapter(galleryAdapter);
		
		// Progress is hidden here only when there is something to show; otherwise it stays up
		// until message 55 arrives.
		if (folderPaths.size()>0) {
			listShown = true;
			hideProgress();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// Cells are recomputed for the new orientation; progress is hidden whether or not the
		// lists are empty.
		refreshGallery();
		hideProgress();
	}
}
