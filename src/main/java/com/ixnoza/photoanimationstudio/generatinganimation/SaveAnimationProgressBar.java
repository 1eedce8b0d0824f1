/*
 * Encodes the frame JPEGs from the cache folder into a GIF at savePath while a horizontal progress
 * dialog is shown. onCreate reads the target width, last frame index and output path from the
 * intent, checks free space against the cache folder's size, shows the dialog, registers a
 * receiver and starts a worker thread that runs saveFrames. The worker reports progress by
 * broadcast; the activity's own receiver turns it into dialog progress and, when progress reaches
 * its maximum, dismisses the dialog and finishes. Cancel sets cancelRequest, which stops the loop
 * and deletes the partial file, while a completed run sets
 * GenerateAnimationActivity.animationSaved.
 */
package com.ixnoza.photoanimationstudio.generatinganimation;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.frame.capture.core.BitmapTools;
import com.gif.encoder.GifEncoder;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.photoplayer.utility.ImageFileUtil;
import com.bramerel.photoplayer.utility.ScreenInfo;

import java.io.File;
import java.util.ArrayList;

public class SaveAnimationProgressBar extends ListActivity
{
	ProgressDialog progressDialog=null;
	
	/**
	 * Written by the cancel button on the UI thread and read by the worker; any value above zero
	 * means cancel.
	 */
	public volatile int cancelRequest=0;
	private int progressMax=100;

	private String savePath;
	
	private int bufferSize=8192;
	
	/**
	 * Frame count used as the progress maximum, lastFrameIndex plus one.
	 */
	private long totalFrames=0;
	private int stepSize=1;
	private int frameIndex=0;
	public long framesDone=0;
	
	private int retryCount=0;
	
	private ArrayList<String> queuedPaths=new ArrayList<String>();
	private ArrayList<String> completedPaths=new ArrayList<String>();

	private int lastFrameIndex=0;
	
	private int targetWidth=ScreenInfo.previewWidth;
	private int targetHeight=ScreenInfo.previewHeight;
	
	private GifEncoder gifEncoder=new GifEncoder();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent=getIntent();
		// Target GIF width from an intent extra, defaulting to the preview width.
		targetWidth=intent.getIntExtra("sdfsdfsdf", ScreenInfo.previewWidth);

		// Keeps the preview's aspect ratio. For example, with previewWidth 200 and previewHeight 150,
		// a width of 400 gives 400/400*300 = 300.
		targetHeight=(int) (((float)targetWidth/(ScreenInfo.previewWidth*2))*(ScreenInfo.previewHeight*2.0f));

		lastFrameIndex=intent.getIntExtra("tttererereeee", 0);
		savePath=intent.getStringExtra("saveanimationfilepath");
		
		totalFrames=lastFrameIndex+1;

		// Requires free space for at least the size of the cached frame folder, else finishes with
		// a toast.
		boolean hasEnoughSpace=ImageUtils.hasFreeSpace(ImageFileUtil.getFolderSize(new File("/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo")));
		if(!hasEnoughSpace)
		{
			Toast.makeText(this, getResources().getString(R.string.sdcard_hasnot_enoughspace), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.save_animation));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		String titleCancel = getResources().getString(android.R.string.cancel);

