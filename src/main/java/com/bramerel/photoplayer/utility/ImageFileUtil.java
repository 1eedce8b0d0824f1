/*
 * Static helpers for the app's storage under /mnt/sdcard/PhotoAnimationStudio: they create and
 * delete its folders, save and load JPEG bitmaps and thumbnails, append to the log and param.pas
 * text files, and read those lines back. Thumbnail methods share one naming rule: the image path
 * loses every slash and dot and becomes a .jpg name in the .thumb folder. The dialog methods check
 * the name the user typed, ask before overwriting an existing target, then start an activity that
 * does the real work. createAppDirectories must run before thumbnails or logs are written, since
 * none of those methods creates its parent folder.
 */
package com.bramerel.photoplayer.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.generatinganimation.GenerateAnimationActivity;
import com.ixnoza.photoanimationstudio.generatinganimation.SaveAnimationProgressBar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageFileUtil
{
	// 保存缩略图
	public static String saveThumbnail(Bitmap bmp, String fullPath)
	{
		String thumbPath = null;
		
		if(bmp != null)
		{
			// Paths that differ only in slashes or dots map to the same thumbnail name;
			// loadThumbnail and hasThumbnail apply the same two replacements, so the three must
			// stay in step.
			fullPath = fullPath.replace("/", "");
			fullPath = fullPath.replace(".", "");
			thumbPath = "/mnt/sdcard/PhotoAnimationStudio/.thumb" + "/" + fullPath + ".jpg";
			File fout = new File(thumbPath);

			if(fout.exists() == false)  // 已经存在则不存储
			{
				// 写图像文件
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// The whole JPEG is encoded into memory first, so the file is opened only after
				// the bytes are ready.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				
				byte[] byteArray = baos.toByteArray();

				RandomAccessFile  rfile = null;
				try
				{
					// Mode "rw" creates the file if it is absent; the exists() check above means
					// the file is always new here.
					rfile = new RandomAccessFile(fout, "rw");
					rfile.write(byteArray);
				}
				catch(Exception exp)
				{
					// On a write failure the method closes rfile and returns null.
					closeStream(rfile);
					return null;
				}

				// Close failures are ignored because the bytes have already been written.
				try
				{                
					baos.close();
					rfile.close();
				}
				catch (IOException e) {
				}				
			}
		}
		return thumbPath;
	}
	
	
	// 加载缩略图
	public static Bitmap loadThumbnail(String fullPath)
	{
		Bitmap bmp = null;
		fullPath = fullPath.replace("/", "");
		fullPath = fullPath.replace(".", "");
		String bmpPath = "/mnt/sdcard/PhotoAnimationStudio/.thumb" + "/" + fullPath + ".jpg";
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		try
		{
			bmp = BitmapFactory.decodeFile(bmpPath, opts);
		}
		catch(OutOfMemoryError ex)
		{
		}
		
		return bmp;
	}
	
	// 判断目录是否存在，不存在则创建
	public static boolean ensureDirectory(String szDir)
	{
		boolean bResult = false;
		File dir = new File(szDir);
		if (dir.exists())
		{
			bResult = true;
		}
		else
		{
			bResult = dir.mkdirs();
		}
		
		return bResult;
	}
	
	// 判断是否已经有缩略图
	public static boolean hasThumbnail(String fullPath)
	{
		boolean bResult = false;
		
		// 文件名规整化
		fullPath = fullPath.replace("/", "");
		fullPath = fullPath.replace(".", "");
		
		String thumbPath = "/mnt/sdcard/PhotoAnimationStudio/.thumb" + "/" + fullPath + ".jpg";
		File fout = new File(thumbPath);
		if (fout.exists())
		{
			bResult = true;
		}
		
		return bResult;
	}
	

	/**
	 * 在log.txt末尾追加一行带时间戳的日志。
	 */
	public static synchronized void appendLog(final String log)
	{
			String filePath = "/mnt/sdcard/PhotoAnimationStudio" + File.separator + "log.txt";
			File file = new File(filePath);

			try
			{
				if (!file.exists())
				{
					// createNewFile fails if the parent folder is absent; that exception ends up
					// in the catch below.
					file.createNewFile();
				}
				
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
				try
				{
					// SimpleDateFormat is created per call instead of being shared, since
					// instances are not thread-safe.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String str = sdf.format(new Date(System.currentTimeMillis()));
				
					osw.write(str);
					osw.write(" ");
					osw.write(log);
					osw.write("\n");
				}
				finally
				{
					// The finally block closes the writer even when a write throws, so the file
					// handle is released before the outer catch logs the error.
					osw.close();
				}
			}
			catch (Exception e)
			{
				Log.d("NicePic:", "Write Log File Error.");
			}
	}
	

	// 创建软件需要的目录
	public static void createAppDirectories()
	{
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio");  //存放应用程序数据文件。
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/.playclip");
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/.thumb");
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/animation");  //存放生成的动画
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/.slideshow");
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/pdf");  //PDF文件夹。
	}
	
	
	/**
	 * Creates the qualitylevelone working folder under .slideshow and its music subfolder.
	 * showSaveSlideshowDialog copies this folder when a slideshow is saved.
	 */
	public static void createQualityLevelOneDirectory()
	{
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/.slideshow/qualitylevelone");
		ensureDirectory("/mnt/sdcard/PhotoAnimationStudio/.slideshow/qualitylevelone" + "/music");
	}
	
	
	// 删除该目录及其中的文件
	public static void deleteQualityLevelTwoDirectory()
	{
		File qualityleveltwoDirectory = new File("/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo");
		deleteDirectory(qualityleveltwoDirectory);
	}
	
	
	// 删除该目录及其中的文件
	public static void deleteQualityLevelThreeDirectory()
	{
		File qualitylevelthreeDirectory = new File("/mnt/sdcard/PhotoAnimationStudio/qualitylevelthree");
		deleteDirectory(qualitylevelthreeDirectory);
	}
	
	
	 /**
	  * Any existing file at filePath is deleted first, then bmp is written to it as a quality-100
	  * JPEG. Errors are printed and never thrown to the caller, who gets no sign that the write
	  * failed.
	  */
	 public static void saveBitmapToFile(Bitmap b, String filePath)
	 {
	       try {
	            File file = new File(filePath);
	            if (file.exists()) 
	            {
	                file.delete();
	            }
	        	} 
	            catch (Exception e) 
	            {
	                e.printStackTrace();
	                return;
	            }   
	     
	       try {
	       FileOutputStream fos = null;
	       try {
	           fos = new FileOutputStream(filePath);
	           // 百分比
	           b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	       } catch (FileNotFoundException e) {
	           e.printStackTrace();
	       } finally {
	           try 
	           {
	               // If the FileOutputStream constructor threw, fos is still null here, and the
	               // resulting exception is caught by the outer catch.
	               fos.flush();
	               fos.close();
	           } 
	           catch (IOException e) 
	           {
	               e.printStackTrace();
	           }
	       }
	       } catch (Exception e) {
	           e.printStackTrace();
	       }
	 }
	
	 /**
	  * Returns true whenever file is non-null and delete() throws nothing. The boolean that
	  * delete() itself returns is not checked, so true does not prove the file is gone.
	  */
	 public static boolean deleteFile(File file)
	 {
		 boolean result = false;
			if (file != null) 
			{
				try {
					file.delete();
					result = true;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * Deletes depth first: every file and subfolder goes before the folder itself, because
		 * File.delete removes only empty folders. It returns false on every path, so callers
		 * cannot use the result to tell success from failure.
		 */
		public static boolean deleteDirectory(File file)
		{
			if (!file.exists()) {
				return false;
			}
			try {
				// listFiles returns null when the path is not a folder or cannot be read; an empty
				// folder gives an empty array instead.
				File[] Children = file.listFiles();
				// An empty directory has no children to delete and is deleted itself below.
				if (Children == null) {
					return false;
				}
				for (int i = 0; i < Children.length; i++) {
					if (Children[i].isFile()) {
						deleteFile(Children[i]);
					}
					if (Children[i].isDirectory()) {
						deleteDirectory(Children[i]);
					}
				}
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
		/**
		 * Asks for a slideshow name prefilled with a default. On OK, the trimmed name picks the
		 * target folder .slideshow/<name>, and startCopyProgress then copies the qualitylevelone
		 * working folder into it with flag 0. A blank name only shows a toast; the copy does not
		 * start and the Android dialog still closes.
		 */
		public static void showSaveSlideshowDialog(final Context context, final ArrayList<String> paths)
		{
			final View view = LayoutInflater.from(context).inflate(R.layout.pa_saveslideshow_dialog, null);
			
			TextView texttip = (TextView) view.findViewById(R.id.TextView_PROM);
			texttip.setText(context.getResources().getString(R.string.please_enterslideshowname));
			
			EditText edit = (EditText) view.findViewById(R.id.EditText_PROM);
			edit.setText(context.getResources().getString(R.string.slideshow_name));
			
			final AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
	        	alertdialog.setTitle(context.getResources().getString(R.string.save_slideshow));
	        	alertdialog.setView(view);
	        	alertdialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        			// base64Pref and editor are obtained but not used in this handler.
	        			final SharedPreferences base64Pref = context.getSharedPreferences("base64",Context.MODE_PRIVATE);
	        	    	 final SharedPreferences.Editor editor = base64Pref.edit();
	        			
	        	    	final EditText slideshow_name = (EditText) view.findViewById(R.id.EditText_PROM);
	            		String fileName = slideshow_name.getText().toString();
	            		// getText().toString() does not return null, so in practice only the
	            		// empty-after-trim branch can stop the save.
	            		if(fileName != null)
	            		{
	            			fileName = fileName.trim();
	            			if(fileName.equals(""))
	            			{
	            				String str = context.getString(R.string.pls_input_slideshow_name);
	            				Toast toast =Toast.makeText(context, str, Toast.LENGTH_LONG);
	            				toast.show();
	            				return;
	            			}
	            		}
	            		else
	            		{
	            			String str = context.getString(R.string.pls_input_slideshow_name);
	        				Toast toast =Toast.makeText(context, str, Toast.LENGTH_LONG);
	        				toast.show();
	            			return;
	            		}
	            		final File copyFolderSrcDirectory = new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow/qualitylevelone");
	            		// The typed name is joined to the path unchanged, so a name containing a
	            		// separator points into a subfolder.
	            		final File copyFolderTargetDirectory = new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow" + File.separator+ fileName);
	                	// An existing target needs a second, non-cancelable confirmation. Cancel
	                	// leaves the folder untouched, and OK copies over it.
	                	if(copyFolderTargetDirectory.exists() == true)
	                	{
	                		AlertDialog.Builder aldlg = new AlertDialog.Builder(context);
	                		aldlg.setTitle(R.string.save_slideshow);
	                		String overwriteMessage = context.getResources().getString(R.string.fileexist_coverornot);
	                		aldlg.setMessage(overwriteMessage);
	                		aldlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	                		{
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							startCopyProgress(context,copyFolderSrcDirectory.getAbsolutePath(), copyFolderTargetDirectory.getAbsolutePath(),0,paths);
	    						}
	                        });
	                		aldlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	                		{
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.cancel();
	    						}
	                        });
	                		aldlg.setCancelable(false);
	                		AlertDialog ad = aldlg.create();
	                		aldlg.show();
	                	}
	                	else
	                	{
	                		startCopyProgress(context,copyFolderSrcDirectory.getAbsolutePath(), copyFolderTargetDirectory.getAbsolutePath(),0,paths);
	                	}
	        		}
	        	});
	        	
	        	 alertdialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	        	 {
	     			public void onClick(DialogInterface dialog, int which)
	     			{
	     				dialog.cancel();
	     			}
	            });
	        	 
	        	 alertdialog.show();
		}
		
		
		/**
		 * Lets the user choose the output width of the animation with a seek bar, then starts
		 * SaveAnimationProgressBar with that width, lastFrameIndex and the output path. The three
		 * listener methods are empty; the width is read only when OK is pressed.
		 */
		public static void showSaveAnimationQualityDialog(final Context context, final int lastFrameIndex,final String  saveanimationfilepath)  //选择画质dialog
		{
			final View view = LayoutInflater.from(context).inflate(R.layout.pa_saveanimation_quality_dialog, null);
			TextView quality = (TextView) view.findViewById(R.id.size_textview);
			quality.setText(context.getResources().getString(R.string.save_ani_size));
			
			TextView quality_left = (TextView) view.findViewById(R.id.size_textviewleft);
			quality_left.setText(context.getResources().getString(R.string.save_ani_small));
			TextView quality_right = (TextView) view.findViewById(R.id.size_textviewright);
			quality_right.setText(context.getResources().getString(R.string.save_ani_big));
			
			 SeekBar seek = (SeekBar)view.findViewById(R.id.seekbar);
			 // The range is twice ScreenInfo.previewWidth, and the bar starts at its maximum.
			 seek.setMax(ScreenInfo.previewWidth*2);
			 seek.setProgress(ScreenInfo.previewWidth*2);
			 seek.setSecondaryProgress(0);
			 
			 seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			 {
		            @Override
		            public  void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		            {

		            }
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar)
		            {

		            }
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) 
		            {

		            }
			 });
			
			final AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        	alertdialog.setTitle(context.getResources().getString(R.string.save_animation_warmtip));
        	alertdialog.setView(view);
        	alertdialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int which)
        		{
        			Intent intent = new Intent(context, SaveAnimationProgressBar.class);
    				
					// The seek bar is found again from the dialog view because the earlier local
					// seek is not final and cannot be used in this inner class.
					SeekBar seekbar = (SeekBar)view.findViewById(R.id.seekbar);
					int targetWidth = seekbar.getProgress();
					// Widths below 10 are raised to 10. For example, with previewWidth 480 the bar
					// runs from 0 to 960, so a progress of 5 is sent as 10 and 960 stays 960.
					if(targetWidth<10)
					{
						targetWidth = 10;
					}

    				// SaveAnimationProgressBar must read these values with the same extra keys,
    				// "sdfsdfsdf" for the width and "tttererereeee" for the frame index.
    				intent.putExtra("sdfsdfsdf", targetWidth);
    				intent.putExtra("tttererereeee", lastFrameIndex);
    				intent.putExtra("saveanimationfilepath", saveanimationfilepath);
    				context.startActivity(intent);
    				
    				return;
        		}
        	});
        	 alertdialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
        	 {
     			public void onClick(DialogInterface dialog, int which)
     			{
     				dialog.cancel();
     			}
            });
        	 
        	 alertdialog.show();
		}
		
		
		/**
		 * Adds the length of file to the sizes of its children, found by recursion. A folder's own
		 * length() is counted too, so the total is a little larger than the sum of the file
		 * contents.
		 */
		public static long getFolderSize(File file)   //得到文件夹以及文件夹里边文件的大小
		{
			long size = 0;
			size = file.length();
			if (file.isDirectory())
			{
				// listFiles returns null for a folder that cannot be read, and the loop below does
				// not check for it.
				File[] fileList = file.listFiles();
				for (File a : fileList)
				{
					size +=getFolderSize(a);
				}
				return size;
			}
			else{
				return size;
			}
		}
		
		
		/**
		 * Hands the copy off to YeeronDirectoryProgressBar through intent extras and returns at
		 * once. The result stays false on every call, so it does not report whether the copy
		 * succeeded. FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is
		 * not an activity.
		 */
		public static boolean startCopyProgress(final Context context,final String folderSrcPath, final String targetPath, final int copyOrCutFlag,final ArrayList<String> paths)
		{
			boolean result = false;
			Intent intent = new Intent(context,YeeronDirectoryProgressBar.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("copy_folder_srcPath", folderSrcPath);
			intent.putExtra("copy_folder_targetPath", targetPath);
			intent.putExtra("copy_folder_copyOrCutFlag", copyOrCutFlag);
			intent.putStringArrayListExtra("photodata", paths);
			context.startActivity(intent);
			return result;
		}
		
		
		/**
		 * Replaces param.pas in path with a single line: a timestamp, then the transition and
		 * speed indexes from the "base64" preferences, defaulting to 0 and 2. With the defaults
		 * the line ends in " 0,2,". parseFirstInt and parseSecondInt read these two numbers back.
		 */
		public static void writeParamFile(Context context,final String path)
		{
				 SharedPreferences base64Pref = context.getSharedPreferences("base64",Context.MODE_PRIVATE);
				 SharedPreferences.Editor editor = base64Pref.edit();
				 
		            int transitionIndex = base64Pref.getInt(AppConstants.transitionKey, 0);
		            int speedIndex = base64Pref.getInt(AppConstants.speedKey, 2);
		            
			    	String paramFilePath = path + File.separator + "param.pas";
					File file = new File(paramFilePath);
					if (file.exists())
					{
						// The file is deleted first, so the append-mode writer below starts from
						// an empty file and the timestamp line is always its first line.
						file.delete();
					}
	
					try
					{
						if (!file.exists())
						{
							file.createNewFile();
						}
						
						OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String str = sdf.format(new Date(System.currentTimeMillis()));
					
						osw.write(str);
						osw.write(" ");
						osw.write(transitionIndex+","+speedIndex+","); 
						osw.write("\n");
						// close() runs only when every write succeeds; if one throws, the writer
						// is left open and the failure is only logged.
						osw.close();
					}
					catch (Exception e)
					{
						Log.d("NicePic:", "Write Log File Error.");
					}
		}
		
		
	    /**
	     * Appends one raw line to param.pas in folderPath after whatever writeParamFile wrote.
	     * Opening in append mode creates the file if it is missing, but not its folder. Being
	     * synchronized, it shares the class lock with appendLog.
	     */
	    public static synchronized void appendParamLine(final String folderPath,final  String line)
		{
			
				String filePath = folderPath + File.separator + "param.pas";
				File file = new File(filePath);
	
				try
				{
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
					osw.write(line);
					osw.write("\n");
					osw.close();
				}
				catch (Exception e)
				{
					Log.d("NicePic:", "Write Log File Error.");
				}
		}
		
		
		/**
		 * Closes a stream that may be null; a failure to close is only printed.
		 */
		public static void closeStream(Closeable stream)
		{
			if (stream == null)
				return;
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Returns every line of the file with "\n" put back on its end, so joining the list
		 * rebuilds the text with unix line endings. A missing file gives an empty list, and a read
		 * error keeps only the lines read so far. Bytes are decoded with the platform default
		 * charset, while the writers in this class use UTF-8.
		 */
		public static ArrayList<String> readLines(final String filename)
		{
			ArrayList<String> lines = new ArrayList<String>();
			try
			{
				File file = new File(filename);
				FileInputStream fis = new FileInputStream(file);
				// fis is never null here; a missing file goes to the catch block instead.
				if (fis != null) {
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader buff = new BufferedReader(isr);
					String line = "";
					
					try
					{
						while ((line = buff.readLine()) != null)
						{
							line = line + "\n";
							lines.add(line);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						closeStream(buff);
					}

				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			return lines;
		}
		
		
		public static int parseFirstInt(final String line)
		{
			// Works on the text after the last space, which is the comma list. For the line
			// "<date> <time> 3,2,\n", fields is "3,2,\n" and the result is 3. It throws if that
			// text has no comma or the first field is not an integer.
			String fields = line.substring(line.lastIndexOf(" ") + 1);
			String field = fields.substring(0,fields.indexOf(","));
			return Integer.parseInt(field);
		}
		
		
		public static int parseSecondInt(final String line)
		{
			String fields = line.substring(line.lastIndexOf(" ") + 1);
			// Skips the first field and its comma, then reads up to the next comma. For "3,2,\n"
			// this leaves "2,\n" and returns 2, so the trailing comma that writeParamFile writes
			// is required.
			fields = fields.substring(fields.indexOf(",") + 1);
			String field = fields.substring(0,fields.indexOf(","));
			return Integer.parseInt(field);
		}
		
		/**
		 * Returns the text before the first comma and throws StringIndexOutOfBoundsException when
		 * the line has no comma.
		 */
		public static String parseLeadingField(final String line)
		{
			return line.substring(0, line.indexOf(","));
		}
		
		
		/**
		 * Asks for an animation name with tips text. On OK it builds animation/<name>.gif and
		 * starts GenerateAnimationActivity with that path and the image paths. If the GIF already
		 * exists, the user must confirm first, and the old file is deleted before the activity
		 * starts. A blank name only shows a toast.
		 */
		public static void showGenerateAnimationDialog(final Context context, final ArrayList<String> paths)
		{
			final View view = LayoutInflater.from(context).inflate(R.layout.pa_generateanimation_dialog, null);
			TextView texttips = (TextView)view.findViewById(R.id.generateanimation_tips);
			texttips.setText(context.getResources().getString(R.string.generate_animation_tips));
			
			TextView texttip = (TextView) view.findViewById(R.id.generateanimation_TextView_PROM);
			texttip.setText(context.getResources().getString(R.string.please_enteranimationname));
			EditText edit = (EditText) view.findViewById(R.id.generateanimation_EditText_PROM);
			edit.setText(context.getResources().getString(R.string.animation_name));
			
			final AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
	        	alertdialog.setTitle(context.getResources().getString(R.string.generate_animation));
	        	alertdialog.setView(view);
	        	alertdialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        			final SharedPreferences base64Pref = context.getSharedPreferences("base64",Context.MODE_PRIVATE);
	        	    	final SharedPreferences.Editor editor = base64Pref.edit();
	        			
	        	    	final EditText animation_name = (EditText) view.findViewById(R.id.generateanimation_EditText_PROM);
	            		String fileName = animation_name.getText().toString();
	            		if(fileName != null)
	            		{
	            			fileName = fileName.trim();
	            			if(fileName.equals(""))
	            			{
	            				String str = context.getString(R.string.pls_input_animation_name);
	            				Toast toast =Toast.makeText(context, str, Toast.LENGTH_LONG);
	            				toast.show();
	            				return;
	            			}
	            		}
	            		else
	            		{
	            			String str = context.getString(R.string.pls_input_animation_name);
	        				Toast toast =Toast.makeText(context, str, Toast.LENGTH_LONG);
	        				toast.show();
	            			return;
	            		}
	            		final File animationFilePath = new File("/mnt/sdcard/PhotoAnimationStudio/animation" + File.separator + fileName+".gif");
	                	if(animationFilePath.exists() == true)
	                	{
	                		AlertDialog.Builder aldlg = new AlertDialog.Builder(context);
	                		aldlg.setTitle(R.string.generate_animation);
	                		String overwriteMessage = context.getResources().getString(R.string.fileexist_coverornot);
	                		aldlg.setMessage(overwriteMessage);
	                		aldlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	                		{
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							// The old GIF is removed before the activity starts, so the
	    							// new animation never mixes with the old file, even if the
	    							// overwrite is cancelled later in the activity.
	    							animationFilePath.delete();
	    							Intent intent = new Intent(context, GenerateAnimationActivity.class);
	    		    				intent.putExtra("animationfilepath", animationFilePath.getAbsolutePath());
	    		    				intent.putStringArrayListExtra("data", paths);
	    		    				context.startActivity(intent);  //动画
	    						}
	                        });
	                		aldlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	                		{
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.cancel();
	    						}
	                        });
	                		aldlg.setCancelable(false);
	                		AlertDialog ad = aldlg.create();
	                		aldlg.show();
	                	}
	                	else
	                	{
	                		Intent intent = new Intent(context, GenerateAnimationActivity.class);
		    				intent.putExtra("animationfilepath", animationFilePath.getAbsolutePath());
		    				intent.putStringArrayListExtra("data", paths);
		    				context.startActivity(intent);  //动画
	                	}
	        		}
	        	});
	        	
	        	 alertdialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	        	 {
	     			public void onClick(DialogInterface dialog, int which)
	     			{
	     				dialog.cancel();
	     			}
	            });
	        	 
	        	 alertdialog.show();
		}
		
		
		/**
		 * True when the animation folder has at least one entry of any kind. When it has none, or
		 * cannot be listed, the method shows a toast and returns false, so callers need no message
		 * of their own.
		 */
		public static boolean hasAnimations(final Context context)
		{
			boolean result = false;
			File animationFiles = new File("/mnt/sdcard/PhotoAnimationStudio/animation");
			File[] animationlist = animationFiles.listFiles();
			if (animationlist == null || animationlist.length < 1)
			{
				Toast.makeText(context, context.getResources().getString(R.string.no_animation), Toast.LENGTH_LONG).show();
			}
			else
			{
				result=true;
			}
			return result;
		}
		
		
		public static boolean hasSlideshows(final Context context)
		{
			boolean result = false;
			File slideshowFiles = new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow");
			File[] slideshowList = slideshowFiles.listFiles();
			// The qualitylevelone working folder is no saved slideshow.
			if (slideshowList == null || slideshowList.length < 1
					|| (slideshowList.length == 1 && slideshowList[0].getName().equals("qualitylevelone")))
			{
				Toast.makeText(context, context.getResources().getString(R.string.no_slideshow), Toast.LENGTH_LONG).show();
			}
			else
			{
				result=true;
			}
			return result;
		}
		
		/**
		 * Works like saveThumbnail, but writes to fullPath exactly as given instead of a derived
		 * .thumb name. Returns fullPath whether it was written now or already existed, and returns
		 * null when bmp is null or the write throws. An existing file is never overwritten.
		 */
		public static String saveBitmapIfAbsent(Bitmap bmp, String fullPath)
		{
			if(bmp == null)
			{
				fullPath = null;
			}
			else
			{
				File dstFile = new File(fullPath);
				if(dstFile.exists())
				{
				}
				else  // 已经存在则不存储
				{
					// 写图像文件
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					
					byte[] byteArray = baos.toByteArray();

					RandomAccessFile  rfile = null;
					try
					{
						rfile = new RandomAccessFile(dstFile, "rw");
						rfile.write(byteArray);
					}
					catch(Exception exp)
					{
						closeStream(rfile);
						return null;
					}

					try
					{                
						baos.close();
						rfile.close();
					}
					catch (IOException e) {
					}				
				}
			}
			
			return fullPath;
		}
		
		// 加载图片
		public static Bitmap loadBitmapFromPath(String fullPath)
		{
			Bitmap bmp = null;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			try
			{
				bmp = BitmapFactory.decodeFile(fullPath, opts);
			}
			catch(OutOfMemoryError ex)
			{
			}
			
			return bmp;
		}

}
