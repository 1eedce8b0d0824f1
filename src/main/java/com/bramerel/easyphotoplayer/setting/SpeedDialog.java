/*
 * Presents ten localized speed labels as a single-choice list in a Dialog and saves the tapped row
 * index to the "base64" SharedPreferences under AppConstants.speedKey. The constructor only
 * measures the display, and show() then builds the inflater, dialog and ListView before calling
 * populateList(). populateList() picks the checked row from the saved speed, falling back to
 * selectedIndex, attaches the adapter and registers the click handler. A tap repaints the rows,
 * commits the index and dismisses the dialog, and the inner adapter draws rows with the outer
 * inflater and activity.
 */
package com.bramerel.easyphotoplayer.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice dialog over ten speed options, persisted under AppConstants.speedKey.
 */
public class SpeedDialog {

	/**
	 * A new Dialog is built on each show() call, and the click handler dismisses the most recent
	 * one.
	 */
	private Dialog dialog = null;
	private LayoutInflater inflater = null;
	private View contentView = null;
	private SettingsStore settingsStore;
	private SpeedListAdapter adapter = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int dialogHeight = 0;
	/**
	 * Starts at 2 and also serves as the default for prefs.getInt, so when no speed is saved the
	 * third row, index 2, is checked.
	 */
	private int selectedIndex = 2;
	protected LinearLayout dialogLayout;
	private Activity activity = null;
	private ListView listView = null;
	
	/**
	 * Needs an Activity because measureScreen() reads its window manager and show() builds the
	 * Dialog on it.
	 */
	public SpeedDialog( Activity a){
		activity = a;
		measureScreen();
	}
	
	public void show(){
		inflater = LayoutInflater.from(activity);  
		settingsStore = SettingsStore.getInstance(activity);
		
		dialog = new Dialog(activity, R.style.dynamic_dialog);            
		dialog.setTitle(R.string.dynamic_speed);
		
		contentView = LayoutInflater.from(activity).inflate(R.layout.dynamiceffectcontent, null);
		dialogLayout = (LinearLayout)contentView.findViewById(R.id.dynamicdialog_dynamiceffect);
		// populateList() attaches the adapter to listView, so the view must be found before that
		// call.
		listView = (ListView)dialogLayout.findViewById(R.id.playeffect_listview);
		
		populateList();
		dialog.setContentView(contentView);	
		dialog.show();	
	}
	public static class SpeedItemHolder {
        TextView label;
        RadioButton radioButton;
    }
	
	private void populateList(){
		List<String> itemList = new ArrayList<String>();
		Resources r = activity.getResources();
		// Position in this array is the value stored under speedKey, from 0 for
		// R.string.dynamic_speed_1 up to 9 for R.string.dynamic_speed_10.
		String list[] = {r.getString(R.string.dynamic_speed_1), 
						 r.getString(R.string.dynamic_speed_2), 
						 r.getString(R.string.dynamic_speed_3), 
						 r.getString(R.string.dynamic_speed_4),
						 r.getString(R.string.dynamic_speed_5),
						 r.getString(R.string.dynamic_speed_6),
						 r.getString(R.string.dynamic_speed_7),
						 r.getString(R.string.dynamic_speed_8),
						 r.getString(R.string.dynamic_speed_9),
						 r.getString(R.string.dynamic_speed_10), };
		
		for(int i = 0; i < list.length; i++){   
			itemList.add(list[i]);
		}
		

		//select the current speed setting
		if(selectedIndex>0){
			adapter = new SpeedListAdapter(itemList, selectedIndex-1);
		}
		else{
			adapter = new SpeedListAdapter(itemList, 0);
		}
		SharedPreferences prefs = activity.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// Example: speedKey holding 5 checks row 5, and with nothing saved getInt returns
		// selectedIndex, which is 2. A stored value outside 0 to 9 matches no row, so none is
		// checked.
		int savedSpeed = prefs.getInt(AppConstants.speedKey, selectedIndex);
		adapter.setSelectedPosition(savedSpeed);
		// The position is set before setAdapter, so the first layout already draws the correct
		// radio button.
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos,
					long id) {	
				// pos is the tapped row, from 0 to 9, and is what gets persisted.
				selectedIndex = pos;
				adapter.setSelectedPosition(pos);
				// Invalidating makes the ListView rebuild its rows so getView redraws the radio
				// buttons and colours.
				adapter.notifyDataSetInvalidated();
				SharedPreferences prefs = activity.getSharedPreferences("base64", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(AppConstants.speedKey, selectedIndex);
				// commit() writes synchronously, so the next populateList() reads the value just
				// chosen.
				editor.commit();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Binds each speed label to a radio-button row and marks only the row equal to
	 * selectedPosition as checked and green.
	 */
	private class SpeedListAdapter extends BaseAdapter {
        private List<String> items = null;
        private int selectedPosition = 0;
        
        public SpeedListAdapter(List<String> items, int selectedPosition) {
            this.items = items;
            this.selectedPosition = selectedPosition;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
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
            SpeedItemHolder holder;
            // Recycled rows keep their holder in the view tag, so the child lookups run only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new SpeedItemHolder();
                convertView = inflater.inflate(
                        R.layout.dynamiccontent_listitem, null);
                holder.label = (TextView) convertView.findViewById(R.id.dynamiccontent_listitem_text);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.dynamiccontent_listitem_radiobutton);
                convertView.setTag(holder);
            } else {
                holder = (SpeedItemHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            // Both branches set the state explicitly, because a recycled view may still show the
            // checked look of a different position.
            if (selectedPosition == position) {
                holder.radioButton.setChecked(true);
                holder.label.setTextColor(activity.getResources().getColor(R.color.yeerongreen));
            } else {
                holder.radioButton.setChecked(false);
                holder.label.setTextColor(activity.getResources().getColor(R.color.yeeronwhite));
            }
            return convertView;
        }
    }

	private void measureScreen() {
		Display d = activity.getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		// 80 percent of the display height, truncated toward zero: a 1280-pixel display gives
		// 1024.
		dialogHeight = (int)(screenHeight*0.8);
	}
	
}
