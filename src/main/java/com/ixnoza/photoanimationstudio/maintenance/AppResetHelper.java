package com.ixnoza.photoanimationstudio.maintenance;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.photoplayer.utility.ImageFileUtil;

import java.io.File;

public class AppResetHelper {

	/**
	 * Clears the stored photo selection and music list, removes two quality-level folders and
	 * rebuilds the third, then zeroes tsnsKey. Per-index entries are blanked rather than removed,
	 * and each count is read before it is zeroed so the loops cover every old entry.
	 */
	public static void clearAppData(Context context){
		// reset selection
		SharedPreferences galleryName = context.getSharedPreferences("base64", 0);
		SharedPreferences.Editor editPP = galleryName.edit();
		int selectCount = galleryName.getInt(AppConstants.selectKey, 0);
		// Keys are the prefix plus the index, so a count of 3 clears suffixes 0, 1 and 2.
		for(int i = 0; i < selectCount; i++){
			editPP.putString(AppConstants.selectPhotoKey + i, "");
			editPP.commit();
			editPP.putInt(AppConstants.photoEffectKey + i, 0);
			editPP.commit();
			editPP.putInt(AppConstants.photoRotationKey + i, 0);
			editPP.commit();
		}
		editPP.putInt(AppConstants.selectKey, 0);
        editPP.commit();
        editPP.putInt(AppConstants.transitionKey, 0);
        editPP.commit();
        // speedKey is reset to 2, not 0, unlike the other selection values.
        editPP.putInt(AppConstants.speedKey, 2);
        editPP.commit();
        
        // delete music
        int musicCount = galleryName.getInt(AppConstants.musicCountKey, 0);
        for(int i = 0; i < musicCount; i++){
        	editPP.putString(AppConstants.musicItemKey + i, "");
        	editPP.commit();
        }
        editPP.putInt(AppConstants.musicCountKey, 0);
        editPP.commit();
        
        ImageFileUtil.deleteDirectory(new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow/qualitylevelone"));
        ImageFileUtil.deleteDirectory(new File("/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo"));

        ImageFileUtil.deleteQualityLevelThreeDirectory();
        
        editPP.putInt(AppConstants.tsnsKey, 0);
        editPP.commit();
        
	}

	public static void showMaxSelectToast(Context context) {
		// The limit shown is appended after a space, giving "<message> <defaultLimit>".
		CharSequence text = context.getResources().getString(R.string.max_select_number) + " " + AppConstants.defaultLimit;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
    }
}
