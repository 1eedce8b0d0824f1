package com.ixnoza.photoanimationstudio;

/**
 * Plain holder for image metadata; width and height are zero unless set.
 */
public class ImageItem {
	private String name;
	private String path;
	private int width = 0;
	private int height = 0;
	public ImageItem(){
	}
	public ImageItem(String name, String path,int width,int height) {
		this.name = name;
		this.path = path;
		this.width = width;
		this.height = height;		
	}
	
	public String getName() {
		return name;
	}	
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
}
