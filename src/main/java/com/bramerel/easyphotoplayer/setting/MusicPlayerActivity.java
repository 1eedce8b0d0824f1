package com.bramerel.easyphotoplayer.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnoza.photoanimationstudio.AppConstants;
import com.ixnoza.photoanimationstudio.ImageUtils;
import com.ixnoza.photoanimationstudio.R;
import com.bramerel.easyphotoplayer.play.MusicPlayerService;
import com.bramerel.photoplayer.utility.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Activity for music selection and playlist management. Provides single selection
 * for prelisten and multiple selection for playlists
 */
public class MusicPlayerActivity extends Activity {

	/**
	 * Fixed storage locations listed as candidate music folders; they are only copied into
	 * musicFolderSet here.
	 */
	private static final String[] musicFolders = { "/mnt/sdcard/my music",
			"/mnt/sdcard/music", "/mnt/sdcard/my audios", "/mnt/sdcard/mp3",
			"/mnt/sdcard/我的音乐" };

	/**
	 * Filled once by the static block below, so each folder appears at most once however many
	 * entries repeat.
	 */
	private static final HashSet<String> musicFolderSet = new HashSet<String>();

	static {
		for (String folder : musicFolders) {
			musicFolderSet.add(folder);
		}
	}

	// UI Components
	private ListView musicListView;
	private Button okButton;
	private Button cancelButton;
	private MusicListAdapter musicAdapter;

	// State variables
	private int selectedIndex = -1;
	/**
	 * Path of the track most recently started from a click; null when no track was started or the
	 * last click removed its track from the selection.
	 */
	private String selectedPath = null;
	private boolean serviceBound = false;

	/**
	 * Stays null until the service connection delivers the binder, so list clicks made before that
	 * do nothing.
	 */
	private MusicPlayerService playerService = null;

	// Paths of the music chosen by the user
	public static ArrayList<String> selectedMusicPaths;

	/**
	 * Static, so paths collect across every scan this class runs and are never cleared here.
	 */
	private static ArrayList<String> scannedMusicPaths = new ArrayList<String>();

	// AdMob controllers
	private AdView adView;
	private View adContainer = null;

	// Background music scanning
	private volatile boolean scanCancelled;
	/**
	 * Checked once per file; when set, the scan clears it and waits on scanThread until something
	 * notifies that monitor.
	 */
	private boolean scanPaused;

	/**
	 * Service connection callback
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast only holds while MusicPlayerService returns its LocalBinder from onBind.
			MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) service;
			playerService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			playerService = null;
		}
	};

	/**
	 * Background scanning thread
	 */
	private Thread scanThread = new ScanThread();

