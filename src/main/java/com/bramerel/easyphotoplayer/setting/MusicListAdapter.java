/*
 * Supplies the rows of the music selection list, each showing a track's title, artist and
 * formatted duration plus a checkbox. MusicPlayerActivity starts it with an empty list. For each
 * file its scan thread posts, the handler calls addItem and then notifyDataSetChanged, so rows
 * appear while scanning continues. The checkbox shows whether the item's path is in
 * MusicPlayerActivity.selectedMusicPaths rather than the stored selected position.
 */
package com.bramerel.easyphotoplayer.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.R;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	/*
	 * the adapter for music item
	 */
	private List<AppConstants.ItemInfo> musicItems = null;
	private int selectedPosition = 0;
	private Context context;
	private LayoutInflater inflater;

	public MusicListAdapter(List<AppConstants.ItemInfo> items, int selection,
			Context context) {
		musicItems = items;
		selectedPosition = selection;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void addItem(AppConstants.ItemInfo item) {
		// Appends to the list passed to the constructor; the caller must notify the adapter
		// afterwards for the row to show.
		musicItems.add(item);
	}

	public AppConstants.ItemInfo getMusicItem(int position) {
		return musicItems.get(position);
	}

	@Override
	public int getCount() {
		return musicItems.size();
	}

	public void setSelectedPosition(int position) {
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
		MusicViewHolder holder;
		if (convertView == null) {
			holder = new MusicViewHolder();
			convertView = inflater.inflate(R.layout.musiclist_listitem, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.musiclistitem_musicname);
			holder.artistText = (TextView) convertView
					.findViewById(R.id.musiclistitem_musicartist);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.musiclistitem_musicduration);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.musiclistitem_checkbox);
			convertView.setTag(holder);
		}
		holder = (MusicViewHolder) convertView.getTag();
		// ItemInfo fields are reused here: iconPath carries the artist text, extra the formatted
		// duration and subtitle the file path.
		holder.nameText.setText(musicItems.get(position).title);
		holder.artistText.setText(musicItems.get(position).iconPath);
		holder.durationText.setText(musicItems.get(position).extra);
		String path = musicItems.get(position).subtitle;
		// The check state is set in both branches so a recycled row doesn't keep the state of the
		// path it showed before.
		if (MusicPlayerActivity.selectedMusicPaths.contains(path)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	private class MusicViewHolder {
		TextView nameText;
		TextView artistText;
		TextView durationText;
		CheckBox checkBox;
	}
}