		progressDialog.setButton(titleCancel, new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(final DialogInterface dialog, final int which)
		    {
		    	// Any positive value cancels; progressMax + 1 is 101.
		    	cancelRequest=progressMax+1;
		        dialog.dismiss();
		        finish();
		    }
		});
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// This later call overrides the earlier one, so the back key does not dismiss the dialog
		// and only the button cancels.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		 IntentFilter intentFilter = new IntentFilter();
	     intentFilter.addAction("com.yeeron.filemanager.saveanimationdialogprogress");
	     registerReceiver(progressReceiver, intentFilter);  
	     
	     Thread updateThread=new Thread(updateRunnable);
	     updateThread.start();
	}
	
	Runnable updateRunnable = new Runnable()
	{
		public void run()
		{
			saveFrames();
			// The final 100 of 100 makes the receiver dismiss the dialog and finish; after a
			// cancel the screen has already finished.
			if(cancelRequest==0)
			{
				sendProgress(getApplicationContext(), 100, 100);
			}
		}
	};
	
	@Override  
	public void onResume()
	{  
	    super.onResume();
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	}
	
	@Override
    protected void onDestroy()
	{
		// Leaving before a completed save deletes the partial GIF.
		gifEncoder.finish();
		
		if(!GenerateAnimationActivity.animationSaved)
		{
			deleteSavedFile();
		}
		
		super.onDestroy();
		
		try
		{
			// Throws IllegalArgumentException if never registered, as when onCreate returned early
			// for lack of space.
			unregisterReceiver(progressReceiver);
		}
		catch(IllegalArgumentException e)
		{
			
		}
	}
	
	private final BroadcastReceiver progressReceiver = new BroadcastReceiver()
	{
        @Override  
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("com.yeeron.filemanager.saveanimationdialogprogress"))
            {
            	// Percent of the range, e.g. 3 of 12 shows 25; with the extras missing the
            	// defaults 100 and 0 count as done.
            	long currentProgress=intent.getLongExtra("dialogprogress", 100);
            	long maxProgress=intent.getLongExtra("dialogprogresmax", 0);
            	if(currentProgress<maxProgress)
            	{
			    	progressDialog.setMax(progressMax);
					progressDialog.setProgress((int) (((float)currentProgress/maxProgress)*100f));
            	}
            	else
            	{
            		progressDialog.dismiss();
            		finish();
            	}
            }
        }
	};
	
	public static void sendProgress(Context context,long progressValue,long progressMax)
	{
		if(context!=null)
		{
			Intent intentBrocast=new Intent();
			intentBrocast.setAction("com.yeeron.filemanager.saveanimationdialogprogress");
			intentBrocast.putExtra("dialogprogress", progressValue);
			intentBrocast.putExtra("dialogprogresmax", progressMax);
			context.getApplicationContext().sendBroadcast(intentBrocast);
		}
	}

	private void createEncoder()
	{
		try
		{
			gifEncoder=new GifEncoder();
			// Sets the frame delay passed to the encoder, then opens the output at savePath;
			// failures are only printed.
			int delay=10000;
			gifEncoder.setDelay(delay);
			
			gifEncoder.start(savePath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void saveFrames()
	{
		if(cancelRequest>0)
		{
			return;
		}
		
		createEncoder();
		
		// Walks frame files 0 through lastFrameIndex; missing files are skipped but still counted,
		// so progress reaches totalFrames.
		for(int k=0; k<=lastFrameIndex;k++)
		{
			String framePath="/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo" + File.separator + k+".jpg";
			File file=new File(framePath);
			if(file.exists())
			{
				Bitmap frame=null;
				try
				{
					frame=ImageFileUtil.loadBitmapFromPath(framePath);
					// Each frame is scaled to the target size, added to the GIF, then recycled to
					// free its pixels.
					frame=BitmapTools.scaleBitmap(frame, targetWidth,targetHeight);
					gifEncoder.setQuality(100);
					gifEncoder.addFrame(frame);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				if(frame!=null) frame.recycle();
			}
			
			framesDone++;
			if(cancelRequest>0)
			{
				break;
			}
			else
			{
				sendProgress(getApplicationContext(), framesDone, totalFrames);
			}
		}
		
		gifEncoder.finish();
		
		// Only a run that was not cancelled marks the animation as saved; a cancelled one deletes
		// what it wrote, even when onDestroy ran before it.
		if(cancelRequest<=0)
		{
			GenerateAnimationActivity.animationSaved=true;
		}
		else
		{
			deleteSavedFile();
		}
	}
	
	private void deleteSavedFile()
	{
		// Removes the GIF at savePath if present; used on cancel and when the screen closes
		// unsaved.
		File saveFile=new File(savePath);
		if(saveFile.exists())
		{
			saveFile.delete();
		}
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
