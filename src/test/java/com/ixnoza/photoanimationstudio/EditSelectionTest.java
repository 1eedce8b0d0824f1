/*
 * Edits a stored two-photo selection through the hub and its dialogs, then reads the results back
 * from the same "base64" preferences that setUp filled through Host.storeSelection. Choices are
 * made on the latest dialog's list with clickRow, which idles the main looper so posted work has
 * run before values are read. Music tests write two audio files with a 61000 ms metadata duration
 * and bind a real MusicPlayerService, so playing state is checked on the service itself.
 * CursorKeepingMediaStore stands in for the media provider, either to record every cursor a scan
 * opens or to answer with null.
 */
package com.ixnoza.photoanimationstudio;

import static com.ixnoza.photoanimationstudio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bramerel.easyphotoplayer.play.MusicPlayerService;
import com.bramerel.easyphotoplayer.setting.MusicPlayerActivity;
import com.bramerel.easyphotoplayer.setting.SettingsStore;
import com.bramerel.easyphotoplayer.stylesetting.Setting;
import com.bramerel.photoplayer.utility.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.MediaStoreProvider;


/**
 * Editing a stored two-photo selection as a new user does it: per-photo effect and rotation,
 * transition effect, speed, background music, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSelectionTest {

	/**
	 * These are the preferences the app writes, so stored choices are read straight from here.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		String[] paths = { "/mnt/sdcard/DCIM/p0.jpg", "/mnt/sdcard/DCIM/p1.jpg" };
		for (String path : paths) {
			// Both photos share one colour, because only their stored paths matter to these tests.
			Host.writePhoto(path, 64, 48, 0xff336699);
		}
		prefs = Host.storeSelection(paths);
	}

	@Test
	public void photoEffectAndRotationAreStoredForThatPhoto() {
		// setup runs the full start, so the photo cells exist before they are looked up.
		ActivityController<PAMainActivity> controller = Robolectric.buildActivity(PAMainActivity.class).setup();
		// The second photo's cell: thumbnail, effect button, rotate button.
		ViewGroup cell = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.pamain_photos)).getChildAt(1);

		// Picks the effect in row 4 of the second photo's effect dialog.
		pickInCell(controller, cell.getChildAt(1), 4);
		// Turned right twice: 180 degrees.
		pickInCell(controller, cell.getChildAt(2), 1);
		// The value stored after two turns is 3 rather than 2, and the asserts pin that encoding.
		pickInCell(controller, cell.getChildAt(2), 1);

		// Keys carry the photo's index as a suffix: index 1 changed, while index 0 keeps the 0
		// that storeSelection wrote.
		assertEquals(4, prefs.getInt(AppConstants.photoEffectKey + 1, -1));
		assertEquals(3, prefs.getInt(AppConstants.photoRotationKey + 1, -1));
		assertEquals(0, prefs.getInt(AppConstants.photoEffectKey + 0, -1));
		assertEquals(0, prefs.getInt(AppConstants.photoRotationKey + 0, -1));
		// The effect dialog opens again with the chosen effect checked.
		cell.getChildAt(1).performClick();
		// Reopening the dialog builds its rows from the stored effect.
		assertTrue(radio(dialogList(), 4).isChecked());
		controller.destroy();
	}

	@Test
	public void transitionEffectAndSpeedAreStoredAndShownChecked() {
		PAMainActivity main = Robolectric.buildActivity(PAMainActivity.class).setup().get();

		main.findViewById(R.id.pamain_transition).performClick();
		clickRow(dialogList(), 4);
		main.findViewById(R.id.pamain_speed).performClick();
		clickRow(dialogList(), 6);

		// The transition is kept in two places, as an int in prefs and as the string "4" in
		// SettingsStore, and both must agree.
		assertEquals(4, prefs.getInt(AppConstants.transitionKey, -1));
		assertEquals("4", SettingsStore.getInstance(main).getSetting("animationeffect"));
		assertEquals(6, prefs.getInt(AppConstants.speedKey, -1));
		main.findViewById(R.id.pamain_transition).performClick();
		assertTrue(radio(dialogList(), 4).isChecked());
		// Only the chosen row's radio is checked; the default row 0 is not.
		assertFalse(radio(dialogList(), 0).isChecked());
		main.findViewById(R.id.pamain_speed).performClick();
		assertTrue(radio(dialogList(), 6).isChecked());
	}

	@Test
	public void musicChoiceIsListedPrelistenedAndStored() throws Exception {
		// The service is bound before the hub starts, so the music screen's bind reaches this
		// instance.
		MusicPlayerService service = bindMusicService();
		PAMainActivity main = Robolectric.buildActivity(PAMainActivity.class).setup().get();
		main.findViewById(R.id.pamain_music).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
		MusicPlayerActivity music = controller.get();
		ListView list = (ListView) music.findViewById(android.R.id.list);
		// The list fills from the media scan off the main thread; the two files give two rows.
		waitFor(() -> list.getAdapter().getCount() == 2);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("a", ((TextView) row.findViewById(R.id.musiclistitem_musicname)).getText().toString());
		assertEquals("<unknown>", ((TextView) row.findViewById(R.id.musiclistitem_musicartist)).getText().toString());
		// The 61000 ms duration is shown as minutes and seconds: 61 s becomes 1:01.
		assertEquals("1:01", ((TextView) row.findViewById(R.id.musiclistitem_musicduration)).getText().toString());
		Button ok = (Button) music.findViewById(R.id.musicselect_okbutton);
		// OK stays disabled until a track is checked.
		assertFalse(ok.isEnabled());

		clickRow(list, 0);
		// The first tap both checks row 0 and starts playing it.
		assertTrue(ok.isEnabled());
		assertTrue(service.isPlaying());
		assertTrue(checkBox(list, 0).isChecked());
		clickRow(list, 1);
		assertTrue(checkBox(list, 1).isChecked());
		// A second tap on the playing track stops it and unchecks it, while row 0 stays checked.
		clickRow(list, 1);
		assertFalse(service.isPlaying());
		assertFalse(checkBox(list, 1).isChecked());
		assertTrue(checkBox(list, 0).isChecked());
		// Only the still-checked track is stored: count 1, and a's path at index 0.
		ok.performClick();

		assertEquals(1, prefs.getInt(AppConstants.musicCountKey, -1));
		assertEquals("/mnt/sdcard/music/a.mp3", prefs.getString(AppConstants.musicItemKey + 0, null));
		assertTrue(music.isFinishing());
	}

	@Test
	public void musicListTogglesAndCancelStoresNothing() throws Exception {
		MusicPlayerService service = bindMusicService();
		// Installing the keeping store on the "media" authority makes the scan's queries go
		// through it.
		CursorKeepingMediaStore store = Robolectric.setupContentProvider(CursorKeepingMediaStore.class, "media");
		ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The scan closes every cursor it queried, one list and two lookups per file.
		assertEquals(5, store.cursors.size());
		// Each cursor must be closed after the scan, including the lookups for each file.
		for (Cursor cursor : store.cursors) {
			assertTrue(cursor.isClosed());
		}

		clickRow(list, 0);
		// A second tap on the playing track stops it and clears its check.
		clickRow(list, 0);
		assertFalse(service.isPlaying());
		assertFalse(checkBox(list, 0).isChecked());
		// Tapped again, the stopped track plays and is checked again.
		clickRow(list, 0);
		assertTrue(service.isPlaying());
		assertTrue(checkBox(list, 0).isChecked());
		// A checked track other than the last one played is unchecked by a tap.
		clickRow(list, 1);
		clickRow(list, 0);
		assertFalse(checkBox(list, 0).isChecked());
		assertTrue(checkBox(list, 1).isChecked());

		// Cancel finishes the screen without writing; setUp stored no music count, so the key
		// stays absent.
		controller.get().findViewById(R.id.musicselect_cancelbutton).performClick();
		assertTrue(controller.get().isFinishing());
		assertFalse(prefs.contains(AppConstants.musicCountKey));
		controller.pause().stop().destroy();
	}

	@Test
	public void musicTrackReplayedAfterItEndedIsStoredOnceAndNotAfterItIsUnchecked() throws Exception {
		MusicPlayerService service = bindMusicService();
		// As on a phone, the empty path the service loads after the last track opens nothing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no file"));
		ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
		MusicPlayerActivity music = controller.get();
		ListView list = (ListView) music.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		clickRow(list, 0);
		// The one-minute track plays to its end and stays checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(service.isPlaying());
		assertTrue(checkBox(list, 0).isChecked());
		// Tapped again it plays again; tapped once more it stops and is unchecked.
		clickRow(list, 0);
		assertTrue(service.isPlaying());
		clickRow(list, 0);
		assertFalse(checkBox(list, 0).isChecked());
		music.findViewById(R.id.musicselect_okbutton).performClick();

		// The unchecked track leaves a stored count of 0, and SettingsStore no longer names a's
		// path.
		assertEquals(0, prefs.getInt(AppConstants.musicCountKey, -1));
		assertNotEquals("/mnt/sdcard/music/a.mp3", SettingsStore.getInstance(music).getSetting("musicename"));
		controller.pause().stop().destroy();
	}

	@Test
	public void aMediaStoreThatCannotAnswerListsNoMusic() {
		// With answers off, every query returns null, and getAudioPaths must give an empty list
		// rather than fail.
		Robolectric.setupContentProvider(CursorKeepingMediaStore.class, "media").answers = false;
		assertEquals(0, MediaUtils.getAudioPaths(RuntimeEnvironment.getApplication()).size());
	}

	@Test
	public void settingsChosenInTheGalleryAreStoredOnLeaving() {
		ActivityController<PhotoPlayerMain> gallery = Robolectric.buildActivity(PhotoPlayerMain.class).setup();
		gallery.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_settings, 0);
		Intent intent = shadowOf(gallery.get()).getNextStartedActivity();
		assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
		// The gallery is stopped but kept alive, as it would be under the settings screen.
		gallery.pause().stop();
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class, intent).setup();
		Setting setting = controller.get();
		ListView list = setting.getListView();

		// Rows in the screen's order: effect, speed, music switch, wall style.
		choose(list, 0, 3);
		choose(list, 1, 5);
		// Row 2 is a switch, so a single tap turns it on, stored as "1".
		clickRow(list, 2);
		// Entry 1 of the wall style list is stored as the string "2" in prefs.
		choose(list, 3, 1);
		// The values are read only after the settings screen is destroyed, which is when they must
		// have been stored.
		controller.pause().stop().destroy();

		SettingsStore store = SettingsStore.getInstance(setting);
		assertEquals("3", store.getSetting("animationeffect"));
		assertEquals("5", store.getSetting("speedeffect"));
		assertEquals("1", store.getSetting("musiceslipbottonstatus"));
		assertEquals("2", prefs.getString(AppConstants.wallStyleKey, null));
		// Leaving settings starts a new gallery, so the old one is destroyed and the new one is
		// run through its lifecycle.
		intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(PhotoPlayerMain.class.getName(), intent.getComponent().getClassName());
		gallery.destroy();
		Robolectric.buildActivity(PhotoPlayerMain.class, intent).setup().pause().stop().destroy();
	}

	// --- helpers ---

	/** Taps the list preference in that row and the entry at index in its dialog. */
	private static void choose(ListView list, int row, int index) {
		clickRow(list, row);
		// The list preference's choices open in an alert dialog, whose list is found as the latest
		// one.
		ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The position is passed as both the position and the id of the click.
		entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, index);
		// Idling runs the change the click posted before the next choice is made.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button, picks the row, and comes back through tmpActivity as a device would. */
	private void pickInCell(ActivityController<PAMainActivity> controller, View button, int row) {
		button.performClick();
		// The effect and rotation dialogs save through tmpActivity, which this helper expects to
		// be asked for.
		clickRow(dialogList(), row);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(tmpActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause().stop();
		// tmpActivity must finish on its own during setup.
		assertTrue(Robolectric.buildActivity(tmpActivity.class, intent).setup().get().isFinishing());
		// The hub restarts and resumes as it would when tmpActivity closes over it.
		controller.restart().resume();
	}

	private static ListView dialogList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An assertion error here means the tap opened no dialog.
		assertTrue(dialog.isShowing());
		// Effect, rotation, transition and speed dialogs all use the list with this id.
		return (ListView) dialog.findViewById(R.id.playeffect_listview);
	}

	private static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The adapter's own item id is passed, so handlers that read the id see the real value.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RadioButton radio(ListView list, int position) {
		// A fresh row from the adapter shows the state the adapter holds now, not a row that was
		// drawn earlier.
		return (RadioButton) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.dynamiccontent_listitem_radiobutton);
	}

	private static CheckBox checkBox(ListView list, int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.musiclistitem_checkbox);
	}

	/**
	 * The media store, keeping each cursor it hands out; while it cannot answer (as a device's
	 * store sometimes can't) a query gives null.
	 */
	public static class CursorKeepingMediaStore extends MediaStoreProvider {
		/**
		 * A list that is safe for concurrent use, because queries may arrive from the scan's
		 * thread while the test reads it.
		 */
		final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();
		boolean answers = true;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = answers ? super.query(uri, projection, selection, selectionArgs, sortOrder) : null;
			// Null answers are recorded too, so the count includes queries that got nothing.
			cursors.add(cursor);
			return cursor;
		}
	}

	private static MusicPlayerService bindMusicService() throws Exception {
		// Two tracks, a and b, each reported by the metadata retriever as 61000 ms long.
		for (String name : new String[] { "a", "b" }) {
			String path = "/mnt/sdcard/music/" + name + ".mp3";
			Host.writeAudio(path);
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
		}
		// The files and metadata exist before the bind, so anything the service reads on binding
		// finds them.
		return Host.bindMusicService();
	}
}
