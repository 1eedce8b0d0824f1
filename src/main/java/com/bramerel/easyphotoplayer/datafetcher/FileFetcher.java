package com.bramerel.easyphotoplayer.datafetcher;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the image paths the media store knows and groups them by the folder that holds them, one
 * FileTraversal per folder, in the order the folders are first met.
 */
public class FileFetcher {

	private Context context;

	public FileFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the media store gives no cursor.
	 */
	public List<FileTraversal> fetch() {
		// Only the DATA column is asked for, so it is column 0 in each row below.
		String[] proj = {
				MediaStore.Images.Media.DATA
		};
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		// Each row's DATA column is the file path; its parent folder is the key it is grouped
		// under.
		while (cursor.moveToNext()) {
			String imagePath = cursor.getString(0);
			File file = new File(imagePath);
			String folderPath = file.getParentFile().getAbsolutePath();
			FileTraversal traversal = folders.get(folderPath);
			if (traversal == null) {
				traversal = new FileTraversal();
				traversal.path = folderPath;
				folders.put(folderPath, traversal);
			}
			traversal.files.add(file.getAbsolutePath());
		}
		cursor.close();

		// The list keeps the LinkedHashMap's insertion order, so a folder's place is set by its
		// first image row and the paths within it keep the cursor's order. With a null sort order,
		// that is the provider's default row order.
		return new ArrayList<FileTraversal>(folders.values());
	}
}
