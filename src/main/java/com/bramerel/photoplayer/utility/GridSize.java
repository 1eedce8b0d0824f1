/*
 * Holds the column and row counts that BitmapTiler.computeGridSize reports.
 */
package com.bramerel.photoplayer.utility;

public class GridSize {
	public int columns = 0;
	public int rows = 0;
}
