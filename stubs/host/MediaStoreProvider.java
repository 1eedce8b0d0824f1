// Stand-in for the device's media store (host side, not app code): a ContentProvider for
// authority "media" that answers MediaStore Images and Audio queries from the real files under
// /mnt/sdcard. Tests and the start register it with
// Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private static final String ROOT = "/mnt/sdcard";
	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
	private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "mid", "wav", "wma", "ogg", "m4a");

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Rows come in path order. A selection of the form "column=?" keeps the rows whose column
	 * equals the first argument (as MediaInfoReader's lookup by DATA).
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// sortOrder is ignored here, unlike MediaStore, which sorts by it; rows stay in path
		// order.
		boolean audio = uri.getPathSegments().contains("audio");
		List<File> files = new ArrayList<File>();
		collect(new File(ROOT), audio ? AUDIO_TYPES : IMAGE_TYPES, files);

		String selectColumn = null;
		if (selection != null && selectionArgs != null) {
			selectColumn = selection.replace("=?", "").trim();
		}

		MatrixCursor cursor = new MatrixCursor(projection);
		long id = 0;
		for (File file : files) {
			// Counted before the selection test, so a file keeps the same id with or without a
			// selection.
			id++;
			if (selectColumn != null && !String.valueOf(value(selectColumn, file, id, audio)).equals(selectionArgs[0])) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = value(projection[i], file, id, audio);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private static void collect(File dir, List<String> types, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, types, out);
			} else if (types.contains(extension(child.getName()))) {
				out.add(child);
			}
		}
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * Columns the store does not know (artist, album, year) are null.
	 */
	private static Object value(String column, File file, long id, boolean audio) {
		String name = file.getName();
		if (MediaStore.MediaColumns._ID.equals(column)) {
			return id;
		} else if (MediaStore.MediaColumns.DATA.equals(column)) {
			return file.getAbsolutePath();
		} else if (MediaStore.MediaColumns.DISPLAY_NAME.equals(column)) {
			return name;
		} else if (MediaStore.MediaColumns.TITLE.equals(column)) {
			int dot = name.lastIndexOf('.');
			return dot < 0 ? name : name.substring(0, dot);
		} else if (MediaStore.MediaColumns.SIZE.equals(column)) {
			return file.length();
		} else if (MediaStore.MediaColumns.MIME_TYPE.equals(column)) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(name));
		} else if (MediaStore.MediaColumns.DURATION.equals(column) && audio) {
			return duration(file);
		}
		return null;
	}

	/**
	 * Read from the file itself; 0 when the retriever gives nothing (as under Robolectric).
	 */
	private static long duration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return value == null ? 0 : Long.parseLong(value);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored and null comes back, unlike MediaStore, which adds a row.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
