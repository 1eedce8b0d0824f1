package com.ixnoza.photoanimationstudio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bramerel.easyphotoplayer.datafetcher.BitmapCallback;
import com.bramerel.easyphotoplayer.play.PlayFlingActivity;
import com.bramerel.easyphotoplayer.setting.EffectDialog;
import com.bramerel.easyphotoplayer.setting.EffectDialog2;
import com.bramerel.easyphotoplayer.setting.MusicPlayerActivity;
import com.bramerel.easyphotoplayer.setting.SpeedDialog;
import com.bramerel.easyphotoplayer.setting.TransformDialog;
import com.bramerel.photoplayer.utility.ImageFileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The hub: shows the stored photo selection, one cell per photo with its own effect and rotation,
 * and leads on to adding photos, the slideshow settings, the preview, saving and generating.
 */
public class PAMainActivity extends FragmentActivity implements BitmapCallback {

	/**
	 * True from onCreate to onDestroy; the photo screens' back key starts this activity only when
	 * it is false.
	 */
	public static boolean isRunning = false;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private ThumbnailLoader thumbnailLoader;

	private LinearLayout photosLayout;

	/**
	 * Cell i shows selection index i and is tagged with its ImageItem, whose effect and rotation are
	 * the photo's.
	 */
	private ArrayList<RelativeLayout> cells = new ArrayList<RelativeLayout>();

