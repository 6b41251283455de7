/*
 * Manages a SQLite database through Android's SQLiteOpenHelper at schema version 3. On a new
 * database, onCreate runs one SQL statement; onUpgrade runs one statement, and only when the
 * stored version was 2. Both callbacks wrap their work in debug log lines and log, rather than
 * rethrow, the exceptions they catch.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.common.logger.OnePassLogger;

class PatternDbHelper extends SQLiteOpenHelper {

    public PatternDbHelper(Context context) {
        // SQLiteOpenHelper compares version 3 with the stored version to choose between onCreate
        // and onUpgrade; the null cursor factory selects the default cursor.
        super(context, "",
                null, 3);

        OnePassLogger.d(PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt(""));
        OnePassLogger.d(PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d(PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt(""));
        // Any exception from the statement is logged and not rethrown, so onCreate returns
        // normally and opening the database goes on.
        try {
            db.execSQL(PatternLockDbManager.decodeString(""));
            OnePassLogger.i("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""));
        } catch (Exception e) {
            OnePassLogger.e("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString("") + e.getMessage());
            OnePassLogger.e("", PatternSvrResultCode.decrypt(""), "");
        }
        OnePassLogger.d(PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d(PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString("") + oldVersion);
        OnePassLogger.i("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString("") + newVersion);
        try {
             // Only a stored version of 2 runs the upgrade statement; an upgrade from 1 to 3
             // executes nothing.
             if(oldVersion == 2) {
                 db.execSQL(PatternSvrResultCode.decrypt(""));
             }
        } catch (IllegalStateException e) {
            OnePassLogger.e("", PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt("") + e.getMessage());
        }
        OnePassLogger.d(PatternLockDbManager.decodeString(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.decodeString(""));
    }
}