	/**
	 * Handler for receiving scan results
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// What 0 carries an ItemInfo built by scanMusicFiles; the adapter is changed here
				// on the main thread, not on the scanning thread.
				AppConstants.ItemInfo item = (AppConstants.ItemInfo) msg.obj;
				musicAdapter.addItem(item);
				musicAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// ========================================================================
	// Lifecycle Methods
	// ========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// A new list on each create, so a new activity starts with nothing selected; the adapter
		// reads this static field directly.
		selectedMusicPaths = new ArrayList<String>();

		// Bind to music player service
		Intent playerIntent = new Intent(this, MusicPlayerService.class);
		// Started as well as bound, so the service can outlive the unbind done in onDestroy.
		startService(playerIntent);
		serviceBound = bindService(playerIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		// Setup UI
		TextView titleView = (TextView) findViewById(R.id.music_player_textview);
		titleView.setText(getResources().getString(R.string.music_player));

		musicListView = (ListView) findViewById(android.R.id.list);

		// Setup OK button
		okButton = (Button) findViewById(R.id.musicselect_okbutton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save selected music paths
				SharedPreferences prefs = getSharedPreferences("base64", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Saves the count first and then one entry per index, so a reader can load keys
				// musicItemKey+0 up to musicItemKey+(count-1). With 3 paths this writes the count 3 and
				// keys for 0, 1 and 2. Entries left from an earlier, longer save are not removed.
				editor.putInt(AppConstants.musicCountKey, selectedMusicPaths.size());
				editor.commit();

				for (int i = 0; i < selectedMusicPaths.size(); i++) {
					editor.putString(AppConstants.musicItemKey + i,
							selectedMusicPaths.get(i));
					editor.commit();
				}

				// Save single selected track
				if (selectedPath != null) {
					SettingsStore store = SettingsStore
							.getInstance(getBaseContext());
					store.putSetting("musicename", selectedPath);
					store.putSetting("SELECTEDMENUBUTTON", String.valueOf(1));

					// This message is built but never sent.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = selectedPath;
				}

				finish();
			}
		});

		// Setup cancel button
		cancelButton = (Button) findViewById(R.id.musicselect_cancelbutton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setUpMusicList();
		setUpAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume AdMob
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		// Pause AdMob
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stop the scan, stop playback and unbind service
		scanCancelled = true;
		if (playerService != null) {
			playerService.stopPlayback();
		}
		if (serviceBound) {
			unbindService(serviceConnection);
		}

		// Cleared in place of set to null so that an adapter still drawing finds an empty
		// selection.
		selectedMusicPaths = new ArrayList<String>();

		// Destroy AdMob
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	// ========================================================================
	// Music List Setup
	// ========================================================================

	/**
	 * Initialize music list with empty adapter and start background scanning
	 */
	@SuppressLint("ResourceAsColor")
	private void setUpMusicList() {
		List<AppConstants.ItemInfo> items = new ArrayList<AppConstants.ItemInfo>();
		musicAdapter = new MusicListAdapter(items, selectedIndex,
				MusicPlayerActivity.this);
		musicListView.setAdapter(musicAdapter);
		musicListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The first click enables OK; until then the check below keeps it
						// disabled.
						selectedIndex = position;
						okButton.setEnabled(true);
						okButton.setTextColor(getResources().getColor(
								R.color.button_enable));
						musicAdapter.setSelectedPosition(position);

						// Clicking a path already in the selection removes it and stops playback;
						// any other path is added and played. Clicking the track that is playing
						// stops it and unchecks it, and clicking it again replays it and checks
						// it.
						if (selectedPath == null) {
							if (playerService != null) {
								String path = musicAdapter.getMusicItem(
										position).subtitle;
								if (selectedMusicPaths.contains(path)) {
									selectedMusicPaths.remove(path);
									selectedPath = null;
									if (playerService.isPlaying()) {
										playerService.stopPlayback();
									}
								} else {
									selectedMusicPaths.add(path);
									selectedPath = path;
									playerService.loadTrack(path);
									playerService.play();
								}
							}

						} else {
							// Another item than the current one clicked
							if (!selectedPath.equals(musicAdapter.getMusicItem(
									position).subtitle)) {
								if (playerService != null) {
									String path = musicAdapter.getMusicItem(
											position).subtitle;
									if (selectedMusicPaths.contains(path)) {
										selectedMusicPaths.remove(path);
										selectedPath = null;
										if (playerService.isPlaying()) {
											playerService.stopPlayback();
										}
									} else {
										selectedMusicPaths.add(path);
										selectedPath = path;
										playerService.loadTrack(path);
										playerService.play();
									}
								}
							} else {
								// Same item clicked
								if (playerService != null) {
									if (playerService.isPlaying()) {
										playerService.stopPlayback();
										selectedMusicPaths
												.remove(selectedPath);
										selectedPath = null;
									} else {
										playerService.loadTrack(musicAdapter
												.getMusicItem(position).subtitle);
										playerService.play();
										// A track that finished on its own is still selected, so
										// it is added only when missing.
										if (!selectedMusicPaths.contains(selectedPath)) {
											selectedMusicPaths.add(selectedPath);
										}
									}
								}
							}
						}
						// Redraws every row so each checkbox again matches selectedMusicPaths.
						musicAdapter.notifyDataSetInvalidated();
					}
				});

		// selectedIndex is -1 only before the first click, so OK starts disabled.
		if (selectedIndex == -1) {
			okButton.setEnabled(false);
			okButton.setTextColor(getResources().getColor(
					R.color.button_unenable));
		}

		// Start background music scanning
		scanThread.start();
	}

	/**
	 * Scan the audio files and post each usable one to the handler
	 */
	private void scanMusicFiles() {
		List<String> audioPaths = MediaUtils.getAudioPaths(this);

		for (int i = 0; i < audioPaths.size(); i++) {
			if (scanCancelled) {
				break;
			}

			// Handle pause state
			if (scanPaused) {
				// The flag is cleared before waiting, so one pause request holds the scan once.
				scanPaused = !scanPaused;
				synchronized (scanThread) {
					try {
						scanThread.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			File file = new File(audioPaths.get(i));
			String extension;
			String fileName = file.getName();

			// Check if file is audio format
			if (fileName.indexOf(".") > -1) {
				extension = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length()).toUpperCase();
				if (AppConstants.getAudioFormats().contains(extension)) {
					// Leaves out files stored under this app's own PhotoAnimationStudio folder.
					if (!file.getPath().contains("/PhotoAnimationStudio")) {
						scannedMusicPaths.add(file.getPath());
						Message msg = new Message();
						msg.what = 0;

						// Create item info
						AppConstants.ItemInfo item = new AppConstants.ItemInfo();
						item.subtitle = file.getPath();
						item.title = ImageUtils
								.getFileNameWithoutExtension(item.subtitle);
						// The artist is kept in iconPath, which MusicListAdapter shows as the
						// artist text.
						item.iconPath = getArtist(item.subtitle);

						long duration = getDuration(item.subtitle);
						item.extra = ImageUtils.formatDuration(duration);

						msg.obj = item;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	// ========================================================================
	// Utility Methods
	// ========================================================================

	/**
	 * Get artist name from audio file metadata
	 * 
	 * @param path
	 *            Audio file path
	 * @return Artist name or "<unknown>"
	 */
	private String getArtist(String path) {
		MediaInfoReader reader = new MediaInfoReader(this);
		String artist = reader.getArtist(path);
		// getArtist returns "" when no media row exists, so the list shows "<unknown>" in its
		// place.
		if (artist.equals("")) {
			artist = "<unknown>";
		}
		return artist;
	}

	/**
	 * Get duration from audio file metadata
	 * 
	 * @param path
	 *            Audio file path
	 * @return Duration in milliseconds
	 */
	private long getDuration(String path) {
		MediaInfoReader reader = new MediaInfoReader(this);
		return reader.getDuration(path);
	}

	/**
	 * Background thread for scanning music files
	 */
	private class ScanThread extends Thread {
		@Override
		public void run() {
			scanMusicFiles();
		}
	}

	// ========================================================================
	// AdMob Integration
	// ========================================================================

	/**
	 * Setup Google Mobile Ads banner
	 */
	 private void setUpAds() {
	        adView = new AdView(this);
	        adView.setAdSize(AdSize.SMART_BANNER);
	        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	        adContainer = findViewById(R.id.ad_container);

	        // Add AdView to container
	        ViewGroup.LayoutParams originalParams = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	        ((ViewGroup) adContainer).addView(adView, originalParams);

	        // Load ad
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	    }

}
