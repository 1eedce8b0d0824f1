/*
 * Keeps screen metrics and layout settings in static fields shared across the app. loadScreenSize
 * fills the two side lengths, which the other three methods read, so it must run first.
 */
package com.bramerel.photoplayer.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	//information about the screen
	public static int screenLongSide = 0;
	public static int screenShortSide = 0;
	public static int defaultSampleSize = 2;
	public static boolean showThumbnails = true;
	
	public static int baseWidth = 1920;
	public static int previewWidth = 0;
	public static int previewHeight = 0;
	
	public static int thumbWidth = 400;
	public static int thumbHeight = 400;
	
	public static int gridSpacing = 105;
	
public static void loadScreenSize(Activity appActivity)
{
	// Get display size:
    DisplayMetrics displaymetrics = new DisplayMetrics();
    appActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // Sorting the sides by length makes the stored values the same in portrait and landscape.
    if(displaymetrics.widthPixels > displaymetrics.heightPixels)
    {
    	screenLongSide = displaymetrics.widthPixels;
    	screenShortSide = displaymetrics.heightPixels;
    }
    else
    {
    	screenLongSide = displaymetrics.heightPixels;
    	screenShortSide = displaymetrics.widthPixels;
    }
}

public static void chooseGridSpacing()
{	
	float aspectRatio = (float)screenLongSide/(float)screenShortSide;

		// Example: 1920 by 1080 gives a ratio near 1.78 and spacing 120; 1024 by 768 gives 1.33
		// and spacing 97.
		if(aspectRatio > 1.6)
		{
			ScreenInfo.gridSpacing = 120;
		}
		else if(aspectRatio < 1.4)
		{
			ScreenInfo.gridSpacing = 97;
		}
		else ScreenInfo.gridSpacing = 105;
}

public static int degreesToPixels(int degrees)
{
	// A full circle maps to the short side; 90 degrees on a 1080 pixel short side gives 270
	// pixels.
	float scaleFactor = (float)degrees/360.0f;
	return (int) (scaleFactor * screenShortSide);
}

public static void updatePreviewSize()
{
	if(screenLongSide >= ScreenInfo.baseWidth)
		ScreenInfo.previewWidth = 400;
	else ScreenInfo.previewWidth = 240;
	// Example: 1920 by 1080 gives previewWidth 400 and previewHeight 225.
	ScreenInfo.previewHeight = (int) ((float) screenShortSide / (float) screenLongSide * ScreenInfo.previewWidth);
}
}
