/*
 * Shows a single-choice list of twelve localized effect names in a Dialog and saves the tapped row
 * index in two places. The constructor only measures the display, so show() must run next: it
 * creates the inflater, settings store, dialog and ListView that populateList() and the adapter
 * rely on. populateList() works out the checked row from stored values, attaches the adapter and
 * registers the click handler. That handler writes the new index to SettingsStore under
 * "animationeffect" and to the "base64" SharedPreferences under AppConstants.transitionKey, then
 * dismisses the dialog.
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
 * Single-choice dialog over twelve animation effects, stored both as the "animationeffect" setting
 * and under AppConstants.transitionKey.
 */
public class EffectDialog2 {

	/**
	 * A new Dialog is built on every show() call, and the click handler dismisses whichever one
	 * was built last.
	 */
	private Dialog dialog = null;
	private LayoutInflater inflater = null;
	private View contentView = null;
	private SettingsStore settingsStore;
	
	private EffectListAdapter adapter = null;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int dialogHeight = 0;
	/**
	 * Row index from 0 to 11, following the order of the list array in populateList(); it stays 0,
	 * the first row, when no setting is stored.
	 */
	private int selectedIndex = 0;
	protected LinearLayout dialogLayout;
	private Activity activity = null;
	private ListView listView = null;
	
	/**
	 * Takes an Activity rather than a plain Context because measureScreen() needs its window
	 * manager and show() builds the Dialog on it.
	 */
	public EffectDialog2( Activity a){
		activity = a;
		measureScreen();
	}
	
	public void show(){
		inflater = LayoutInflater.from(activity);  
		// settingsStore must be set here before populateList, which reads from it at once.
		settingsStore = SettingsStore.getInstance(activity);
		
		dialog = new Dialog(activity, R.style.dynamic_dialog);            
		dialog.setTitle(R.string.dynamic_effect);
		
		contentView = LayoutInflater.from(activity).inflate(R.layout.dynamiceffectcontent, null);
		dialogLayout = (LinearLayout)contentView.findViewById(R.id.dynamicdialog_dynamiceffect);
		// populateList() uses listView straight away, so these lookups must happen before it is
		// called.
		listView = (ListView)dialogLayout.findViewById(R.id.playeffect_listview);
		
		populateList();
		dialog.setContentView(contentView);	
		dialog.show();	
	}
	
	public static class EffectItemHolder {
        TextView label;
        RadioButton radioButton;
    }
	
	private void populateList(){
		// An empty string leaves selectedIndex at its current value, while non-numeric text makes
		// Integer.parseInt throw NumberFormatException; the parsed number is used without a range
		// check.
		String animationeffect = settingsStore.getSetting("animationeffect");
		if(!animationeffect.equals("")){
			selectedIndex = Integer.parseInt(animationeffect);
		}
		
		List<String> itemList = new ArrayList<String>();

		Resources r = activity.getResources();
		// Position in this array is the stored index, from 0 for R.string.dynamic_effect_random to
		// 11 for R.string.dynamic_effect_none, so reordering entries changes what every saved
		// index means.
		String list[] = {r.getString(R.string.dynamic_effect_random), 
						 r.getString(R.string.dynamic_effect_fly), 
						 r.getString(R.string.dynamic_effect_fade), 
						 r.getString(R.string.dynamic_effect_scale),
						 r.getString(R.string.dynamic_effect_rotate),
						 r.getString(R.string.dynamic_effect_drop),
						 r.getString(R.string.dynamic_effect_perspectiveshuffle),
						 r.getString(R.string.dynamic_effect_spread),
						 r.getString(R.string.dynamic_effect_blind),
						 r.getString(R.string.dynamic_effect_magicmosaic),
						 r.getString(R.string.dynamic_effect_drift),
						 r.getString(R.string.dynamic_effect_none) };
		
		for(int i = 0; i < list.length; i++){   
			itemList.add(list[i]);
		}
		
		
		//setting current effect setting
		adapter = new EffectListAdapter(itemList, selectedIndex);
		listView.setAdapter(adapter);
		SharedPreferences prefs = activity.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// The transitionKey value wins over the parsed setting for the checked row; only when it is
		// absent does the parsed index apply.
		int savedTransition = prefs.getInt(AppConstants.transitionKey, selectedIndex);
		// Example: with setting "3" and transitionKey holding 7, row 7 is checked; with no
		// transitionKey stored, getInt returns 3 and row 3 is checked. A value outside 0 to 11
		// matches no row, so nothing is checked.
		adapter.setSelectedPosition(savedTransition);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos,
					long id) {	
				// pos is the tapped row, from 0 to 11, so the saved value always indexes the list
				// array.
				selectedIndex = pos;
				adapter.setSelectedPosition(pos);
				// Invalidating makes the ListView rebuild its rows so getView repaints the radio
				// buttons and text colours for the new position.
				adapter.notifyDataSetInvalidated();
				// Both stores get the same index, so the next populateList() finds consistent
				// values in either source.
				settingsStore.putSetting("animationeffect", String.valueOf(selectedIndex));
				SharedPreferences prefs = activity.getSharedPreferences("base64", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(AppConstants.transitionKey, selectedIndex);
				// commit() writes synchronously and returns after the preferences file is updated,
				// so the next dialog opened reads the new value.
				editor.commit();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Binds each effect name to a radio-button row, checking and colouring green only the row
	 * equal to selectedPosition and unchecking and whitening every other row.
	 */
	private class EffectListAdapter extends BaseAdapter {
        private List<String> items = null;
        private int selectedPosition = 0;
        
        public EffectListAdapter(List<String> items, int selectedPosition) {
            this.items = items;
            this.selectedPosition = selectedPosition;
            
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        /**
         * Only stores the position; rows already on screen are redrawn only when the caller then
         * notifies the list, as the click handler does.
         */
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
            EffectItemHolder holder;
            // Recycled rows carry their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new EffectItemHolder();
                convertView = inflater.inflate(
                        R.layout.dynamiccontent_listitem, null);
                holder.label = (TextView) convertView.findViewById(R.id.dynamiccontent_listitem_text);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.dynamiccontent_listitem_radiobutton);
                convertView.setTag(holder);
            } else {
                holder = (EffectItemHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            // Both branches set the checked state and colour explicitly, because a recycled view
            // may still show the state of another position.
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
		// 80 percent of the display height, truncated toward zero: a 1920-pixel display gives
		// 1536.
		dialogHeight = (int)(screenHeight*0.8);
	}
	
}
