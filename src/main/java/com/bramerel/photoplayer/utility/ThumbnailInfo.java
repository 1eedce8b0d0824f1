package com.bramerel.photoplayer.utility;

import android.graphics.Bitmap;

/**
 * Holds a thumbnail together with its list position and its grid column and row.
 */
public class ThumbnailInfo 
{
	public int position;
	public Bitmap thumbnail;
	public int column;
	public int row;
	
	public ThumbnailInfo()
	{
		position = 0;
		thumbnail = null;
		column = 0;
		row = 0;
	}
}
