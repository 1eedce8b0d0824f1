/*
 * Cuts one bitmap into a grid of tiles from a requested count of columns and rows, wrapping each
 * tile in a ThumbnailInfo with its index. Cell size is the bitmap size divided by the count in
 * integer math; a remainder adds one narrower column or one shorter row for the leftover pixels.
 * splitBitmap and splitBitmapPadded differ in piece order and in the fields they set.
 * computeGridSize returns the column and row counts that splitBitmap lays out. Both counts must be
 * positive, since zero makes the integer division throw ArithmeticException.
 */
package com.bramerel.photoplayer.utility;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapTiler {
	public static List<ThumbnailInfo> splitBitmap(Bitmap bitmap,
			int grid_width, int grid_height) {
		List<ThumbnailInfo> thumbnails = new ArrayList<ThumbnailInfo>(grid_width
				* grid_height);
		int src_width = bitmap.getWidth();
		int src_height = bitmap.getHeight();
		int dst_width = src_width;
		int dst_height = src_height;
		// Example: a 100 pixel wide bitmap with grid_width 3 gives columns of 33 with a remainder
		// of 1, so a fourth column 1 pixel wide starts at x = 99.
		int grid_column_width = dst_width / grid_width;
		int grid_row_height = dst_height / grid_height;
		// A bitmap narrower or shorter than the grid count is not cut; the single entry holds the
		// input bitmap itself at row 0, column 0.
		if (grid_column_width < 1 || grid_row_height < 1) {
			ThumbnailInfo temp = new ThumbnailInfo();
			temp.column = 0;
			temp.row = 0;
			temp.position = 0;
			temp.thumbnail = bitmap;
			thumbnails.add(temp);
			return thumbnails;
		}

		int modXValue = 0;
		int modYValue = 0;
		modXValue = dst_width % grid_width;
		modYValue = dst_height % grid_height;

		// adjust the size of the thumbnails array
		if (modXValue > 0)
			thumbnails = new ArrayList<ThumbnailInfo>((grid_width + 1)
					* grid_height);
		if (modYValue > 0)
			thumbnails = new ArrayList<ThumbnailInfo>((grid_height + 1)
					* grid_width);
		if (modXValue > 0 && modYValue > 0)
			thumbnails = new ArrayList<ThumbnailInfo>((grid_width + 1)
					* (grid_height + 1));

		System.out.println("---modXValue:" + modXValue);
		System.out.println("---modYValue:" + modYValue);

		// now cut the bitmap into pieces
		if (modXValue == 0 && modYValue == 0) {
			for (int i = 0; i < grid_height; ++i) {
				for (int j = 0; j < grid_width; ++j) {
					ThumbnailInfo temp = new ThumbnailInfo();
					temp.column = j;
					temp.row = i;
					temp.position = i * grid_width + j;
					temp.thumbnail = Bitmap.createBitmap(bitmap, j * grid_column_width,
							i * grid_row_height, grid_column_width,
							grid_row_height);
					thumbnails.add(temp);
				}
			}
		} else if (modXValue > 0 && modYValue == 0) {
			for (int i = 0; i < grid_height; ++i) {
				for (int j = 0; j < grid_width + 1; ++j) {
					ThumbnailInfo temp = new ThumbnailInfo();
					temp.column = j;
					temp.row = i;
					// Each row holds grid_width + 1 pieces, so the index matches the list order.
					temp.position = i * (grid_width + 1) + j;
					int xOffset = j * grid_column_width;
					int yOffset = i * grid_row_height;
					if (j < grid_width) {
						temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
								grid_column_width, grid_row_height);
					} else {
						// The extra column starts at grid_width * grid_column_width and takes the
						// modXValue leftover pixels.
						temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
								modXValue, grid_row_height);
					}

					thumbnails.add(temp);
				}
			}
		} else if (modXValue == 0 && modYValue > 0) {
			for (int i = 0; i < grid_height + 1; ++i) {
				for (int j = 0; j < grid_width; ++j) {
					ThumbnailInfo temp = new ThumbnailInfo();
					temp.column = j;
					temp.row = i;
					// Rows here hold exactly grid_width pieces, so this index still follows list
					// order through the extra bottom row.
					temp.position = i * grid_width + j;
					int xOffset = j * grid_column_width;
					int yOffset = i * grid_row_height;
					if (i < grid_height) {
						temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
								grid_column_width, grid_row_height);
					} else {
						temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
								grid_column_width, modYValue);
					}

					thumbnails.add(temp);
				}
			}
		} else if (modXValue > 0 && modYValue > 0) {
			for (int i = 0; i < grid_height + 1; ++i) {
				for (int j = 0; j < grid_width + 1; ++j) {
					ThumbnailInfo temp = new ThumbnailInfo();
					temp.column = j;
					temp.row = i;
					temp.position = i * (grid_width + 1) + j;
					int xOffset = j * grid_column_width;
					int yOffset = i * grid_row_height;
					// Edge cells are told apart by which index has reached its grid count. The
					// last column gets modXValue width, the last row gets modYValue height, and at
					// the corner only the third test holds, giving modXValue by modYValue.
					// Example: 100 by 50 with a 3 by 3 grid yields 4 by 4 pieces, the corner at
					// (99, 48) sized 1 by 2.
					if (i < grid_height && j < grid_width) {
						temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
								grid_column_width, grid_row_height);
					} else {
						if (i < grid_height) {
							temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset,
									yOffset, modXValue, grid_row_height);
						}
						if (j < grid_width) {
							temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset,
									yOffset, grid_column_width, modYValue);
						}
						if (i == grid_height && j == grid_width) {
							temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset,
									yOffset, modXValue, modYValue);
						}
					}

					thumbnails.add(temp);
				}
			}
		}
		return thumbnails;
	}

	/**
	 * Uses the same cell size and remainder tests as splitBitmap, and gives 1 by 1 when the bitmap
	 * is too small to cut. Example: 100 by 50 with 3 by 2 has a width remainder of 1 and no height
	 * remainder, so 4 columns and 2 rows.
	 */
	public static GridSize computeGridSize(Bitmap bitmap, int grid_width,
			int grid_height) {
		GridSize size = new GridSize();
		int src_width = bitmap.getWidth();
		int src_height = bitmap.getHeight();
		int dst_width = src_width;
		int dst_height = src_height;
		int grid_column_width = dst_width / grid_width;
		int grid_row_height = dst_height / grid_height;
		if (grid_column_width < 1 || grid_row_height < 1) {
			size.rows = 1;
			size.columns = 1;
			return size;
		}

		int modXValue = 0;
		int modYValue = 0;
		modXValue = dst_width % grid_width;
		modYValue = dst_height % grid_height;

		// a remainder adds one more column or row
		if (modXValue == 0 && modYValue == 0) {
			size.rows = grid_height;
			size.columns = grid_width;
		} else if (modXValue > 0 && modYValue == 0) {
			size.rows = grid_height;
			size.columns = grid_width + 1;
		} else if (modXValue == 0 && modYValue > 0) {
			size.rows = grid_height + 1;
			size.columns = grid_width;
		} else if (modXValue > 0 && modYValue > 0) {
			size.rows = grid_height + 1;
			size.columns = grid_width + 1;
		}
		return size;
	}

	// cuts the full grid cells, then the leftover pieces of each remainder
	public static List<ThumbnailInfo> splitBitmapPadded(Bitmap bitmap,
			int grid_width, int grid_height) {
		// Pieces here get only a position; row and column are not assigned. Full cells come first
		// in row-major order, then the leftover strips.
		List<ThumbnailInfo> thumbnails = new ArrayList<ThumbnailInfo>(grid_width
				* grid_height);
		int src_width = bitmap.getWidth();
		int src_height = bitmap.getHeight();
		int dst_width = src_width;
		int dst_height = src_height;
		int grid_column_width = dst_width / grid_width;
		int grid_row_height = dst_height / grid_height;
		// A bitmap too small to cut comes back whole as the single entry at position 0.
		if (grid_column_width < 1 || grid_row_height < 1) {
			ThumbnailInfo temp = new ThumbnailInfo();
			temp.position = 0;
			temp.thumbnail = bitmap;
			thumbnails.add(temp);
			return thumbnails;
		}

		int modXValue = 0;
		int modYValue = 0;
		modXValue = dst_width % grid_width;
		if (modXValue > 0)
			thumbnails = new ArrayList<ThumbnailInfo>(grid_width * grid_height
					+ 1);
		modYValue = dst_height % grid_height;
		// adjust the size of the thumbnails array
		if (modYValue > 0)
			thumbnails = new ArrayList<ThumbnailInfo>(grid_width * grid_height
					+ 1);

		// cut the main body
		ThumbnailInfo temp;
		for (int i = 0; i < grid_height; ++i) {
			for (int j = 0; j < grid_width; ++j) {
				temp = new ThumbnailInfo();
				temp.position = i * grid_width + j;
				int xOffset = j * grid_column_width;
				int yOffset = i * grid_row_height;
				// A cut that runs out of memory still adds its entry with no thumbnail assigned,
				// so every later position stays equal to its list index.
				try {
					temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
							grid_column_width, grid_row_height);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				thumbnails.add(temp);
			}
		}

		// The leftover right strip is cut once per row, then the bottom strip once per column and
		// the corner; each extra piece takes the next index in list order.
		for (int i = 0; modXValue > 0 && i < grid_height; ++i) {
			temp = new ThumbnailInfo();
			temp.position = thumbnails.size();
			int xOffset = grid_width * grid_column_width;
			int yOffset = i * grid_row_height;
			try {
				temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
						modXValue, grid_row_height);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			thumbnails.add(temp);
		}

		// When both remainders exist this loop runs one step further, j == grid_width, to cut the
		// modXValue by modYValue corner. Example: 100 by 50 with a 3 by 3 grid gives 33 by 16
		// cells and remainders 1 and 2; positions 0 to 8 are full cells, 9 to 11 the right strip
		// at x = 99, and 12 to 15 the bottom strip at y = 48, with 15 the corner.
		for (int j = 0; modYValue > 0 && j < grid_width + (modXValue > 0 ? 1 : 0); ++j) {
			temp = new ThumbnailInfo();
			temp.position = thumbnails.size();
			int xOffset = j * grid_column_width;
			int yOffset = grid_height * grid_row_height;
			try {
				temp.thumbnail = Bitmap.createBitmap(bitmap, xOffset, yOffset,
						j < grid_width ? grid_column_width : modXValue, modYValue);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			thumbnails.add(temp);
		}

		return thumbnails;
	}
}
