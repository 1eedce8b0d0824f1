/*
 * Holds a target ImageView, its BitmapCallback source and file path fixed at construction, plus a
 * bitmap that is set separately.
 */
package com.ixnoza.photoanimationstudio;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bramerel.easyphotoplayer.datafetcher.BitmapCallback;

public class PhotoItem {

	private ImageView imageView;
	private BitmapCallback source;
	private String path;
	
	/**
	 * Null until setBitmap is called; the no-argument constructor leaves every field null.
	 */
	private Bitmap bitmap;
	
	public PhotoItem() {
		
		super();
	}
	
	public PhotoItem(ImageView imageView, BitmapCallback source, String path) {
		
		super();
		this.imageView = imageView;
		this.source = source;
		this.path = path;
	}
	
	public BitmapCallback getSource() {
		
		return this.source;
	}
	
	public ImageView getImageView() {
		
		return this.imageView;
	}
	
	public String getPath() {
		
		return this.path;
	}
	
	public void setBitmap(Bitmap bmp) {
		
		this.bitmap = bmp;
	}
	
	public Bitmap getBitmap() {
		
		return this.bitmap;
	}
}
