/*
 * Copies a saved slideshow's photos and music into a target folder on a background thread, while a
 * horizontal ProgressDialog shows the share of bytes copied. onCreate reads the photo list from
 * the intent and the music list from shared preferences, and sums their sizes with the source
 * folder's. It finishes at once when ImageUtils reports too little free space. The copy thread
 * reaches the dialog only through a broadcast action: the copy loops send copied and total bytes,
 * and progressReceiver, running on the main thread, turns them into a percentage and closes the
 * activity once progress reaches the maximum.
 */
package com.bramerel.photoplayer.utility;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class YeeronDirectoryProgressBar extends ListActivity {

	ProgressDialog progressDialog =null;
	/**
	 * Volatile because the cancel button sets it on the main thread while the copy thread reads
	 * it. Zero while copying; any value above zero stops copying.
	 */
	public volatile int cancelled = 0;
	private int maxProgress = 100;
	private int bufferSize = 8 * 1024;// 8k
	/**
	 * Sum of all sizes measured in onCreate plus one; it is the maximum in every progress
	 * broadcast except the last.
	 */
	private long totalSize = 0;
	
	/**
	 * Bytes to copy between broadcasts: about a hundredth of totalSize, and at least 1.
	 */
	private int updateStep = 0;
	
	/**
	 * Bytes copied since the last broadcast, shared by the photo and music loops so the count
	 * carries over between files.
	 */
	private int pendingBytes = 0;
	/**
	 * Running total sent as progress; only the copy thread writes it.
	 */
	public long copiedBytes = 0 ;
	
	private File sourceFolder;
	private File targetFolder;
	
	private int copyOrCutFlag = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent(); 
		// The size loop below calls photoPaths.size(), so the intent must carry photodata.
		photoPaths = it.getStringArrayListExtra("photodata");
		loadMusicPaths();
		sourceFolder = new File(it.getStringExtra("copy_folder_srcPath"));
		targetFolder = new File(it.getStringExtra("copy_folder_targetPath"));
		copyOrCutFlag = it.getIntExtra("copy_folder_copyOrCutFlag", 0);
		// The source folder counts toward the total, and one is added to the measured size.
		totalSize = ImageFileUtil.getFolderSize(sourceFolder)+1;
		// The photos are copied from their own paths, so their sizes count as well.
		for(int i=0;i<photoPaths.size();i++){
			totalSize += ImageFileUtil.getFolderSize(new File(photoPaths.get(i)));
		}
		for(int i=0;i<musicPaths.size();i++){
			totalSize += ImageFileUtil.getFolderSize(new File(musicPaths.get(i)));
		}
		if(! ImageUtils.hasFreeSpace(totalSize)){
			Toast.makeText(YeeronDirectoryProgressBar.this, getResources().getString(R.string.sdcard_hasnot_enoughspace), Toast.LENGTH_LONG).show();
			finish();
		}else {
			// Example: a total of 500,001 bytes gives an updateStep of 5,000, so a broadcast goes
			// out after almost every full 8 KB read.
			updateStep = (int) (totalSize/100); 
			if(updateStep <1 ) {
				updateStep = 1;
			}
			progressDialog = new ProgressDialog(YeeronDirectoryProgressBar.this);
			progressDialog.setTitle(getResources().getString(R.string.save_slideshow));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			String cancel  = getResources().getString(android.R.string.cancel);
			progressDialog.setButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Sets cancelled to 101; any positive value stops the copy loops and also
					// keeps the copy thread from sending a final broadcast or failure notice.
					cancelled = maxProgress+1;
					dialog.dismiss();
					YeeronDirectoryProgressBar.this.finish();
				}
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// This later call wins, so the back key cannot dismiss the dialog; only the cancel
			// button ends it early.
			progressDialog.setCancelable(false);
			progressDialog.show();
			//Broadcast Receiver to update copy progress 
			final IntentFilter progressFilter = new IntentFilter();
			progressFilter.addAction("com.yeeron.filemanager.directorycopydialogprogress");
			// Registered before the copy thread starts so the first broadcasts reach it; onDestroy
			// unregisters it.
			registerReceiver(progressReceiver, progressFilter);
			new Thread(copyTask).start();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// After the free-space check finishes the activity, the receiver was never registered;
			// unregistering then throws IllegalArgumentException, which is ignored.
			unregisterReceiver(progressReceiver);
		}catch(IllegalArgumentException e){
			
		}
	}
	/**
	 * Writes the photos as 1.jpg, 2.jpg and so on, in list order, and appends one "index,size"
	 * line per photo to the param file. It returns false when cancelled or when a photo cannot be
	 * copied.
	 */
	private boolean copyPhotos(String paramPath){
		if (cancelled > 0) {
			return false;
		}

		File root = new File(paramPath);
		if (!root.exists()) {
			root.mkdirs();
		}

		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		for (int i = 0; i < photoPaths.size(); i++) {
			File source = new File(photoPaths.get(i));
			// The line is appended before the source is opened, so a photo that fails to open
			// still has its line.
			ImageFileUtil.appendParamLine(paramPath, (i + 1) + "," + ImageFileUtil.getFolderSize(source));
			try {
				fileInputStream = new FileInputStream(source);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			try {
				File target = new File(paramPath + File.separator + (i+1) + ".jpg");
				fileOutputStream = new FileOutputStream(target);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ImageFileUtil.closeStream(fileInputStream);
				return false;
			}

			byte fileBuf[] = new byte[bufferSize];
			int len = 0;
			try {
				while ((len = fileInputStream.read(fileBuf)) != -1) {
					fileOutputStream.write(fileBuf, 0, len);
					copiedBytes += len;
					// Checked after each write, so cancelling stops the current file after at most
					// one more buffer.
					if (cancelled > 0) {
						break;
					}
					this.pendingBytes = this.pendingBytes + len;
					// pendingBytes resets to 0 at each broadcast, so progress goes out in steps of
					// just over updateStep bytes.
					if (this.pendingBytes > this.updateStep) {
						this.pendingBytes = 0;
						sendProgressBroadcast(this.getApplicationContext(), this.copiedBytes, this.totalSize);
					}

				}
				fileOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// A read or write failure returns false once the finally block has closed both
				// streams.
				return false;
			} finally {
				ImageFileUtil.closeStream(fileInputStream);
				ImageFileUtil.closeStream(fileOutputStream);
			}
		}
		return true;
	}
	
	/**
	 * Copies each music file to music/<index>_<name> so that files with the same name do not
	 * overwrite each other. It returns false when cancelled or when a music file cannot be copied.
	 */
	private boolean copyMusic(String paramPath){
		if (cancelled > 0) {
			return false;
		}

		File root = new File(paramPath);
		if (!root.exists()) {
			root.mkdirs();
		}

		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		for (int i = 0; i < musicPaths.size(); i++) {
			File source = new File(musicPaths.get(i));
			try {
				fileInputStream = new FileInputStream(source);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			try {
				// Example: two sources both named song.mp3, at indexes 0 and 1, become 0_song.mp3
				// and 1_song.mp3.
				String name =  i + "_"+source.getName()   ;
				ImageFileUtil.ensureDirectory(paramPath+"/"+"music");
				File target = new File(paramPath + "/"+"music" +"/"+ name); 
				
				fileOutputStream = new FileOutputStream(target);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ImageFileUtil.closeStream(fileInputStream);
				return false;
			}

			byte fileBuf[] = new byte[bufferSize];
			int len = 0;
			try {
				while ((len = fileInputStream.read(fileBuf)) != -1) {
					fileOutputStream.write(fileBuf, 0, len);
					copiedBytes += len;
					if (cancelled > 0) {
						break;
					}
					this.pendingBytes = this.pendingBytes + len;
					if (this.pendingBytes > this.updateStep) {
						this.pendingBytes = 0;
						sendProgressBroadcast(this.getApplicationContext(), this.copiedBytes, this.totalSize);
					}

				}
				fileOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				ImageFileUtil.closeStream(fileInputStream);
				ImageFileUtil.closeStream(fileOutputStream);
			}
		}
		return true;
	}
	
	Runnable copyTask = new Runnable() {
		public void run() {

			// Anything already at the target path is deleted first, so each run starts from an
			// empty folder.
			if (targetFolder.exists()) {
				ImageFileUtil.deleteDirectory(targetFolder);
			}

			if (!targetFolder.exists()){
				targetFolder.mkdirs();
			}
			ImageFileUtil.ensureDirectory(targetFolder.getPath() + "/" + "music");
			// The param file is written before copyPhotos appends its lines to it.
			ImageFileUtil.writeParamFile(YeeronDirectoryProgressBar.this, targetFolder.getPath());
			// copyMusic runs only when copyPhotos returns true.
			boolean copied = copyPhotos(targetFolder.getPath())
					&& copyMusic(targetFolder.getPath());
			
			// The final broadcast sends 100/100, which makes the receiver dismiss the dialog and
			// finish the activity; a failed copy shows its notice and finishes instead.
			if (cancelled == 0) {
				if (copied) {
					sendProgressBroadcast(getApplicationContext(),100,100);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(YeeronDirectoryProgressBar.this, getResources().getString(R.string.save_slideshow_failed), Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
							YeeronDirectoryProgressBar.this.finish();
						}
					});
				}
			}
		}

	};

		
	private final BroadcastReceiver progressReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action carries progress; other actions are ignored.
			if(intent.getAction().equalsIgnoreCase("com.yeeron.filemanager.directorycopydialogprogress")){ 
				long max = intent.getLongExtra("dialogprogresmax", 0l);
				// Missing extras give a progress of 100 against a max of 0, which counts as
				// finished.
				long progress = intent.getLongExtra("dialogprogress", 100l);
				if(progress >= max ){
					progressDialog.dismiss();
					YeeronDirectoryProgressBar.this.finish();
				}else{
					progressDialog.setMax(100);
					// Example: 333,000 of 1,000,001 bytes gives 33.29…, cast to 33.
					progressDialog.setProgress( (int)(((float)progress/(float)max)*100.0F));
				}
			} 
		}
		
	};
	
	/**
	 * Sent through the application context with the action progressReceiver listens for; a null
	 * context sends nothing.
	 */
	public static void sendProgressBroadcast(final Context ctx, final long progress, final long maxProgress) {
		if (ctx != null) {
			final Intent intent = new Intent();
			intent.setAction("com.yeeron.filemanager.directorycopydialogprogress");
			intent.putExtra("dialogprogress", progress);
			intent.putExtra("dialogprogresmax", maxProgress);
			ctx.getApplicationContext().sendBroadcast(intent);
		}
	}
	
	private ArrayList<String> musicPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Reads musicCountKey as the count and musicItemKey + index as each path; a missing entry is
	 * added as an empty string.
	 */
	private void loadMusicPaths() {
		// Music paths are read from the preferences file named "base64".
		SharedPreferences mySharedPreferences = this.getSharedPreferences(
				"base64", Context.MODE_PRIVATE);
		int musicCount = mySharedPreferences.getInt(
				AppConstants.musicCountKey, 0);
		if (musicCount <1) {
			return;
		}
		for (int i = 0; i < musicCount; i++) {
			String musicName = mySharedPreferences
					.getString(AppConstants.musicItemKey + i, "");
			musicPaths .add(musicName);

		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
