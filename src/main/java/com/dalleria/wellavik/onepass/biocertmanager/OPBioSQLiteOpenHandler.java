/*
 * Keeps bio-token rows in one SQLite table where every column is TEXT. Rows are added by position,
 * updated or deleted by alias (optionally with AAID, protocol and authIndex), and single columns
 * are read back by alias. Nothing makes alias unique, so updates and deletes by alias touch every
 * matching row while reads take the first.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The bio-token records: per alias (token serial) the wrapped key, the authenticator (AAID,
 * protocol, index), the certificate and encrypted private key, and the site, service, user and
 * device they belong to.
 */
public class OPBioSQLiteOpenHandler extends SQLiteOpenHelper {

    private static final String DB_NAME = "onepass_biotoken.db";
    private static final String TABLE = "biotoken";
    private static final String[] COLUMNS = {"alias", "wrappedKey", "aaid", "protocol", "certificate", "authIndex",
            "encPrivateKey", "tokenData", "siteId", "svcId", "userName", "deviceId"};

    public OPBioSQLiteOpenHandler(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
        // Builds CREATE TABLE biotoken (alias TEXT, wrappedKey TEXT, ... deviceId TEXT) with no
        // key or constraint.
        for (int i = 0; i < COLUMNS.length; i++) sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]).append(" TEXT");
        db.execSQL(sql.append(")").toString());
    }

    /**
     * The schema version stays 1, so this is never called with a change to carry out.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String... values) {
        ContentValues row = new ContentValues();
        // Values map to COLUMNS by position: insert("t1", "wk") fills alias and wrappedKey only
        // and leaves the rest NULL, and values past the twelfth are ignored.
        for (int i = 0; i < COLUMNS.length && i < values.length; i++) row.put(COLUMNS[i], values[i]);
        getWritableDatabase().insert(TABLE, null, row);
    }

    public void update(String alias, String wrappedKey, String aaid, String protocol, String certificate, String authIndex) {
        ContentValues row = new ContentValues();
        row.put("wrappedKey", wrappedKey);
        row.put("aaid", aaid);
        row.put("protocol", protocol);
        row.put("certificate", certificate);
        row.put("authIndex", authIndex);
        // Columns other than these five, such as encPrivateKey, keep their stored values.
        getWritableDatabase().update(TABLE, row, "alias = ?", new String[]{alias});
    }

    /** The wrapped key of an alias, "" where there is none. */
    public String select(String alias) {
        String value = column(alias, "wrappedKey");
        return value == null ? "" : value;
    }

    public String getCertficate(String alias) {
        return column(alias, "certificate");
    }

    public String getEncPrivaekey(String alias) {
        return column(alias, "encPrivateKey");
    }

    public String[] getAllCertificateList() {
        List<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"certificate"}, null, null, null, null, null)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        // No rows gives null, not an empty array, and a row with no certificate adds a null entry.
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    public void delete(String alias) {
        getWritableDatabase().delete(TABLE, "alias = ?", new String[]{alias});
    }

    public void delete(String alias, String aaid) {
        getWritableDatabase().delete(TABLE, "alias = ? AND aaid = ?", new String[]{alias, aaid});
    }

    public void delete(String alias, String aaid, String protocol, String authIndex) {
        getWritableDatabase().delete(TABLE, "alias = ? AND aaid = ? AND protocol = ? AND authIndex = ?",
                new String[]{alias, aaid, protocol, authIndex});
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private String column(String alias, String column) {
        // A null alias answers null before any query is made; select then turns it into "".
        if (alias == null) return null;
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{column}, "alias = ?", new String[]{alias}, null, null, null)) {
            // Only the first matching row is read.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