	private int cellSize = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pa_main);

		isRunning = true;

		// The "base64" file holds the selection that SecondPageActivity writes and this activity
		// reads.
		prefs = getSharedPreferences("base64", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		thumbnailLoader = ThumbnailLoader.getInstance(this);
		thumbnailLoader.start(this);

		// Two cells span the screen's short side.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// A 1080 by 1920 screen gives square cells of 540 px.
		cellSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;

		photosLayout = (LinearLayout) findViewById(R.id.pamain_photos);

		findViewById(R.id.pamain_add).setOnClickListener(controlClickListener);
		findViewById(R.id.pamain_transition).setOnClickListener(controlClickListener);
		findViewById(R.id.pamain_speed).setOnClickListener(controlClickListener);
		findViewById(R.id.pamain_music).setOnClickListener(controlClickListener);
		findViewById(R.id.pamain_preview).setOnClickListener(controlClickListener);
		findViewById(R.id.pamain_save).setOnClickListener(controlClickListener);
		findViewById(R.id.pamain_generate).setOnClickListener(controlClickListener);
	}

	@Override
	protected void onResume() {

		if (!thumbnailLoader.isRunning()) {
			thumbnailLoader.start(this);
		}

		super.onResume();

		// The per-photo dialogs change the cells' ImageItems and then start tmpActivity, which
		// brings the activity back here, where the values are stored.
		for (int i = 0; i < cells.size(); i++) {
			// Cell i is selection index i, so its values go back under the same keys addCell read
			// them from.
			ImageItem item = (ImageItem) cells.get(i).getTag();
			prefsEditor.putInt(AppConstants.photoEffectKey + i, item.getEffect());
			prefsEditor.putInt(AppConstants.photoRotationKey + i, item.getRotation());
		}
		prefsEditor.commit();

		// Photos selected since the last visit get their cells.
		int count = prefs.getInt(AppConstants.selectKey, 0);
		// Cells are only appended: with 3 cells and a stored count of 5, cells 3 and 4 are built.
		// A count below cells.size() removes nothing.
		for (int i = cells.size(); i < count; i++) {
			addCell(i);
		}
	}

	@Override
	protected void onDestroy() {

		isRunning = false;

		thumbnailLoader.stop();
		thumbnailLoader.clear();

		super.onDestroy();
	}

	/**
	 * Message 0 carries a PhotoItem whose bitmap ThumbnailLoader has decoded.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Other message codes are ignored.
			switch (msg.what) {

			case 0:
				PhotoItem photoItem = (PhotoItem) msg.obj;
				// The source is the BitmapCallback the PhotoItem was built with; addCell passes
				// this activity, so the bitmap reaches onBitmapReady on the thread that made this
				// handler.
				photoItem.getSource().onBitmapReady(photoItem.getImageView(), photoItem.getBitmap());
				break;
			}
		}
	};

	@Override
	public void onBitmapReady(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Builds the cell of selection index i: the thumbnail with an effect and a rotate button
	 * below it.
	 */
	private void addCell(int i) {

		String path = prefs.getString(AppConstants.selectPhotoKey + i, "");
		// Effect and rotation read as 0 when nothing is stored for index i.
		int effect = prefs.getInt(AppConstants.photoEffectKey + i, 0);
		int rotation = prefs.getInt(AppConstants.photoRotationKey + i, 0);

		RelativeLayout cell = new RelativeLayout(this);
		cell.setPadding(2, 2, 2, 2);
		// The tag is the record that onResume writes back and getSelectedPaths reads; the dialogs
		// change it through the cell.
		cell.setTag(new ImageItem(new File(path).getName(), path, effect, rotation));

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(imageView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		addCellButton(cell, R.string.pamain_photo_effect, effectClickListener, RelativeLayout.ALIGN_PARENT_LEFT);
		addCellButton(cell, R.string.pamain_photo_rotate, rotateClickListener, RelativeLayout.ALIGN_PARENT_RIGHT);

		photosLayout.addView(cell, new LinearLayout.LayoutParams(cellSize, cellSize));
		cells.add(cell);

		// The image view stays empty until the decoded PhotoItem comes back as message 0.
		thumbnailLoader.enqueue(new PhotoItem(imageView, this, path));
	}

	/**
	 * A small button at the bottom of the cell, on the side that the rule names.
	 */
	private void addCellButton(RelativeLayout cell, int textId, View.OnClickListener listener, int sideRule) {

		Button button = new Button(this);
		button.setText(textId);
		// setMinWidth is the TextView minimum and setMinimumWidth the View one, and the width is
		// held to the larger of them, so both are zeroed to let a short label make a narrow
		// button.
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		button.setOnClickListener(listener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(sideRule);
		cell.addView(button, params);
	}

	/**
	 * The selected paths in selection order, as the cells show them.
	 */
	private ArrayList<String> getSelectedPaths() {

		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < cells.size(); i++) {
			paths.add(((ImageItem) cells.get(i).getTag()).getPath());
		}
		return paths;
	}

	/**
	 * The buttons sit directly in their cell, so the parent is the cell the dialog changes.
	 */
	private View.OnClickListener effectClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			EffectDialog effectDialog = new EffectDialog(PAMainActivity.this);
			// The cast holds only while the button's parent is the cell, as addCellButton sets it
			// up.
			effectDialog.setParentLayout((RelativeLayout) v.getParent());
			effectDialog.show();
		}
	};

	private View.OnClickListener rotateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TransformDialog transformDialog = new TransformDialog(PAMainActivity.this);
			transformDialog.setTargetLayout((RelativeLayout) v.getParent());
			transformDialog.show();
		}
	};

	private View.OnClickListener controlClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.pamain_add:
				// This activity stays below; the photo screens' back key returns to it.
				startActivity(new Intent(PAMainActivity.this, PhotoPlayerMain.class));
				break;

			case R.id.pamain_transition:
				new EffectDialog2(PAMainActivity.this).show();
				break;

			case R.id.pamain_speed:
				new SpeedDialog(PAMainActivity.this).show();
				break;

			case R.id.pamain_music:
				startActivity(new Intent(PAMainActivity.this, MusicPlayerActivity.class));
				break;

			case R.id.pamain_preview:
				Intent intent = new Intent(PAMainActivity.this, PlayFlingActivity.class);
				// The paths go under the "data" extra, in selection order.
				intent.putStringArrayListExtra("data", getSelectedPaths());
				startActivity(intent);
				break;

			case R.id.pamain_save:
				ImageFileUtil.createQualityLevelOneDirectory();
				ImageFileUtil.showSaveSlideshowDialog(PAMainActivity.this, getSelectedPaths());
				break;

			case R.id.pamain_generate:
				ImageFileUtil.showGenerateAnimationDialog(PAMainActivity.this, getSelectedPaths());
				break;
			}
		}
	};
}
