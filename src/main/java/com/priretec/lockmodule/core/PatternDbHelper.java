package com.priretec.lockmodule.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.common.logger.OnePassLogger;

class PatternDbHelper extends SQLiteOpenHelper {

    public PatternDbHelper(Context context) {
        super(context, "",
                null, 3);

        OnePassLogger.d(PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt(""));
        OnePassLogger.d(PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d(PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt(""));
        try {
            db.execSQL(PatternLockDbManager.unscramble(""));
            OnePassLogger.i("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""));
        } catch (Exception e) {
            OnePassLogger.e("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble("") + e.getMessage());
            OnePassLogger.e("", PatternSvrResultCode.decrypt(""), "");
        }
        OnePassLogger.d(PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d(PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble("") + oldVersion);
        OnePassLogger.i("", PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble("") + newVersion);
        try {
             if(oldVersion == 2) {
                 db.execSQL(PatternSvrResultCode.decrypt(""));
             }
        } catch (IllegalStateException e) {
            OnePassLogger.e("", PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt("") + e.getMessage());
        }
        OnePassLogger.d(PatternLockDbManager.unscramble(""), PatternSvrResultCode.decrypt(""), PatternLockDbManager.unscramble(""));
    }
}
