/*
 * Settings screen built from R.layout.setting. onCreate looks up the effect, speed, music and
 * wall-style preferences by key and sets icons on three IconListPreference rows. Choices are not
 * saved as they change; onDestroy writes them. Effect and speed go into SettingsStore shifted down
 * by one, music goes in as "1" or "0", and wall style goes into the "base64" shared preferences
 * and the static PhotoPlayerMain.layoutMode. Then the main activity is started with extra
 * backstart set to "ok".
 */
package com.bramerel.easyphotoplayer.stylesetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.PhotoPlayerMain;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.easyphotoplayer.setting.SettingsStore;

public class Setting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	private PreferenceScreen screenPref, shareAppPref;
	private ListPreference effectPref, speedPref, wallStylePref;
	private CheckBoxPreference musicPref;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private SettingsStore settingsStore;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.setting);
		setContentView(R.layout.top_preference);
		settingsStore = SettingsStore.getInstance(this);
		// Private preferences file named "base64"; the editor is kept for saveWallStyle.
		prefs=getSharedPreferences("base64", MODE_PRIVATE);
		prefsEditor=prefs.edit();
		effectPref = (ListPreference) findPreference("photoeffect");
		speedPref = (ListPreference) findPreference("photospeed");
		musicPref = (CheckBoxPreference) findPreference("openBgMusic");
		wallStylePref=(ListPreference)findPreference("photowallstyle");
		shareAppPref = (PreferenceScreen) findPreference("settingshareapp");
		// Only the share row gets this activity as its click listener.
		shareAppPref.setOnPreferenceClickListener(this);

		// The preference declared in R.layout.setting must be an IconListPreference, or the cast
		// throws.
		IconListPreference personalhotspot = (IconListPreference) findPreference("personalhotspot");
		personalhotspot.setIcon(R.drawable.personalhotspot_icon);

		IconListPreference hotspotguarder = (IconListPreference) findPreference("hotspotguarder");
		hotspotguarder.setIcon(R.drawable.hotspotguarder_icon);

		IconListPreference photocubepre = (IconListPreference) findPreference("photocube");
		photocubepre.setIcon(R.drawable.photocube_icon);

		
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.preferenceparent);
		}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// All four saves run before the main activity is started, so the stored values are already
		// written when it launches.
		saveAnimationEffect();
		saveSpeedEffect();
		saveMusicStatus();
		saveWallStyle();
		super.onDestroy();
		// The main activity is relaunched every time this screen is destroyed, marked with the
		// backstart extra.
		Intent i = new Intent(Setting.this, PhotoPlayerMain.class);
		i.putExtra("backstart", "ok");
		startActivity(i);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == screenPref) {

		} else if (preference == shareAppPref) {
			// The share row hands a store-listing text to ImageUtils.shareText.
			ImageUtils.shareText(this, "https://play.google.com/store/apps/details?id=com.newps.dreamphoto");
		}
		// Returning false leaves the click unconsumed, so default preference handling still runs.
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Returning false lets the framework handle every tree click as usual.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false would reject any change passed here.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void saveAnimationEffect() {
		String animationOptionKey = effectPref.getValue();
		// The list value must be an integer string or parseInt throws during onDestroy. The stored
		// number is one less than the entry value, e.g. "3" is stored as "2".
		int animationValue = Integer.parseInt(animationOptionKey);
		animationValue = animationValue - 1;
		settingsStore.putSetting("animationeffect",
				String.valueOf(animationValue));
	}

	private void saveSpeedEffect() {
		String speedOptionKey = speedPref.getValue();
		int speedValue = Integer.parseInt(speedOptionKey);
		// Same shift as the effect: speed entry "1" is stored as "0".
		speedValue = speedValue - 1;
		settingsStore.putSetting("speedeffect",
				String.valueOf(speedValue));
	}

	private void saveMusicStatus() {
		String bgMusicStatus = "";

		// Checked maps to "1", unchecked to "0".
		if (musicPref.isChecked()) {
			bgMusicStatus = "1";
		} else {
			bgMusicStatus = "0";
		}
		settingsStore.putSetting("musiceslipbottonstatus",
				bgMusicStatus);
	}

	
	private void saveWallStyle(){
		String styleValue=wallStylePref.getValue();
		prefsEditor.putString(AppConstants.wallStyleKey, styleValue);
		// commit writes synchronously before the static field is set.
		prefsEditor.commit();
		// Setting the static field lets code that reads PhotoPlayerMain.layoutMode see the style
		// without rereading preferences.
		PhotoPlayerMain.layoutMode=styleValue;
	}
	
}
