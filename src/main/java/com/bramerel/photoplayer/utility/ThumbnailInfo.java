package com.bramerel.photoplayer.utility;

import android.graphics.Bitmap;

/**
 * Holds a thumbnail together with its list position and its size.
 */
public class ThumbnailInfo 
{
	public int position;
	public Bitmap thumbnail;
	public int width;
	public int height;
	
	public ThumbnailInfo()
	{
		position = 0;
		thumbnail = null;
		width = 0;
		height = 0;
	}
}
