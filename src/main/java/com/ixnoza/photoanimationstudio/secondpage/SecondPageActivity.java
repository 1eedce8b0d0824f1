package com.ixnoza.photoanimationstudio.secondpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.AppConstants.NamedCount;
import com.ixnoza.photoanimationstudio.AppConstants.SlideItem;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.PAMainActivity;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.maintenance.AppResetHelper;
import com.bramerel.easyphotoplayer.datafetcher.FileTraversal;
import com.bramerel.newpackage.HorizontialListView;
import com.bramerel.newpackage.ThumbnailPool;
import com.bramerel.photoplayer.cache.ImageBitmapHelper;
import com.bramerel.photoplayer.cache.ImageLoadRequest;
import com.bramerel.photoplayer.cache.LoadRequestDrawable;
import com.bramerel.photoplayer.utility.ImageFileUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The photos of one folder, two a column in a horizontal list; a tap adds the photo to the stored
 * selection.
 */
public class SecondPageActivity extends FragmentActivity {

	public ThumbnailPool thumbnailPool;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private HorizontialListView galleryList = null;

	/**
	 * The folder handed over by FolderGridAdapter under "data".
	 */
	private FileTraversal folder;

	private int cellSize = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.horizontal_gallerymain);

		// The selection shares the "base64" preferences file with PAMainActivity and the players.
		prefs = getSharedPreferences("base64", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		folder = getIntent().getExtras().getParcelable("data");

		thumbnailPool = ThumbnailPool.getInstance(this);
		thumbnailPool.start(this);

		// Cells are sized as in PhotoPlayerMain: two of them fill the screen height less 1.5 times
		// the stored action bar height (48dp when none is stored).
		int actionBarHeight = prefs.getInt(AppConstants.actionBarHeightKey, 0);
		int actualHeight = 0;
		if (actionBarHeight == 0) {
			actualHeight = ImageUtils.dpToPx(48, this);
		} else {
			// A stored 100 px bar gives 150 px; on a 1920 px high screen the cells are then (1920
			// - 150) / 2 = 885 px square.
			actualHeight = actionBarHeight + (int) ((double) actionBarHeight * 0.5);
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		cellSize = (displayMetrics.heightPixels - actualHeight) / 2;

		galleryList = (HorizontialListView) findViewById(R.id.listview);
		galleryList.setAdapter(new PhotoGridAdapter(this, folder.files));
	}

	@Override
	protected void onResume() {

		if (!thumbnailPool.isRunning()) {
			thumbnailPool.start(this);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The pool runs only while the activity is in front: it is stopped here and started again
		// in onResume.
		if (thumbnailPool.isRunning()) {
			thumbnailPool.stop();
		}
	}

	@Override
	protected void onDestroy() {

		if (thumbnailPool.isRunning()) {
			thumbnailPool.clear();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// Back returns to PAMainActivity, starting it if it is not running, and consumes the
			// key.
			if (!PAMainActivity.isRunning) {
				startActivity(new Intent(this, PAMainActivity.class));
			}

			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Sent by ImageLoadRequest (type 2) once ThumbnailPool has loaded a thumbnail.
			case 0:
				AppConstants.ImageUpdate imageUpdate = (AppConstants.ImageUpdate) msg.obj;
				updateImageView(imageUpdate);
				break;
			}
		}
	};

	private void updateImageView(final AppConstants.ImageUpdate imageUpdate) {

		try {
			WeakReference<ImageView> imageViewRef = imageUpdate.imageViewRef;
			ImageLoadRequest source = imageUpdate.photoSource;

			if (imageViewRef != null) {

				ImageView imageView = imageViewRef.get();

				// Applies the bitmap only if the view still belongs to this request.
				if (source == ImageBitmapHelper.getRequestFor(imageView)) {
					imageView.setImageBitmap(imageUpdate.bitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		} catch (Exception ex) {
			// Any failure while applying an update is only logged, and the view keeps what it
			// showed.
			ImageFileUtil.appendLog("---newUpdateImageView:" + ex.getMessage());
		}
	}

	/**
	 * Adds a photo to the stored selection: selectKey holds the count, and each index i has its
	 * path under selectPhotoKey + i and its effect and transform, both 0, under photoEffectKey + i
	 * and photoRotationKey + i. A photo already selected is not added again; past defaultLimit a toast
	 * is shown instead.
	 */
	private void selectPhoto(String path) {

		int count = prefs.getInt(AppConstants.selectKey, 0);

		// Exact string match on the stored paths, so the same file under another path string
		// counts as new.
		for (int i = 0; i < count; i++) {
			if (path.equals(prefs.getString(AppConstants.selectPhotoKey + i, ""))) {
				return;
			}
		}

		// Checked after the duplicate scan, so tapping a photo already selected never shows the
		// toast, even at the limit.
		if (count >= AppConstants.defaultLimit) {
			AppResetHelper.showMaxSelectToast(this);
			return;
		}

		prefsEditor.putString(AppConstants.selectPhotoKey + count, path);
		prefsEditor.putInt(AppConstants.photoEffectKey + count, 0);
		prefsEditor.putInt(AppConstants.photoRotationKey + count, 0);
		// The count is written in the same commit as the index's entries; PAMainActivity builds
		// cells from its cell count up to it on its next onResume.
		prefsEditor.putInt(AppConstants.selectKey, count + 1);
		prefsEditor.commit();
	}

	/**
	 * Lists the photo paths two per row, the way FolderGridAdapter lists folders: row n shows paths
	 * 2n and 2n+1.
	 */
	private class PhotoGridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<String> paths;
		private int count = 0;

		public PhotoGridAdapter(Context context, List<String> paths) {
			this.context = context;
			this.paths = paths;
			inflater = LayoutInflater.from(context);
			// The row count is the path count halved and rounded up.
			count = paths.size() / 2;
			if (paths.size() % 2 > 0) {
				count++;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			int index = position * 2;
			// HorizontialListView.reset leaves a null view out.
			if (index > paths.size() - 1) {
				return null;
			}

			// convertView is ignored, so every row is inflated afresh; with no root, the layout's
			// own root params are not applied.
			View localView = inflater.inflate(R.layout.listitem, null);

			bindCell((RelativeLayout) localView.findViewById(R.id.grid_item_0),
					(ImageView) localView.findViewById(R.id.image0),
					(TextView) localView.findViewById(R.id.title0), index);

			// On the last row of an odd count, index + 1 is past the list and bindCell leaves that
			// cell empty.
			bindCell((RelativeLayout) localView.findViewById(R.id.grid_item_1),
					(ImageView) localView.findViewById(R.id.image1),
					(TextView) localView.findViewById(R.id.title1), index + 1);

			return localView;
		}

		/**
		 * Shows the photo at index in the cell and queues its thumbnail; an index past the list
		 * leaves the cell empty and without a listener.
		 */
		private void bindCell(RelativeLayout cell, ImageView image, TextView title, int index) {

			// Every cell is made square at cellSize, whatever size the layout file gives it.
			cell.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
			cell.setPadding(2, 2, 2, 2);
			cell.setBackgroundResource(android.R.color.transparent);
			title.setText("");

			if (index >= paths.size()) {
				image.setImageDrawable(null);
				cell.setOnClickListener(null);
				return;
			}

			String path = paths.get(index);

			NamedCount nc = new NamedCount();
			nc.name = path;
			// Only name is read on click; count holds the index.
			nc.count = index;
			cell.setTag(R.id.tagg2, nc);
			cell.setOnClickListener(itemClickListener);

			// Type 2 makes the request report to this activity's imageHandler.
			ImageLoadRequest request = new ImageLoadRequest(context, index, null, path, image);
			request.setType(2);

			Drawable drawable = new LoadRequestDrawable(request);
			image.setImageDrawable(drawable);

			SlideItem slideItem = new SlideItem();
			// The slide id is the photo's index in the folder.
			slideItem.slideId = index;
			slideItem.slideName = path;
			slideItem.slideSource = request;
			thumbnailPool.enqueue(slideItem);
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// While the flag is off, a click only switches it back on
				if (!HorizontialListView.clickEnabled) {
					HorizontialListView.clickEnabled = true;
					return;
				}
				// Only cells bound to a path get this listener, so the tag is set whenever this
				// runs.
				NamedCount nc = (NamedCount) v.getTag(R.id.tagg2);
				selectPhoto(nc.name);
			}
		};
	}
}
