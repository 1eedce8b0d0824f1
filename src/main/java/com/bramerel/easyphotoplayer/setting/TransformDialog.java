/*
 * Lets the user pick one of four transforms for the image behind a target layout and applies the
 * choice to that layout's ImageItem. setTargetLayout() must receive a layout whose tag is an
 * ImageItem before any row is tapped. show() must run first, since it creates the inflater, dialog
 * and ListView that populateList() and the adapter use. On a tap, the row index is combined with
 * the item's current rotation through BitmapRotator.combineOrientation, the result is stored back
 * on the item, the dialog closes and tmpActivity is started.
 */
package com.bramerel.easyphotoplayer.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.photoanimationstudio.ImageItem;
import com.ixnoza.photoanimationstudio.R;
import com.ixnoza.photoanimationstudio.tmpActivity;
import com.bramerel.photoplayer.utility.BitmapRotator;

import java.util.ArrayList;
import java.util.List;

public class TransformDialog {

	private Dialog dialog = null;
	private LayoutInflater inflater = null;
	private View contentView = null;
	private SettingsStore settingsStore;
	private 
	TransformListAdapter adapter = null;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int dialogHeight = 0;
	/**
	 * Starts at 0 for each new instance, so the first row is checked when the dialog opens; after
	 * a tap it holds the combined orientation rather than a row index.
	 */
	private int selectedIndex = 0;
	private int spareIndex=0;
	protected LinearLayout dialogLayout;
	private Activity activity = null;
	private ListView listView = null;
	/**
	 * The click handler casts this layout's tag to ImageItem, so it must be set through
	 * setTargetLayout before a row is tapped.
	 */
	private RelativeLayout targetLayout = null;
	
	/**
	 * Needs an Activity because measureScreen() reads its window manager and the click handler
	 * starts another activity from it.
	 */
	public TransformDialog( Activity a){
		activity = a;
		measureScreen();
	}
	
	public void show(){
		inflater = LayoutInflater.from(activity);  
		settingsStore = SettingsStore.getInstance(activity);
		
		dialog = new Dialog(activity, R.style.dynamic_dialog);            
		dialog.setTitle(R.string.my_transform);
		
		contentView = LayoutInflater.from(activity).inflate(R.layout.dynamiceffectcontent, null);
		dialogLayout = (LinearLayout)contentView.findViewById(R.id.dynamicdialog_dynamiceffect);
		listView = (ListView)dialogLayout.findViewById(R.id.playeffect_listview);
		
		populateList();
		dialog.setContentView(contentView);	
		dialog.show();	
		
		
	}
	
	public void setTargetLayout(RelativeLayout v){
		this.targetLayout = v;
	}
	
	public static class TransformItemHolder {
        TextView label;
        RadioButton radioButton;
    }
	
	private void populateList(){
		List<String> itemList = new ArrayList<String>();
		
		Resources r = activity.getResources();
		// Row position is the value passed to combineOrientation: 0 for
		// R.string.my_transform_none, 1 for right90, 2 for left90 and 3 for rotate180.
		String list[] = {r.getString(R.string.my_transform_none),
						 r.getString(R.string.my_transform_right90), 
						 r.getString(R.string.my_transform_left90), 
						 r.getString(R.string.my_transform_rotate180), };
		
		for(int i = 0; i < list.length; i++){   
			itemList.add(list[i]);
		}
		
		
		//mark the current transform
		adapter = new TransformListAdapter(itemList, selectedIndex);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos,
					long id) {	
				// pos is the tapped row, from 0 to 3.
				selectedIndex = pos;
				adapter.setSelectedPosition(pos);
				adapter.notifyDataSetInvalidated();
				
				SharedPreferences prefs = activity.getSharedPreferences("base64", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The tag must be an ImageItem; its rotation is the stored orientation code.
				ImageItem item = (ImageItem) targetLayout.getTag();
				int currentRotation = item.getRotation();
				
				// combineOrientation receives the item's existing rotation first and the row index
				// second, and the item keeps its result rather than the raw row index.
				selectedIndex = BitmapRotator.combineOrientation(currentRotation, selectedIndex);
				
				item.setRotation(selectedIndex);
				
				dialog.dismiss();
				
				// The Intent carries no extras; the new rotation is held only on the ImageItem
				// updated above.
				Intent intent = new Intent(activity, tmpActivity.class);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Binds each transform label to a radio-button row and marks only the row equal to
	 * selectedPosition as checked and green.
	 */
	private class TransformListAdapter extends BaseAdapter {
        private List<String> items = null;
        private int selectedPosition = 0;
        
        public TransformListAdapter(List<String> items, int selectedPosition) {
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
            TransformItemHolder holder;
            // Recycled rows keep their holder in the tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new TransformItemHolder();
                convertView = inflater.inflate(
                        R.layout.dynamiccontent_listitem, null);
                holder.label = (TextView) convertView.findViewById(R.id.dynamiccontent_listitem_text);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.dynamiccontent_listitem_radiobutton);
                convertView.setTag(holder);
            } else {
                holder = (TransformItemHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            // Both branches set the checked state and colour, because a recycled view may still
            // carry another position's state.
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
		// 80 percent of the display height, truncated toward zero: an 800-pixel display gives 640.
		dialogHeight = (int)(screenHeight*0.8);
	}
	
}
