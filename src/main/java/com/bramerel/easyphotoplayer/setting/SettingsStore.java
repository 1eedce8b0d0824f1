/*
 * Keeps name/value settings in a SQLite database shared by the whole process through a single
 * instance. getInstance builds that instance once from the application context. The constructor
 * opens the writable database, letting the helper create the setting and startup tables when the
 * file doesn't exist yet. putSetting checks hasSetting and then inserts or updates the row, and
 * getSetting returns the stored value or an empty string. Every public method is synchronized on
 * the instance, so the check and write inside putSetting are not interleaved with other calls on
 * it.
 */
package com.bramerel.easyphotoplayer.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsStore {
	private static SettingsStore instance;

	private final String databaseName = "PhotoAnimationStudio_database";
	private final int databaseVersion = 7;
	private final String settingTable = "setting_table";
	private final String startupTable = "startup_table";
	private final String itemNameColumn = "setting_itemname";
	private final String valueColumn = "setting_value";
	private final String reservedColumn = "setting_reserved";
	private final String startupPathColumn = "startup_itempath";
	private final String startupReservedColumn = "startup_reserved";
	/**
	 * This value is used only as the declared VARCHAR size; SQLite does not enforce that length,
	 * so longer values are still stored.
	 */
	private final int maxValueLength = 50;

	private SQLiteDatabase database;

	private class SettingsDbHelper extends SQLiteOpenHelper {
		public SettingsDbHelper(Context context) {
			super(context, databaseName, null, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Produces CREATE TABLE IF NOT EXISTS setting_table (setting_itemname TEXT PRIMARY KEY
			// NOT NULL,setting_value VARCHAR(50),setting_reserved VARCHAR(50)); the primary key
			// allows one row per setting name.
			String databaseCreateString = "";
			databaseCreateString += "CREATE TABLE IF NOT EXISTS ";
			databaseCreateString += settingTable;
			databaseCreateString += " (";
			databaseCreateString += itemNameColumn;
			databaseCreateString += " TEXT PRIMARY KEY NOT NULL,";

			databaseCreateString += valueColumn;
			databaseCreateString += " VARCHAR(";
			databaseCreateString += maxValueLength;
			databaseCreateString += "),";

			databaseCreateString += reservedColumn;
			databaseCreateString += " VARCHAR(";
			databaseCreateString += maxValueLength;
			databaseCreateString += "));";
			db.execSQL(databaseCreateString);
			String startupCreateString = "";
			startupCreateString += "CREATE TABLE IF NOT EXISTS ";
			startupCreateString += startupTable;
			startupCreateString += " (";
			startupCreateString += startupPathColumn;
			startupCreateString += " TEXT PRIMARY KEY NOT NULL,";
			startupCreateString += startupReservedColumn;

			startupCreateString += " VARCHAR(";
			startupCreateString += maxValueLength;
			startupCreateString += "));";
			
			db.execSQL(startupCreateString);
		}

		/**
		 * With an empty upgrade step, raising databaseVersion leaves existing tables and rows as
		 * they are, and onCreate does not run again for a database that already exists.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SettingsStore(Context context) {
		SettingsDbHelper settingsDbHelper = new SettingsDbHelper(context);
		database = settingsDbHelper.getWritableDatabase();
	}

	public synchronized static SettingsStore getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the long-lived instance doesn't hold on to the
			// activity that first asked for it.
			instance = new SettingsStore(context.getApplicationContext());
		}

		return instance;
	}

	public synchronized boolean hasSetting(String settingName) {
		String table = settingTable;
		String columns[] = { itemNameColumn };
		String selection = itemNameColumn + "=?";
		String selectionArgs[] = { settingName };
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = database.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	public synchronized void insertSetting(String settingName, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(itemNameColumn, settingName);
		contentValues.put(valueColumn, value);
		// The reserved column is left null. A name that already exists violates the primary key,
		// and SQLiteDatabase.insert then returns -1 instead of throwing; putSetting sends existing
		// names to update instead.
		database.insert(settingTable, null, contentValues);
	}

	public synchronized void putSetting(String settingName, String value) {
		if (!hasSetting(settingName)) {
			insertSetting(settingName, value);
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(valueColumn, value);
			String whereClause = itemNameColumn + "=?";
			String whereArgs[] = { settingName };
			database.update(settingTable, contentValues, whereClause, whereArgs);
		}
	}

	public synchronized String getSetting(String settingName) {
		String table = settingTable;
		String columns[] = { valueColumn };
		String selection = itemNameColumn + "=?";
		String selectionArgs[] = { settingName };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String result = "";
		Cursor cursor = database.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		// The loop keeps the last row read, but the primary key allows at most one; with no row
		// the result stays the empty string.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			do {
				result = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	

	
}
