/*
 * Shows a dialog listing nine playback effects as radio-style rows and records the one the user
 * taps. The constructor measures the screen, and show() creates the inflater, gets the shared
 * SettingsStore, builds the dialog and calls setUpEffectList, which preselects the index saved
 * under "fxeffect". A tap updates the adapter and passes the index to the ImageItem held as the
 * tag of the layout given to setParentLayout. It then saves the index, closes the dialog and opens
 * tmpActivity, so setParentLayout has to be called before the user taps.
 */
package com.bramerel.easyphotoplayer.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.ImageItem;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.tmpActivity;

import java.util.ArrayList;
import java.util.List;

public class EffectDialog {
	private Activity activity;
	private Dialog dialog;
	protected LinearLayout effectLayout;
	private ListView effectListView;
	private View contentView;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int dialogHeight = 0;
	private int selectedEffect = 0;
	private int pendingIndex = 0;
	private EffectAdapter effectAdapter;
	private RelativeLayout parentLayout = null;
	private SettingsStore settingsStore;
	private LayoutInflater inflater;

	public EffectDialog(Activity activity) {
		this.activity = activity;
		measureScreen();
	}

	/*
	 * show the effect list
	 */
	public void show() {
		// The inflater is set here rather than in the constructor; EffectAdapter.getView reads
		// this field, so rows can only be built after show() has run.
		inflater = LayoutInflater.from(activity);
		settingsStore = SettingsStore.getInstance(activity);
		dialog = new Dialog(activity ,R.style.dynamic_dialog);
		dialog.setTitle(R.string.fx_effect);
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.dynamiceffectcontent, null);
		effectLayout = (LinearLayout) contentView
				.findViewById(R.id.dynamicdialog_dynamiceffect);
		effectListView = (ListView) effectLayout
				.findViewById(R.id.playeffect_listview);
		setUpEffectList();
		dialog.setContentView(contentView);
		dialog.show();

	}

	/*
	 * set parentlayout(ImageItem view)
	 */
	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	/*
	 * set up effect list
	 */
	private void setUpEffectList() {
		// getSetting yields an empty string when "fxeffect" was never saved, which leaves the
		// default 0; any other text must be a decimal integer or parseInt throws
		// NumberFormatException.
		String effectString = settingsStore.getSetting("fxeffect");
		if (!effectString.equals("")) {
			selectedEffect = Integer.parseInt(effectString);
		}
		List<String> items = new ArrayList<String>();
		Resources res = activity.getResources();
		// The array order is what the saved number means: position 2 is the blur name, so a stored
		// "2" reopens with that row checked and is what ImageItem.setEffect receives. Reordering
		// entries changes what existing saved values select.
		String[] effects = { res.getString(R.string.fx_effect_none),
				res.getString(R.string.fx_effect_remember),
				res.getString(R.string.fx_effect_blur),
				res.getString(R.string.fx_effect_sharpen),
				res.getString(R.string.fx_effect_film),
				res.getString(R.string.fx_effect_emboss),
				res.getString(R.string.fx_effect_sunshine),
				res.getString(R.string.fx_effect_neon),
				res.getString(R.string.fx_effect_reflect) };
		for (String tmp : effects) {
			items.add(tmp);
		}
		effectAdapter = new EffectAdapter(items, selectedEffect);
		effectListView.setAdapter(effectAdapter);
		effectListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedEffect = position;
						// The adapter keeps its own copy of the selection, so it is updated before
						// the list is invalidated and redrawn with the new checked row.
						effectAdapter.setSelected(position);
						effectAdapter.notifyDataSetInvalidated();
						((ImageItem) parentLayout.getTag()).setEffect(selectedEffect);
						settingsStore.putSetting("fxeffect", String.valueOf(selectedEffect));
						dialog.dismiss();
						Intent intent=new Intent(activity,tmpActivity.class);
						activity.startActivity(intent);
					}
				});
	}

	/*
	 * measure the screen for the window size
	 */
	private void measureScreen() {
		Display display = activity.getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Dialog height is 80% of the display height, truncated: a display 1280 pixels high gives
		// 1024.
		dialogHeight = (int) (screenHeight * 0.8);
	}

	/*
	 * the adapter for the effect names
	 */
	private class EffectAdapter extends BaseAdapter {
		private List<String> effectNames = null;
		private int selectedPosition = 0;

		public EffectAdapter(List<String> items, int selected) {
			effectNames = items;
			selectedPosition = selected;
		}

		@Override
		public int getCount() {
			return effectNames.size();
		}

		public void setSelected(int position) {
			selectedPosition = position;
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
			EffectViewHolder holder;
			// Rows are recycled. A new view has its text and radio button looked up once and kept
			// in a holder tag, and that holder is read back from the tag for both new and reused
			// rows.
			if (convertView == null) {
				holder = new EffectViewHolder();
				convertView = inflater.inflate(R.layout.dynamiccontent_listitem,
						null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.dynamiccontent_listitem_text);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.dynamiccontent_listitem_radiobutton);
				convertView.setTag(holder);
			}
			holder = (EffectViewHolder) convertView.getTag();
			holder.nameText.setText(effectNames.get(position));
			// Both branches set the check state and colour explicitly, because a reused row still
			// shows whatever its previous position left on it.
			if (selectedPosition == position) {
				holder.radioButton.setChecked(true);
				holder.nameText.setTextColor(activity.getResources().getColor(
						R.color.yeerongreen));
			} else {
				holder.radioButton.setChecked(false);
				holder.nameText.setTextColor(activity.getResources().getColor(
						R.color.yeeronwhite));
			}
			return convertView;
		}
	}

	public static class EffectViewHolder {
		TextView nameText;
		RadioButton radioButton;
	}
}
