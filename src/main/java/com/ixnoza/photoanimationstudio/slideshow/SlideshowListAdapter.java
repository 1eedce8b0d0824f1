/*
 * Feeds the horizontal list with one item per pair of slideshow folders; each item holds a left
 * and a right cell showing a cover thumbnail, the folder name and its photo count. The activity
 * passes in its index-aligned imagePaths and folders lists plus the cell sizes, and setData swaps
 * in the filled lists after the scan. Each cover is requested by queuing a SlideItem on the
 * activity's thumbnailPool, so the context must be a SlideshowActivity. Tapping a cell starts
 * PlayFlingActivity with that folder's photo paths.
 */
package com.ixnoza.photoanimationstudio.slideshow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.easyphotoplayer.datafetcher.FileTraversal;
import com.bramerel.easyphotoplayer.play.PlayFlingActivity;
import com.bramerel.newpackage.HorizontialListView;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.cache.LoadRequestDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlideshowListAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<String> paths = null;
	private List<AppConstants.FolderInfo> folders = null;
	private int itemWidth = 120;
	private int itemHeight = 150;
	/**
	 * Number of list items, each a pair of cells; recomputed whenever the paths change.
	 */
	public int count = 0;
	/**
	 * Position of the most recent item built by getView.
	 */
	public int lastPosition = 0;
	/**
	 * Index of the first path shown; items count pairs from here.
	 */
	private int startOffset = 0;
	
	public SlideshowListAdapter(Context context, List<String> paths, List<AppConstants.FolderInfo> folders, int itemWidth, int itemHeight, int startOffset) {
		this.context = context;
		this.paths = paths;
		this.folders = folders;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.startOffset = startOffset;
		this.inflater = LayoutInflater.from(context);	
		// One row per two paths from the start offset, rounded up: 5 paths give 3 rows.
		int row = (this.paths.size() - startOffset) / 2;
		if((this.paths.size() - startOffset) % 2 > 0){
			this.count = row + 1;
		}
		else{
			this.count = row;
		}
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Recomputes count with the same rounding as the constructor, e.g. 4 paths give 2 items; the
	 * lists are kept by reference, not copied.
	 */
	public synchronized void setData(List<String> paths, List<AppConstants.FolderInfo> folders){
		this.paths = paths;
		int row = (this.paths.size() - startOffset) / 2;
		if((this.paths.size() - startOffset) % 2 > 0){
			this.count = row + 1;
		}
		else{
			this.count = row;
		}
		this.folders = folders;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		View view = null;
		
		// Item n shows paths startOffset + 2n and the one after it, e.g. item 2 with offset 0
		// shows paths 4 and 5.
		int pathIndex = startOffset + position * 2;
		
		// A position past the last path returns a null view.
		if(pathIndex <= this.paths.size() - 1){
			
			lastPosition = position;
			
			// A new item view is inflated on every call; convertView is not reused.
			ViewHolder holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.slideshow_listitem, null);
			holder.leftCell = (RelativeLayout)view.findViewById(R.id.grid_item_0);
			holder.leftCell.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight));
			holder.leftCell.setPadding(2, 2, 2, 2);
			holder.rightCell = (RelativeLayout)view.findViewById(R.id.grid_item_1);
			holder.rightCell.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight));
			holder.rightCell.setPadding(2, 2, 2, 2);
			holder.leftImage = (ImageView)view.findViewById(R.id.image0);
			holder.leftTitle = (TextView)view.findViewById(R.id.title0);
			holder.rightImage = (ImageView)view.findViewById(R.id.image1);
			holder.rightTitle = (TextView)view.findViewById(R.id.title1);
			view.setTag(holder);

			ImageLoadRequest photoSource = null;
			String path0 = this.paths.get(pathIndex);
			Boolean isReusedFromPool = false;
			
			AppConstants.NamedCount nc0 = new AppConstants.NamedCount();
			nc0.name = path0;
			nc0.count = pathIndex;
			// The cell keeps its path and index under tagg2 and its FolderInfo under tag_second,
			// which the click listener reads.
			holder.leftCell.setTag(R.id.tagg2, nc0);
			holder.leftCell.setOnClickListener(itemClickListener);
			holder.leftCell.setBackgroundResource(android.R.color.transparent);
			
			
			if (!isReusedFromPool){
				photoSource = new ImageLoadRequest(this.context, pathIndex, null, path0, holder.leftImage);
				photoSource.setType(1);
				
				// The view shows a drawable wrapping this request until a thumbnail arrives, and
				// the same request goes to the pool inside a SlideItem.
				LoadRequestDrawable imageDrawable = new LoadRequestDrawable(photoSource);
				holder.leftImage.setImageDrawable(imageDrawable);
				
				AppConstants.SlideItem slideItem = new AppConstants.SlideItem();
				slideItem.slideId = pathIndex;
				slideItem.slideName = path0;
				slideItem.slideSource = photoSource;
				
				((SlideshowActivity)this.context).thumbnailPool.enqueue(slideItem);
			}
			
			holder.leftTitle.setText("");
			
			LinearLayout caption0 = (LinearLayout) inflater.inflate(R.layout.slideshow_galleryfolder, null);
			
			// folders is indexed like paths, so the cover at pathIndex belongs to folder
			// pathIndex.
			AppConstants.FolderInfo folder0 = this.folders.get(pathIndex);
			File photoFolder0 = new File(folder0.folderName);
			TextView nameView0 = (TextView) caption0.findViewById(R.id.name);
			nameView0.setText(photoFolder0.getName());
			TextView countView0=(TextView)caption0.findViewById(R.id.picturecount);
			countView0.setText(new StringBuilder().append(folder0.photoCount).toString());
			ViewGroup.LayoutParams layoutParams0 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			holder.leftCell.addView(caption0, layoutParams0);
						
			holder.leftCell.setTag(R.id.tag_second, folder0);
			
			pathIndex++;
			// With an odd number of paths, the last item's right cell is emptied and made
			// unclickable, e.g. 5 paths leave item 2 showing only path 4.
			if(pathIndex >= this.paths.size()){
				holder.rightImage.setImageDrawable(null);
				holder.rightTitle.setText("");
				holder.rightCell.setBackgroundResource(android.R.color.transparent);
				holder.rightCell.setOnClickListener(null);
				holder.rightCell.setOnLongClickListener(null);
			}
			else{
				photoSource = null;
				String path1 = this.paths.get(pathIndex);
				isReusedFromPool = false;

				holder.rightCell.setOnClickListener(itemClickListener);
				
				AppConstants.NamedCount nc1 = new AppConstants.NamedCount();
				nc1.name = path1;
				nc1.count = pathIndex;
				holder.rightCell.setTag(R.id.tagg2, nc1);
				
				holder.rightCell.setBackgroundResource(android.R.color.transparent);
				
				if (!isReusedFromPool){
					photoSource = new ImageLoadRequest(this.context, pathIndex, null, path1, holder.rightImage);
					photoSource.setType(1);
					
					LoadRequestDrawable imageDrawable = new LoadRequestDrawable(photoSource);
					holder.rightImage.setImageDrawable(imageDrawable);
					
					AppConstants.SlideItem slideItem = new AppConstants.SlideItem();
					slideItem.slideId = pathIndex;
					slideItem.slideName = path1;
					slideItem.slideSource = photoSource;
					
					((SlideshowActivity)this.context).thumbnailPool.enqueue(slideItem);
				}
				
				holder.rightTitle.setText("");
				
				LinearLayout caption1 = (LinearLayout) inflater.inflate(R.layout.slideshow_galleryfolder, null);
				
				AppConstants.FolderInfo folder1 = this.folders.get(pathIndex);
				File photoFolder1 = new File(folder1.folderName);
				TextView nameView1 = (TextView) caption1.findViewById(R.id.name);
				nameView1.setText(photoFolder1.getName());
				TextView countView1=(TextView)caption1.findViewById(R.id.picturecount);
				countView1.setText(new StringBuilder().append(folder1.photoCount).toString());
				
				ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				holder.rightCell.addView(caption1, layoutParams1);
				holder.rightCell.setTag(R.id.tag_second, folder1);
						
					
				
			}
		}
		
		return view;
	}
	
	public View.OnClickListener itemClickListener = new View.OnClickListener(){

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// When the list has cleared clickEnabled, this tap is swallowed and the flag set back,
			// so only the next tap opens a folder.
			if(!HorizontialListView.clickEnabled){
				HorizontialListView.clickEnabled=true;
			}else{
				AppConstants.FolderInfo folder  =(AppConstants.FolderInfo) v.getTag(R.id.tag_second);
				FileTraversal fileTraversal=new FileTraversal();
		        fileTraversal.path= folder.folderName;
		        fileTraversal.files= folder.photoPaths;
				Intent intent = new Intent(context, PlayFlingActivity.class);
				// The player receives every existing photo path of the folder under the key data.
				intent.putStringArrayListExtra("data",(ArrayList<String>) fileTraversal.files);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
				
				// launchedPlayer records that the player was opened while the scan was still
				// running.
				if(((SlideshowActivity)context).scanThread.isAlive()) {
					((SlideshowActivity)context).launchedPlayer = true;
				}
			}
			
		}
    	
    };
    
	/**
	 * Holds one item's two cells and their image and title views; stored as the item view's tag.
	 */
	public static class ViewHolder {
		public RelativeLayout leftCell;
		public RelativeLayout rightCell;
    	public ImageView leftImage;
    	public TextView leftTitle;
    	public ImageView rightImage;
    	public TextView rightTitle;
    }
}
