/*
 * Opens smartmedic1.db from the internal files directory and provides null-tolerant close helpers.
 * Unlike the other managers, it first checks that the file exists. When it does not, it logs
 * through VLog and returns null.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.SealedText;
import com.solrelia.smartmedic.VLog;

import java.io.File;

public final class DatabaseManager1 {
	private static final String DB_FILE_SUFFIX = "/smartmedic1.db";

	public static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = null;
		StringBuilder dbPath = new StringBuilder(context.getFilesDir().getAbsolutePath());
		dbPath.append(DB_FILE_SUFFIX);
		File dbfile = new File(dbPath.toString());
		// Callers must handle a null return, since a missing file is only logged and no database
		// is created.
		if (dbfile.exists()) {
			db = SQLiteDatabase.openDatabase(dbfile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		} else {
			VLog.log(Constants.LOG_TAG, dbPath.toString() +SealedText.decode((Object) ""));
		}
		return db;
	}

	public static void closeDatabase(SQLiteDatabase db) {
		closeDatabaseQuietly(db);
	}

	/**
	 * Null is ignored and any close failure is swallowed, so cleanup code can call this without
	 * its own checks.
	 */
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

	public static void closeCursorQuietly(Cursor c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {

		}
	}
}
