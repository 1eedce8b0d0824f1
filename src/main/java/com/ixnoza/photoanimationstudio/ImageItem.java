/*
 * Mutable record of an image's name, path, effect code and rotation. The name is set only through
 * the four-argument constructor and has no setter.
 */
package com.ixnoza.photoanimationstudio;

/**
 * Plain holder for image metadata; effect and rotation are zero unless set.
 */
public class ImageItem {
	private String name;
	private String path;
	private int effect = 0;
	private int rotation = 0;
	/**
	 * The no-argument form leaves name and path null.
	 */
	public ImageItem(){
	}
	public ImageItem(String name, String path,int effect,int rotation) {
		this.name = name;
		this.path = path;
		this.effect = effect;
		this.rotation = rotation;		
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
	public void setEffect(int effect) {
		this.effect = effect;
	}
	public int getEffect() {
		return effect;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public int getRotation() {
		return rotation;
	}
}
