/*
 * Keeps two SQLite tables behind one shared SQLiteOpenHelper: vlist, with os, package, name and
 * type columns plus an exposed flag, and applist, with maltype, package, name and version columns.
 * vlist is made by onCreate when the database file is first created, while every applist method
 * first runs createAppListTable, so that table appears on first use. Reads turn each cursor row
 * into a HashMap whose keys come from the lookup helpers and collect the maps into an ArrayList.
 * The renewal methods take such a list back, ask the PackageManager about each package and delete
 * the entries it cannot find. Callers reach the single instance through getInstance or open, and
 * every query goes through getDatabase.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DBManager extends SQLiteOpenHelper {
    /**
     * Empty tag passed to every VLog.log call in this class; nothing here reassigns it.
     */
    private static String TAG = "";

    // The statements were hidden with the module's strings: these are the plainest ones that the
    // methods below imply (result log of detections: vlist; app list: applist).
    static final String CREATE_VLIST = "CREATE TABLE IF NOT EXISTS vlist (idx INTEGER PRIMARY KEY AUTOINCREMENT, os TEXT, package TEXT, name TEXT, type TEXT, exposed INTEGER)";
    static final String CREATE_APPLIST = "CREATE TABLE IF NOT EXISTS applist (idx INTEGER PRIMARY KEY AUTOINCREMENT, maltype TEXT, package TEXT, name TEXT, version TEXT)";
    /**
     * The column order fixes the cursor indexes read below: 0 idx, 1 os, 2 package, 3 name, 4
     * type, 5 exposed. Reordering it shifts every getString index in the vlist reads.
     */
    static final String VLIST_COLUMNS = "SELECT idx, os, package, name, type, exposed FROM vlist";
    /**
     * Indexes for the applist reads: 0 idx, 1 maltype, 2 package, 3 name, 4 version; both
     * getAppList methods depend on this order.
     */
    static final String APPLIST_COLUMNS = "SELECT idx, maltype, package, name, version FROM applist";

    /**
     * Built once by getInstance and then kept for the life of the process; the class lock of
     * getInstance guards it.
     */
    private static DBManager instance = null;
    /**
     * Last handle returned by getDatabase, kept so closeDatabase has something to close.
     */
    private SQLiteDatabase database;

    /**
     * Called at the start of every applist method because onCreate makes only vlist. IF NOT EXISTS
     * turns repeat calls into no-ops, so an existing table keeps its rows.
     */
    public void createAppListTable() {
        VLog.log(TAG, LabeledEntry.lookup((Object) ""));
        getDatabase().execSQL(CREATE_APPLIST);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when it opens a database file that has no stored
        // version; applist is not made here.
        db.execSQL(CREATE_VLIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade rebuilds vlist empty and loses its rows. applist is left as it is, because
        // nothing here drops it.
        db.execSQL("DROP TABLE IF EXISTS vlist");
        onCreate(db);
    }

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The first call's context, name, factory and version build the instance, and later calls
     * return it and ignore their arguments. For example, a call with version 3 after a first call
     * with version 2 still gets the version-2 helper. synchronized keeps two threads from building
     * two helpers.
     */
    public static synchronized DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null) {
            instance = new DBManager(context, name, factory, version);
        }
        return instance;
    }

    /**
     * getWritableDatabase returns the helper's open handle and reopens it after closeDatabase. The
     * first open also runs onCreate or onUpgrade. The result is stored so closeDatabase can close
     * it.
     */
    private synchronized SQLiteDatabase getDatabase() {
        this.database = getWritableDatabase();
        return this.database;
    }

    /**
     * Adds one applist row with bound arguments, so quotes in the values need no escaping. Nothing
     * prevents duplicates: two calls with the same package make two rows.
     */
    public void insertAppList(String malType, String packageName, String dName, String pVersion) {
        VLog.log(TAG, new StringBuilder().insert(0, CommonStrings.lookup((Object) "")).append(malType).append(LabeledEntry.lookup((Object) "")).append(packageName).append(CommonStrings.lookup((Object) "")).append(dName).append(LabeledEntry.lookup((Object) "")).append(pVersion).toString());
        createAppListTable();
        getDatabase().execSQL("INSERT INTO applist (maltype, package, name, version) VALUES (?, ?, ?, ?)", new Object[]{malType, packageName, dName, pVersion});
    }

    /**
     * Returns one map per applist row in the order the query yields, or an empty list when the
     * table has no rows.
     */
    public ArrayList getAppList() {
        VLog.log(TAG, CommonStrings.lookup((Object) ""));
        ArrayList<Map> pkgList = new ArrayList<Map>();
        createAppListTable();
        Cursor cursor = getDatabase().rawQuery(APPLIST_COLUMNS, null);
        try {
            // The count check keeps the do-while from running on an empty cursor, where
            // moveToFirst fails and getString would throw.
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    Map pkg = new HashMap();
                    // getString on the INTEGER idx column returns its text, so every value put
                    // into the map is a String.
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(0));
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(1));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(2));
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(3));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(4));
                    VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(cursor.getString(1)).append(CommonStrings.lookup((Object) "")).append(cursor.getString(2)).append(LabeledEntry.lookup((Object) "")).append(cursor.getString(3)).append(CommonStrings.lookup((Object) "")).append(cursor.getString(4)).toString());
                    pkgList.add(pkg);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // An Exception while reading is printed and swallowed, and the cursor is closed. The
            // maps built so far are still returned.
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            // Only throwables that are not Exceptions reach here; the cursor is closed before
            // rethrowing.
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(pkgList.size()).toString());
        return pkgList;
    }

    /**
     * Walks the list the caller passes, shaped like the one getAppList returns. Each entry whose
     * package the PackageManager cannot find is deleted from applist and removed from the list in
     * place. The same list object is returned.
     */
    public ArrayList renewalAppList(PackageManager pm, ArrayList applist) {
        VLog.log(TAG, LabeledEntry.lookup((Object) ""));
        Map p = new HashMap();
        int i = 0;
        while (i < applist.size()) {
            p = (Map) applist.get(i);
            String package_name = (String) p.get(CommonStrings.lookup((Object) ""));
            VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(package_name).toString());
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // A null result is turned into an exception so both cases take the same delete
                // path.
                if (pm.getPackageInfo(package_name, 0) == null) {
                    throw new Exception();
                }
            } catch (Exception e) {
                // package no longer installed: drop it from the table and the list
                deleteAppList((String) p.get(CommonStrings.lookup((Object) "")));
                // i is not advanced after a removal because the next entry shifts into slot i. For
                // [A, B, C] with B missing, B is removed at i = 1, the list becomes [A, C], and C
                // is checked at i = 1.
                applist.remove(i);
                continue;
            }
            i = (i + 1);
        }
        return applist;
    }

    /**
     * Reads only the first row whose package equals pkg. It returns an empty map, not null, when
     * no row matches, so callers can test its size.
     */
    public Map getAppList(String pkg) {
        VLog.log(TAG, CommonStrings.lookup((Object) ""));
        Map p = new HashMap();
        createAppListTable();
        // pkg is bound as an argument rather than pasted into the SQL text.
        Cursor cursor = getDatabase().rawQuery(APPLIST_COLUMNS + " WHERE package = ?", new String[]{pkg});
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                p.put(CommonStrings.lookup((Object) ""), cursor.getString(0));
                p.put(LabeledEntry.lookup((Object) ""), cursor.getString(1));
                p.put(CommonStrings.lookup((Object) ""), cursor.getString(2));
                p.put(LabeledEntry.lookup((Object) ""), cursor.getString(3));
                p.put(CommonStrings.lookup((Object) ""), cursor.getString(4));
                VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(cursor.getString(1)).append(CommonStrings.lookup((Object) "")).append(cursor.getString(2)).append(LabeledEntry.lookup((Object) "")).append(cursor.getString(3)).append(CommonStrings.lookup((Object) "")).append(cursor.getString(4)).toString());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(p.size()).toString());
        return p;
    }

    /**
     * Scans every package in applist rather than using a WHERE clause and stops at the first equal
     * one. The cursor is closed before that early return because the close after the loop is
     * skipped.
     */
    public boolean checkAppList(String packageName) {
        createAppListTable();
        Cursor cursor = getDatabase().rawQuery("SELECT package FROM applist", null);
        boolean ret = false;
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    if (packageName.equals(cursor.getString(0)) || cursor.getString(0).equals(packageName)) {
                        ret = true;
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        return ret;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        return ret;
    }

    /**
     * Removes every applist row but keeps the table.
     */
    public void deleteAppList() {
        createAppListTable();
        getDatabase().execSQL("DELETE FROM applist");
    }

    // renewalAppList passes the package of a row that is no longer installed.
    public void deleteAppList(String maltype) {
        createAppListTable();
        // The argument is matched against the package column, so every row with that package goes
        // at once, including duplicates left by insertAppList.
        getDatabase().execSQL("DELETE FROM applist WHERE package = ?", new Object[]{maltype});
    }

    /**
     * Returns only rows whose exposed flag is 1, with all six columns. Like every vlist method, it
     * never calls a create method and relies on onCreate having made vlist.
     */
    public ArrayList getMalwareList() {
        VLog.log(TAG, LabeledEntry.lookup((Object) ""));
        ArrayList<Map> pkgList = new ArrayList<Map>();
        Cursor cursor = getDatabase().rawQuery(VLIST_COLUMNS + " WHERE exposed = 1", null);
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    Map pkg = new HashMap();
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(0));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(1));
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(2));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(3));
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(4));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(5));
                    VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(cursor.getString(2)).append(CommonStrings.lookup((Object) "")).append(cursor.getString(3)).toString());
                    pkgList.add(pkg);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(pkgList.size()).toString());
        return pkgList;
    }

    public ArrayList getMalwareListWithLimit(int size) {
        VLog.log(TAG, CommonStrings.lookup((Object) ""));
        ArrayList<Map> pkgList = new ArrayList<Map>();
        // Puts the newest exposed rows first, because idx grows with each insert. With size 5 and
        // exposed rows idx 1 to 8, the result is 8, 7, 6, 5, 4. The limit is bound as a string,
        // and SQLite reads it as a number.
        Cursor cursor = getDatabase().rawQuery(VLIST_COLUMNS + " WHERE exposed = 1 ORDER BY idx DESC LIMIT ?", new String[]{String.valueOf(size)});
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    Map pkg = new HashMap();
                    // Only columns 0 to 4 are copied, so these maps lack the exposed value that
                    // getMalwareList includes.
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(0));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(1));
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(2));
                    pkg.put(CommonStrings.lookup((Object) ""), cursor.getString(3));
                    pkg.put(LabeledEntry.lookup((Object) ""), cursor.getString(4));
                    VLog.log(TAG, new StringBuilder().insert(0, CommonStrings.lookup((Object) "")).append(cursor.getString(2)).append(LabeledEntry.lookup((Object) "")).append(cursor.getString(3)).toString());
                    pkgList.add(pkg);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        VLog.log(TAG, new StringBuilder().insert(0, CommonStrings.lookup((Object) "")).append(pkgList.size()).toString());
        return pkgList;
    }

    public void insertVList(String os, String packageName, String pVersion, String type) {
        // stored as 1/0 flag
        int exposed = pVersion.contains(LabeledEntry.lookup((Object) "")) ? 1 : 0;
        SQLiteDatabase database = getDatabase();
        // The replace runs only when pVersion contains the text tested here; otherwise the value
        // is stored unchanged.
        if (pVersion.contains(CommonStrings.lookup((Object) ""))) {
            pVersion = pVersion.replace(LabeledEntry.lookup((Object) ""), "");
        }
        database.execSQL("INSERT INTO vlist (os, package, name, type, exposed) VALUES (?, ?, ?, ?, ?)", new Object[]{os, packageName, pVersion, type, exposed});
    }

    // The callers (renewalVList, the result log) pass the package of the row.
    public void deleteVList(String index) {
        // Matches the package column, so every vlist row for that package is removed.
        getDatabase().execSQL("DELETE FROM vlist WHERE package = ?", new Object[]{index});
    }

    public void deleteVList() {
        // Removes every vlist row but keeps the table.
        getDatabase().execSQL("DELETE FROM vlist");
    }

    /**
     * Does the same walk as renewalAppList over vlist maps. An entry whose package is not
     * installed is deleted from vlist and removed from the list, and i stays put so the shifted
     * entry is checked next.
     */
    public ArrayList renewalVList(PackageManager pm, ArrayList applist) {
        VLog.log(TAG, CommonStrings.lookup((Object) ""));
        Map p = new HashMap();
        int i = 0;
        while (i < applist.size()) {
            p = (Map) applist.get(i);
            String package_name = (String) p.get(LabeledEntry.lookup((Object) ""));
            VLog.log(TAG, new StringBuilder().insert(0, CommonStrings.lookup((Object) "")).append(package_name).toString());
            try {
                if (pm.getPackageInfo(package_name, 0) == null) {
                    throw new Exception();
                }
            } catch (Exception e) {
                // package no longer installed: drop it from the table and the list
                deleteVList((String) p.get(LabeledEntry.lookup((Object) "")));
                // remove(Object) drops the first entry equal to the current map, and HashMap
                // equality compares contents.
                applist.remove(applist.get(i));
                continue;
            }
            i = (i + 1);
        }
        return applist;
    }

    /**
     * Returns every vlist row, exposed or not, with all six columns, in the order the query
     * yields.
     */
    public ArrayList getVList() {
        VLog.log(TAG, LabeledEntry.lookup((Object) ""));
        ArrayList<Map> vList = new ArrayList<Map>();
        Cursor cursor = getDatabase().rawQuery(VLIST_COLUMNS, null);
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    Map p = new HashMap();
                    p.put(LabeledEntry.lookup((Object) ""), cursor.getString(0));
                    p.put(CommonStrings.lookup((Object) ""), cursor.getString(1));
                    p.put(LabeledEntry.lookup((Object) ""), cursor.getString(2));
                    p.put(CommonStrings.lookup((Object) ""), cursor.getString(3));
                    p.put(LabeledEntry.lookup((Object) ""), cursor.getString(4));
                    p.put(CommonStrings.lookup((Object) ""), cursor.getString(5));
                    VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(cursor.getString(2)).append(CommonStrings.lookup((Object) "")).append(cursor.getString(3)).toString());
                    vList.add(p);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        VLog.log(TAG, new StringBuilder().insert(0, LabeledEntry.lookup((Object) "")).append(vList.size()).toString());
        return vList;
    }

    public ArrayList getVListWithLimit(int size) {
        VLog.log(TAG, CommonStrings.lookup((Object) ""));
        ArrayList<Map> vList = new ArrayList<Map>();
        // Puts the newest rows first, up to size rows, whatever their exposed flag. Like
        // getMalwareListWithLimit, it copies only columns 0 to 4.
        Cursor cursor = getDatabase().rawQuery(VLIST_COLUMNS + " ORDER BY idx DESC LIMIT ?", new String[]{String.valueOf(size)});
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    Map p = new HashMap();
                    p.put(LabeledEntry.lookup((Object) ""), cursor.getString(0));
                    p.put(CommonStrings.lookup((Object) ""), cursor.getString(1));
                    p.put(LabeledEntry.lookup((Object) ""), cursor.getString(2));
                    p.put(CommonStrings.lookup((Object) ""), cursor.getString(3));
                    p.put(LabeledEntry.lookup((Object) ""), cursor.getString(4));
                    VLog.log(TAG, new StringBuilder().insert(0, CommonStrings.lookup((Object) "")).append(cursor.getString(2)).append(LabeledEntry.lookup((Object) "")).append(cursor.getString(3)).toString());
                    vList.add(p);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        VLog.log(TAG, new StringBuilder().insert(0, CommonStrings.lookup((Object) "")).append(vList.size()).toString());
        return vList;
    }

    /**
     * Scans every vlist row, comparing column 2, the package, against packageName, and returns
     * true on the first match. The cursor is closed before that early return.
     */
    public boolean checkVList(String packageName) {
        Cursor cursor = getDatabase().rawQuery(VLIST_COLUMNS, null);
        boolean ret = false;
        try {
            if (!(cursor == null || cursor.getCount() == 0)) {
                cursor.moveToFirst();
                do {
                    if (packageName.equals(cursor.getString(2)) || cursor.getString(2).equals(packageName)) {
                        ret = true;
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        return ret;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            throw th;
        }
        return ret;
    }

    /**
     * Closes the last handle from getDatabase. The next getDatabase call reopens it through the
     * helper, so the other methods keep working afterwards.
     */
    public synchronized void closeDatabase() {
        if (this.database != null) {
            this.database.close();
        }
    }
    /**
     * Runs one statement and then closes the handle. The text is executed as given, with no bound
     * arguments.
     */
    public void execSQL(String QUERY) {
        getDatabase().execSQL(QUERY);
        closeDatabase();
    }

    // Another name of getInstance, used by the callers.
    public static DBManager open(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        return getInstance(context, name, factory, version);
    }
}
