/*
 * Opens smartmedic2.db in the internal files directory for reading and writing, with close helpers
 * that skip null and ignore errors.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class DatabaseManager2 {
	private static final String DB_FILE_SUFFIX = "/smartmedic2.db";

	public static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = null;
		StringBuilder dbPath = new StringBuilder(context.getFilesDir().getAbsolutePath());
		dbPath.append(DB_FILE_SUFFIX);
		File dbfile = new File(dbPath.toString());
		// A missing file makes openDatabase throw, since only OPEN_READWRITE is passed; nothing is
		// created here.
		db = SQLiteDatabase.openDatabase(dbfile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		return db;
	}

	public static void closeDatabase(SQLiteDatabase db) {
		closeDatabaseQuietly(db);
	}

	public static void closeDatabaseQuietly(SQLiteDatabase db) {
		try {
			if (db != null)
				db.close();
		} catch (Exception e) {

		}
	}

	public static void closeCursor(Cursor c) {
		closeCursorQuietly(c);
	}

	/**
	 * closeCursor delegates here; null cursors and close errors are ignored.
	 */
	public static void closeCursorQuietly(Cursor c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {

		}
	}
}
