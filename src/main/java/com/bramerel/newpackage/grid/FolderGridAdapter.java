/*
 * Shows folders as a two-column list: row r pairs the entries of paths at offset + 2r and offset +
 * 2r + 1, and reads the matching FolderInfo from folders at the same index, so both lists must
 * stay aligned. For every cell, getView inflates fresh views and attaches a transparent
 * LoadRequestDrawable. The same ImageLoadRequest is also queued on the context's thumbnailPool,
 * and a caption with the folder's name and photo count is laid over the cell. A tap reads the
 * cell's FolderInfo tag, opens SecondPageActivity with that folder and finishes the host, which
 * must be a PhotoPlayerMain for the casts to succeed.
 */
package com.bramerel.newpackage.grid;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.AppConstants.FolderInfo;
import com.ixnoza.photoanimationstudio.AppConstants.NamedCount;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.PhotoPlayerMain;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.secondpage.SecondPageActivity;
import com.bramerel.easyphotoplayer.datafetcher.FileTraversal;
import com.bramerel.newpackage.HorizontialListView;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.cache.LoadRequestDrawable;

import java.io.File;
import java.util.List;

public class FolderGridAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<String> paths = null;
	private List<FolderInfo> folders = null;
	private int itemWidth = 120;
	private int itemHeight = 150;
	/**
	 * Row total fixed in the constructor; later changes to paths show up only in a new adapter.
	 */
	public int count = 0;
	/**
	 * Row most recently built by getView.
	 */
	public int position = 0;
	/**
	 * Index in paths of the first entry shown; entries before it are skipped.
	 */
	private int offset = 0;

	public FolderGridAdapter(Context context, List<String> paths,
			List<FolderInfo> folders, int cellWidth,
			int cellHeight, int offset) {
		this.context = context;
		this.paths = paths;
		this.folders = folders;
		this.itemWidth = cellWidth;
		this.itemHeight = cellHeight;
		this.offset = offset;
		inflater = LayoutInflater.from(context);
		// The row count is the path count from offset halved and rounded up, e.g. 5 paths give
		// 2 + 1 = 3 rows and 4 paths give 2 rows.
		int pairCount = (this.paths.size() - offset) / 2;
		if ((this.paths.size() - offset) % 2 > 0) {
			count = pairCount + 1;
		} else {
			count = pairCount;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		View localView = null;
		// Example: with offset 1 and 6 paths, row 2 starts at index 5, the last one, so it is
		// built. Row 3 would start at 7, and the method returns null.
		if ((offset + row * 2) <= paths.size() - 1) {
			position = row;
			// A new row is inflated on every call, so each caption below is added to an empty
			// cell.
			ViewHolder holder = new ViewHolder();
			localView = inflater.inflate(R.layout.listitem, null);

			holder.leftCell = ((RelativeLayout) localView
					.findViewById(R.id.grid_item_0));
			// Both cells get the same fixed size taken from the constructor.
			holder.leftCell.setLayoutParams(new LinearLayout.LayoutParams(
					itemWidth, itemHeight));
			holder.leftCell.setPadding(2, 2, 2, 2);

			holder.rightCell = ((RelativeLayout) localView
					.findViewById(R.id.grid_item_1));
			holder.rightCell.setLayoutParams(new LinearLayout.LayoutParams(
					itemWidth, itemHeight));
			holder.rightCell.setPadding(2, 2, 2, 2);

			holder.leftImage = ((ImageView) localView.findViewById(R.id.image0));

			holder.leftTitle = ((TextView) localView.findViewById(R.id.title0));

			holder.rightImage = ((ImageView) localView
					.findViewById(R.id.image1));

			holder.rightTitle = ((TextView) localView
					.findViewById(R.id.title1));

			localView.setTag(holder);
			int indexInPathlist = offset + row * 2;
			String path = paths.get(indexInPathlist);

			// Carries the path and its index in paths.
			NamedCount nc = new NamedCount();
			nc.name = path;
			nc.count = indexInPathlist;
			holder.leftCell.setTag(R.id.tagg2, nc);
			holder.leftCell.setOnClickListener(itemClickListener);

			holder.leftCell
					.setBackgroundResource(android.R.color.transparent);
			// The request starts with no bitmap. The drawable holds it only weakly, and the
			// SlideItem queued below also refers to it.
			ImageLoadRequest request = new ImageLoadRequest(context, indexInPathlist, null,
					path, holder.leftImage);

			Drawable drawable = new LoadRequestDrawable(request);
			holder.leftImage.setImageDrawable(drawable);
			SlideItem slideItem = new SlideItem();
			slideItem.slideId = indexInPathlist;
			slideItem.slideName = path;
			slideItem.slideSource = request;
			((PhotoPlayerMain)context).thumbnailPool.enqueue(slideItem);
			holder.leftTitle.setText("");
			LinearLayout caption =  (LinearLayout) inflater.inflate(R.layout.galleryfolder, null);
			// folders is read at the paths index, so it must hold an entry for every path shown.
			FolderInfo info = folders.get(indexInPathlist);
			// Only the last segment of folderName is shown, e.g. /sdcard/DCIM/Camera shows Camera.
			File file = new File(info.folderName);
			TextView name = (TextView) caption.findViewById(R.id.name); 
			name.setText(file.getName());
			TextView picturecount = (TextView) caption.findViewById(R.id.picturecount); 
			picturecount.setText(new StringBuilder().append(info.photoCount).toString());
			ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The caption fills the whole cell on top of the image.
			holder.leftCell.addView(caption,params);
			// The click listener reads this tag to know which folder to open.
			holder.leftCell.setTag(R.id.tag_second,info);

			// When the number of shown entries is odd, the last row has only a left folder, so the
			// right cell is cleared and takes no clicks.
			if (indexInPathlist + 1 >= paths.size()) {
				holder.rightImage.setImageDrawable(null);
				holder.rightTitle.setText("");

				holder.rightCell
						.setBackgroundResource(android.R.color.transparent);
				holder.rightCell.setOnClickListener(null);
				holder.rightCell.setOnLongClickListener(null);
			} else {
				int index1 = offset + row * 2 + 1;
				String path1 = paths.get(index1);
				holder.rightCell.setOnClickListener(itemClickListener);
				NamedCount nc1 = new NamedCount();
				nc1.name = path1;
				nc1.count = index1;
				holder.rightCell.setTag(R.id.tagg2, nc1);
				holder.rightCell
						.setBackgroundResource(android.R.color.transparent);
				ImageLoadRequest request1 = new ImageLoadRequest(context, index1, null,
						path1, holder.rightImage);
				LoadRequestDrawable drawable1 = new LoadRequestDrawable(
						request1);

				holder.rightImage.setImageDrawable(drawable1);
				SlideItem slideItem1 = new SlideItem();
				slideItem1.slideId = index1;
				slideItem1.slideName = path1;
				slideItem1.slideSource = request1;
				((PhotoPlayerMain)context).thumbnailPool.enqueue(slideItem1);

				holder.rightTitle.setText("");



				LinearLayout caption1 =  (LinearLayout) inflater.inflate(R.layout.galleryfolder, null);
				FolderInfo info1 = folders.get(index1);
				File file1 = new File(info1.folderName);
				TextView name1 = (TextView) caption1.findViewById(R.id.name); 
				name1.setText(file1.getName());
				TextView picturecount1 = (TextView) caption1.findViewById(R.id.picturecount); 
				picturecount1.setText(new StringBuilder().append(info1.photoCount).toString());
				ViewGroup.LayoutParams params1 =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				holder.rightCell.addView(caption1,params1);
				holder.rightCell.setTag(R.id.tag_second,info1);



			}

		}

		return localView;
	}

	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// While the flag is off, a click only switches it back on
			if(!HorizontialListView.clickEnabled){
				HorizontialListView.clickEnabled= true;
				return;
			}else{
				// Set in getView on both cells of a row.
				FolderInfo info = (FolderInfo) v.getTag(R.id.tag_second); 
				Intent intent = new Intent(context,SecondPageActivity.class);
				FileTraversal fileTraversal = new FileTraversal();
				fileTraversal.path = info.folderName;
				fileTraversal.files = info.photoPaths;
				Bundle b = new Bundle();
				// Only the folder path and its photo list travel to SecondPageActivity, under the
				// key "data".
				b.putParcelable("data", fileTraversal);
				intent.putExtras(b);
				context.startActivity(intent);
				// While the loader thread is still running, isReady is set before the host
				// finishes.
				if(((PhotoPlayerMain)context).loaderThread.isAlive()){
					((PhotoPlayerMain)context).isReady = true;
				}
				((PhotoPlayerMain)context).finish();
			}
		}

	};



	/**
	 * Holds the six views of one row; getView stores it as the row view's tag.
	 */
	public static class ViewHolder {
		public RelativeLayout leftCell;
		public ImageView leftImage;
		public TextView leftTitle;

		public RelativeLayout rightCell;
		public ImageView rightImage;
		public TextView rightTitle;
	}


}
