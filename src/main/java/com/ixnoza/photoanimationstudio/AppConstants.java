/*
 * Plain public-field holders passed between the app's screens and loaders, plus string keys for
 * stored settings and saved lists. The holders have no behavior of their own. PhotoPlayerMain
 * fills FolderInfo lists, serializes them and stores them under folderInfoKey and folderPathsKey.
 * It also receives ImageUpdate objects in messages on its UI handler. getAudioFormats builds its
 * list on the first call and returns that same list afterwards.
 */
package com.ixnoza.photoanimationstudio;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bramerel.photoplayer.cache.ImageLoadRequest;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class AppConstants {

	public static class SlideItem {

		public String slideName;
		
		public ImageLoadRequest slideSource;
		
		public int slideEffect;
		public int slideRotation;
		
		public int slideId;
	}
	
	public static class ItemInfo {
		
		public String title;
		public String subtitle;
		public String extra;
		public String iconPath;
	}
	
	public static class NamedCount {
		
		public String name;
		public int count;
	}
	
	/**
	 * PhotoPlayerMain writes whole lists of these with Java serialization, so every field must
	 * stay serializable. photoCount counts every entry of the scanned folder, while photoPaths
	 * keeps only the non-null ones, so the two can differ.
	 */
	public static class FolderInfo implements Serializable {
		
		public String folderName;
		public int photoCount = 0;
		public ArrayList<String> photoPaths = new ArrayList<String>();
		public ArrayList<ItemInfo> fileInfos = new ArrayList<ItemInfo>();
	}
	
	public static class ImageUpdate {
		
		public ImageLoadRequest photoSource;
		public Bitmap bitmap;

		/**
		 * Held weakly so a queued update does not keep a discarded view alive;
		 * PhotoPlayerMain.updateImageView does nothing when this is null.
		 */
		public WeakReference<ImageView> imageViewRef = null;
	}
	
	private static LinkedList<String> audioFormats = null;
	
	/**
	 * Lazily created and not synchronized; every caller gets the same mutable list, so a change
	 * made by one caller is seen by all later ones.
	 */
	public static LinkedList<String> getAudioFormats() {
		
		if (audioFormats == null) {
			
			audioFormats = new LinkedList<String>();
			audioFormats.add("MP3");
			audioFormats.add("MID");
			audioFormats.add("WAV");
			audioFormats.add("WMA");
		}
		
		return audioFormats;
	}
	
	private static LinkedList<String> pathCache = null;
	
	/**
	 * Keys into the SharedPreferences file that PhotoPlayerMain opens; the values under the first
	 * two are Base64 text of serialized lists. The fields are not final, so reassigning one
	 * changes where later reads and writes go.
	 */
	public static String folderPathsKey = "paswerwerew23:)";
	public static String folderInfoKey = "paszcxvc34:)";
	/**
	 * Stores an int; PhotoPlayerMain's loader thread polls for this key before it asks the UI to
	 * rebuild the gallery.
	 */
	public static String actionBarHeightKey = "pashyuiijki:)";
	
	public static String wallStyleKey = "ertetrt:)";
	
	public static String selectKey = "selectsdgfsdger:)";
	public static String selectPhotoKey = "selectphsdgfsdger:)";
	
	public static String photoEffectKey = "mainelectphsdgfsdger:)";
	
	public static String photoRotationKey = "trelectphsdgfsdger:)";
	public static String speedKey = "stelectphsdgfsdger:)";
	public static String transitionKey = "teelectphsdgfsdger:)";
	public static String smSelectKey = "smelectphsdgfsdger:)";

	public static String musicCountKey = "musicsemunertetrt:)";
	public static String musicItemKey = "musicsemuertetrt:)";

	public static int defaultLimit = 25;
	public static String tsnsKey = "tsnsfdsfdsret";
}
