/*
 * Holds two static helpers. `clearAppData` resets the selection, effect, rotation, transition,
 * speed, music and `tsnsKey` values in the "base64" preferences and deletes the cached output
 * folders. `showMaxSelectToast` shows the selection limit in a long toast.
 */
package com.ixnoza.photoanimationstudio.maintenance;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.photoplayer.utility.ImageFileUtil;

import java.io.File;

public class AppResetHelper {

	public static void clearAppData(Context context){
		// reset selection
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int selectCount = prefs.getInt(AppConstants.selectKey, 0);
		// Per-photo keys are the base key plus an index, so a stored count of 3 blanks indices 0
		// to 2. Each `commit` writes synchronously before the next put.
		for(int i = 0; i < selectCount; i++){
			editor.putString(AppConstants.selectPhotoKey + i, "");
			editor.commit();
			editor.putInt(AppConstants.photoEffectKey + i, 0);
			editor.commit();
			editor.putInt(AppConstants.photoRotationKey + i, 0);
			editor.commit();
		}
		// The count is zeroed only after the loop, because the loop bound was read from it.
		editor.putInt(AppConstants.selectKey, 0);
        editor.commit();
        editor.putInt(AppConstants.transitionKey, 0);
        editor.commit();
        // speedKey is reset to 2, not 0, unlike the other selection values.
        editor.putInt(AppConstants.speedKey, 2);
        editor.commit();
        
        // delete music
        int musicCount = prefs.getInt(AppConstants.musicCountKey, 0);
        // Blanks music entries 0 up to the stored count, then zeroes the count.
        for(int i = 0; i < musicCount; i++){
        	editor.putString(AppConstants.musicItemKey + i, "");
        	editor.commit();
        }
        editor.putInt(AppConstants.musicCountKey, 0);
        editor.commit();
        
        // Two folders are deleted by fixed path, and the third goes through `ImageFileUtil`.
        ImageFileUtil.deleteDirectory(new File("/mnt/sdcard/PhotoAnimationStudio/.slideshow/qualitylevelone"));
        ImageFileUtil.deleteDirectory(new File("/mnt/sdcard/PhotoAnimationStudio/qualityleveltwo"));

        ImageFileUtil.deleteQualityLevelThreeDirectory();
        
        editor.putInt(AppConstants.tsnsKey, 0);
        editor.commit();
        
	}

	public static void showMaxSelectToast(Context context) {
		// The message is the string resource, a space, then `AppConstants.defaultLimit`.
		CharSequence text = context.getResources().getString(R.string.max_select_number) + " " + AppConstants.defaultLimit;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
    }
}
