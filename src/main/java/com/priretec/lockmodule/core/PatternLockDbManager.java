/*
 * Keeps pattern records in one SQLite table reached through PatternDbHelper, and reads, inserts,
 * updates and deletes rows either by an integer index or by a string id. Each public data method
 * opens the database only if it is not already open, does its work, and closes it again in a
 * finally block, so the dbHelper and database fields are replaced on each open and no connection
 * is held between calls. Writes are wrapped in beginTransaction, setTransactionSuccessful and
 * endTransaction, always in that order, with endTransaction before closeDatabase. Errors are
 * caught and returned as null, false or 0 instead of being thrown, and savePattern picks insert or
 * update by first looking the id up.
 */
package com.priretec.lockmodule.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.priretec.lockmodule.k.PatternRecord;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;

public class PatternLockDbManager {

    /**
     * A new PatternDbHelper is created on every openDatabase; closeDatabase closes this helper
     * rather than calling close on database.
     */
    private PatternDbHelper dbHelper;
    /**
     * Null until the first openDatabase; after closeDatabase it still holds the closed instance,
     * which is why isDatabaseOpen checks isOpen as well as null.
     */
    private SQLiteDatabase database;
    /**
     * Kept only so that openDatabase can build the helper.
     */
    private Context context;
    private static final String DB_NAME = "PatternLockDB.db";
    private static final String LOG_TAG = "DBManager";
    public static final int DB_VERSION = 3;
    public static final int DB_VERSION_PREVIOUS = 2;
    /**
     * PATTERN_ID is the column that every ById lookup, update and delete filters on, always
     * through a bound "?" argument rather than concatenated text.
     */
    public static final String TABLE_NAME = "PATTERN_LOCK";
    public static final String ID_COLUMN = "PATTERN_ID";
    public static final String INDEX_COLUMN = "PATTERN_INDEX";
    public static final String HASH_COLUMN = "PATTERN_HASH";
    public static final String SR_COLUMN = "PATTERN_SR";
    public static final String WRONG_COLUMN = "PATTERN_WRONG";
    public static final String TIME_COLUMN = "PATTERN_TIME";
    public static final String RESOLVE1_COLUMN = "PATTERN_RESOLVE1";
    public static final String RESOLVE2_COLUMN = "PATTERN_RESOLVE2";
    public static final String RESOLVE3_COLUMN = "PATTERN_RESOLVE3";


    /**
     * Only stores the context; no database is opened until a data method needs one.
     */
    public PatternLockDbManager(Context context) {
        OnePassLogger.d(LOG_TAG, "DBManager", StringDecoder.decode(""));

        this.context = context;

        OnePassLogger.d(LOG_TAG, "DBManager", decodeString(""));
    }

    /**
     * Creates a fresh helper and asks it for a writable database. On any exception it logs and
     * returns null, leaving database unchanged; no caller in this class reads the return value, so
     * a failed open shows up as an exception from the caller's next database call, which that
     * caller's own catch blocks handle.
     */
    private PatternLockDbManager openDatabase() throws SQLException{
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        try {
            dbHelper = new PatternDbHelper(context);
            database = dbHelper.getWritableDatabase();
        }catch(Exception ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "failed to Open SQL");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return null;
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
        return this;
    }

    /**
     * Closes through the helper only when database reports itself open. If database is still null,
     * the isOpen call throws and the catch only logs it, so the finally blocks that call this
     * method never get an exception from here.
     */
    private void closeDatabase(){
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        try {
            if(database.isOpen()){
                dbHelper.close();
            }
        }catch(Exception ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "failed to Close SQL");
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
    }

    /**
     * Database가 오픈되었는지 확인
     */
    private boolean isDatabaseOpen(){
        return (database != null && database.isOpen());
    }

    /**
     * Builds one PatternRecord per row of the decoded query, in cursor order. An empty result
     * gives an empty list, while any exception gives null, so callers must tell the two apart;
     * getPatternCount depends on that null.
     */
    public ArrayList<PatternRecord> getAllPatterns(){
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        ArrayList<PatternRecord> patternList = new ArrayList<PatternRecord>();
        PatternRecord temp;

        try {
            // Opens on demand; the finally block below closes again, so the connection lasts only
            // for this call.
            if(!isDatabaseOpen())
                openDatabase();

            String query = StringDecoder.decode("");

            Cursor cursor = database.rawQuery(query, null);

            while (cursor.moveToNext()) {

                // Columns are found by name with getColumnIndexOrThrow, so a missing column throws
                // IllegalArgumentException; that reaches the generic catch and the method returns
                // null, and records already collected are discarded.
                int index = cursor.getInt(cursor.getColumnIndexOrThrow(INDEX_COLUMN));
                String hash = cursor.getString(cursor.getColumnIndexOrThrow(HASH_COLUMN));
                String sr = cursor.getString(cursor.getColumnIndexOrThrow(SR_COLUMN));
                int wrong = cursor.getInt(cursor.getColumnIndexOrThrow(WRONG_COLUMN));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
                String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE1_COLUMN));
                String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE2_COLUMN));
                String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE3_COLUMN));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));

                temp = new PatternRecord(index, id, hash, sr, wrong, time, resolve1, resolve2, resolve3);

                patternList.add(temp);

                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + index);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + id);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + sr);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + wrong);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + time);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve1);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve2);
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve3);
            }
        }catch (NullPointerException ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return null;
        }catch(Exception e) {
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return null;
        }finally {
            // Runs on every exit, including the returns inside both catch blocks.
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        return patternList;
    }

    /**
     * Reads a single row for a non-negative index and returns null for a negative index, for no
     * matching row, or for any exception. The returned record carries the argument index, not a
     * value read from the row.
     */
    public PatternRecord getPattern(int index) {
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        PatternRecord pattern = null;

        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + index);

        String hash;
        String sr;
        int wrong;
        String time;
        String resolve1;
        String resolve2;
        String resolve3;
        String id;

        try{
            // A negative index returns before any database access, but the finally block still
            // calls closeDatabase.
            if(index < 0){
                OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode("") + index);

                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return null;
            }

            if(!isDatabaseOpen())
                openDatabase();

            // The index is spliced between two decoded fragments; because it is an int checked
            // non-negative above, the inserted text is digits only, for example 7 becomes "7".
            String query = decodeString("") + index + StringDecoder.decode("");

            Cursor cursor = database.rawQuery(query, null);

            // No row gives null here; when several rows match, only the first is used.
            if(!cursor.moveToFirst()){
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));

                return null;
            }

            hash = cursor.getString(cursor.getColumnIndexOrThrow(HASH_COLUMN));
            sr = cursor.getString(cursor.getColumnIndexOrThrow(SR_COLUMN));
            time = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
            wrong = cursor.getInt(cursor.getColumnIndexOrThrow(WRONG_COLUMN));
            resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE1_COLUMN));
            resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE2_COLUMN));
            resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE3_COLUMN));
            id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));

            pattern = new PatternRecord(index, id, hash, sr, wrong, time, resolve1, resolve2, resolve3);

            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + index);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + id);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + sr);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + wrong);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + time);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve1);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve2);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve3);
        }catch(CursorIndexOutOfBoundsException ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return null;
        }catch (Exception e){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return null;
        }finally {
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        return pattern;
    }

    /**
     * Same lookup as getPattern but filtered on PATTERN_ID with a bound argument, so the id is
     * passed as data and not as SQL text. Unlike getPattern, the index in the result is read from
     * the row's PATTERN_INDEX column.
     */
    public PatternRecord getPatternById(String id) {
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        PatternRecord pattern = null;

        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + id);

        int tmp_i;
        String tmp_hash;
        String tmp_sr;
        int tmp_wrong;
        String timestamp;
        String resolve1;
        String resolve2;
        String resolve3;

        try{
            // A null or empty id returns null without opening the database.
            if(id == null || id.isEmpty()){
                OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode(""));

                OnePassLogger.w(LOG_TAG, decodeString(""), "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");

                OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
                return null;
            }

            if(!isDatabaseOpen())
                openDatabase();

            // Passing null for the column list selects all columns, so every getColumnIndexOrThrow
            // below can find its column.
            Cursor cursor = database.query(TABLE_NAME, null, ID_COLUMN + " = ?", new String[]{id}, null, null, null);

            if(!cursor.moveToFirst()){
                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));

                return null;
            }

            tmp_hash = cursor.getString(cursor.getColumnIndexOrThrow(HASH_COLUMN));
            tmp_sr = cursor.getString(cursor.getColumnIndexOrThrow(SR_COLUMN));
            timestamp = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
            id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));
            tmp_i = cursor.getInt(cursor.getColumnIndexOrThrow(INDEX_COLUMN));
            tmp_wrong = cursor.getInt(cursor.getColumnIndexOrThrow(WRONG_COLUMN));
            resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE1_COLUMN));
            resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE2_COLUMN));
            resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE3_COLUMN));

            pattern = new PatternRecord(tmp_i, id, tmp_hash, tmp_sr, tmp_wrong, timestamp, resolve1, resolve2, resolve3);

            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + tmp_i);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + id);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + tmp_sr);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + tmp_wrong);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + timestamp);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve1);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve2);
            OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve3);
        } catch(CursorIndexOutOfBoundsException ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return null;
        } catch (Exception e){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return null;
        } finally {
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        return pattern;
    }

    /**
     * Counts by loading every row through getAllPatterns. When that returns null, calling size on
     * it throws NullPointerException, which is caught so count stays 0; the caller therefore sees
     * 0 both for an empty table and for a read failure.
     */
    public int getPatternCount() {
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        int count = 0;
        try {
            count = getAllPatterns().size();
        }catch(NullPointerException ex) {
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "no Registered Data");
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        return count;
    }

    /**
     * A row counts as registered only when its PATTERN_TIME value is non-null and non-empty, so a
     * row that exists with an empty time gives false. A negative index gives false without opening
     * the database.
     */
    public boolean isPatternRegistered(int index) {
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + index);

        try{
            if(index < 0){
                OnePassLogger.w(LOG_TAG, StringDecoder.decode(""), "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");

                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return false;
            }

            if(!isDatabaseOpen())
                openDatabase();

            String SQLQuery = decodeString("") + index + StringDecoder.decode("");

            Cursor mCursor = database.rawQuery(SQLQuery, null);
            // The result of moveToFirst is not checked; when no row matches, the next getString
            // throws CursorIndexOutOfBoundsException, and the handler below turns that into false.
            mCursor.moveToFirst();
            String timestamp = mCursor.getString(mCursor.getColumnIndexOrThrow(TIME_COLUMN));

            if(timestamp != null && !timestamp.isEmpty()){
                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return true;
            } else{
                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return false;
            }

        }catch(CursorIndexOutOfBoundsException ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        }catch (Exception e){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Same registration test as isPatternRegistered, but keyed by PATTERN_ID through a bound
     * argument; a null or empty id gives false.
     */
    public boolean isPatternRegisteredById(String id){
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        try{
            if(id == null || id.isEmpty()){
                OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString(""));

                OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
                return false;
            }

            if(!isDatabaseOpen())
                openDatabase();

            // Selects all columns so that TIME_COLUMN is present in the cursor.
            Cursor mCursor = database.query(TABLE_NAME, null, ID_COLUMN + " = ?", new String[]{id}, null, null, null);
            mCursor.moveToFirst();
            String timestamp = mCursor.getString(mCursor.getColumnIndexOrThrow(TIME_COLUMN));

            if(timestamp != null && !timestamp.isEmpty()){
                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return true;
            } else {
                OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
                return false;
            }

        } catch (CursorIndexOutOfBoundsException ex){
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        } catch (Exception e){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), e.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "no Registered Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Checks its inputs, then inserts one row inside a transaction. It rejects a null or empty id,
     * an empty hash or sr, and a negative wrong count, each returning false before the database is
     * opened; time and the three resolve values are stored without checks.
     */
    private boolean insertPattern(String id, String hash, String sr, int wrong, String time, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        if(id == null || id.isEmpty()){
            OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode(""));

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        }

        // These checks sit outside the try block, so an exception thrown while evaluating them
        // leaves this method and reaches the catch in savePattern, which returns false.
        if (hash.equals("") || hash == null) {
            OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode(""));

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        }

        if (sr.equals("") || sr == null) {
            OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode(""));

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        }

        if (wrong < 0) {
            OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode("") + wrong);

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        }

        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + id);
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + sr);
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + wrong);
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + time);
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve1);
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve2);
        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + resolve3);

        try {

            //Database가 열려있지 않다면 openDatabase() 실행
            if (!isDatabaseOpen())
                openDatabase();

            // The open comes first because beginTransaction does nothing while database is null.
            beginTransaction();

            ContentValues values = new ContentValues();
            // New rows always get PATTERN_INDEX -1; this method has no index parameter, so any
            // index on the incoming record is not stored.
            values.put(INDEX_COLUMN, -1);
            values.put(ID_COLUMN, id);
            values.put(HASH_COLUMN, hash);
            values.put(SR_COLUMN, sr);
            values.put(WRONG_COLUMN, wrong);
            values.put(TIME_COLUMN, time);
            values.put(RESOLVE1_COLUMN, resolve1);
            values.put(RESOLVE2_COLUMN, resolve2);
            values.put(RESOLVE3_COLUMN, resolve3);

            // The row id returned by insert is not read; the result of this method depends only on
            // whether an exception was thrown.
            database.insert(TABLE_NAME, null, values);

            // Marking success before the endTransaction in finally commits the insert; when an
            // exception skips this line, endTransaction rolls the insert back.
            setTransactionSuccessful();
        } catch (Exception ex) {
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "failed to Insert Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        } finally {
            // endTransaction runs before closeDatabase so the transaction is finished while the
            // connection is still open.
            endTransaction();
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
        return true;
    }

    /**
     * Applies the same checks as insertPattern, then updates every row whose PATTERN_ID equals id,
     * setting PATTERN_INDEX back to -1 and overwriting the other stored columns; the id column
     * itself is not written.
     */
    private boolean updatePattern(String id, String hash, String sr, int wrong, String time, String resolve1, String resolve2, String resolve3){
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        if(id == null || id.isEmpty()){
            OnePassLogger.w(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        }

        if (hash.equals("") || hash == null) {
            OnePassLogger.w(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        }

        if (sr.equals("") || sr == null) {
            OnePassLogger.w(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        }

        if (wrong < 0) {
            OnePassLogger.w(LOG_TAG, StringDecoder.decode(""), decodeString("") + wrong);

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        }

        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + id);
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString(""));
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + sr);
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + wrong);
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + time);
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + resolve1);
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + resolve2);
        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + resolve3);

        try {

            //Database가 열려있지 않다면 openDatabase() 실행
            if (!isDatabaseOpen())
                openDatabase();

            beginTransaction();

            ContentValues values = new ContentValues();
            values.put(INDEX_COLUMN, -1);
            values.put(HASH_COLUMN, hash);
            values.put(SR_COLUMN, sr);
            values.put(WRONG_COLUMN, wrong);
            values.put(TIME_COLUMN, time);
            values.put(RESOLVE1_COLUMN, resolve1);
            values.put(RESOLVE2_COLUMN, resolve2);
            values.put(RESOLVE3_COLUMN, resolve3);

            // The count of changed rows is not read, so an update that matches no row still
            // returns true.
            database.update(TABLE_NAME, values, ID_COLUMN + " = ?", new String[]{id});

            setTransactionSuccessful();
        } catch (Exception ex) {
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "failed to Insert Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
        return true;
    }

    /**
     * Saves by id: getPatternById opens and closes the database for the lookup, then insertPattern
     * runs when nothing was found and updatePattern otherwise, each opening its own connection
     * again. The lookup and the write share no transaction. A null record returns false.
     */
    public boolean savePattern(PatternRecord pattern) {
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        if (pattern == null) {
            OnePassLogger.w(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        }

        try {
            // getPatternById also returns null on a read error, so a failed lookup leads to an
            // insert attempt rather than an update.
            PatternRecord oldRecord = getPatternById(pattern.getId());

            if(oldRecord == null){ // insert
                if (!insertPattern(pattern.getId(), pattern.getHash(), pattern.getSr(), pattern.getWrong(), pattern.getTime(), pattern.getResolve1(), pattern.getResolve2(), pattern.getResolve3())) {
                    OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString(""));

                    OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
                    return false;
                }
            }
            else{ // update
                // This inner catch and the outer one both return false, so an exception from
                // either branch reaches the caller only as false.
                try{
                    if(!updatePattern(pattern.getId(), pattern.getHash(), pattern.getSr(), pattern.getWrong(), pattern.getTime(), pattern.getResolve1(), pattern.getResolve2(), pattern.getResolve3())){
                        OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "failed to Insert Data");
                        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                        return false;
                    }
                }catch (Exception ex){
                    OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
                    OnePassLogger.e(LOG_TAG, decodeString(""), "failed to Insert Data");

                    OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
                    return false;
                }
            }

        } catch(Exception ex) {
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "failed to Insert Data");

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        return true;
    }

    /**
     * Deletes by index with a statement built from decoded fragments around the index and run by
     * execSQL inside a transaction. A negative index gives false; otherwise the result is true
     * whenever no exception is thrown, whether or not any row matched.
     */
    public boolean deletePattern(int index) {
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + index);

        try {

            if(index < 0){
                OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode("") + index);

                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return false;
            }

            if(!isDatabaseOpen())
                openDatabase();

            beginTransaction();

            // As in getPattern, only the digits of a non-negative int are spliced into the
            // statement.
            String deleteQuery = decodeString("") + index + StringDecoder.decode("");

            database.execSQL(deleteQuery);

            setTransactionSuccessful();
        } catch (Exception ex) {
            OnePassLogger.e(LOG_TAG, decodeString(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), "failed to Delete Data");

            OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
        return true;
    }

    /**
     * Deletes every row with the given PATTERN_ID through a bound argument. It returns false for a
     * null or empty id or an exception, and true otherwise, even when no row matched.
     */
    public boolean deletePatternById(String id) {
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        try {

            if(id == null || id.isEmpty()){
                OnePassLogger.w(LOG_TAG, decodeString(""), StringDecoder.decode("") + id);

                OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
                return false;
            }

            //Database가 열려있지 않다면 openDatabase() 실행
            if(!isDatabaseOpen())
                openDatabase();

            beginTransaction();

            database.delete(TABLE_NAME, ID_COLUMN + " = ?", new String[]{id});

            setTransactionSuccessful();
        } catch (Exception ex) {
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "failed to Delete Data");

            OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
        return true;
    }

    /**
     * Reads every record, then deletes each one by id, with a separate transaction and connection
     * per row, so a failure partway leaves earlier deletions committed. A record whose id is null
     * or empty is rejected by deletePatternById, and each result is only logged, never returned.
     */
    public void deleteAllPatterns() {
        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode(""));

        try {
            // If getAllPatterns returns null, calling size on it throws and the catch below logs
            // it, so nothing is deleted.
            ArrayList<PatternRecord> patternList = getAllPatterns();

            PatternRecord temp;

            for(int i=0;i<patternList.size();i++) {
                temp = patternList.get(i);
                boolean result = deletePatternById(temp.getId());

                OnePassLogger.i(LOG_TAG, decodeString(""), StringDecoder.decode("") + temp.getIndex() + decodeString("") + result);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), "failed to Delete Data");
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decode(""));
    }

    /**
     * All three transaction methods log and return when database is null, so none of them throws
     * on a null database.
     */
    public void beginTransaction(){
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        if(database == null){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            return;
        }

        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + database.inTransaction());

        // Below API 11 the exclusive beginTransaction is called even inside an open transaction,
        // which nests it. From API 11 a non-exclusive transaction with a TransactionListener for
        // this manager starts only when none is active, so a second call joins the open
        // transaction and the later calls act on that one.
        if(Build.VERSION.SDK_INT < 11){
            database.beginTransaction();
        } else {
            if(!database.inTransaction()){
                database.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
            }
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
    }

    public void setTransactionSuccessful(){
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        if(database == null){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            return;
        }

        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + database.inTransaction());

        // SQLiteDatabase.setTransactionSuccessful throws when no transaction is active, so the
        // call is guarded.
        if(database.inTransaction()){
            database.setTransactionSuccessful();
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
    }

    public void endTransaction(){
        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));

        if(database == null){
            OnePassLogger.e(LOG_TAG, StringDecoder.decode(""), decodeString(""));

            return;
        }

        OnePassLogger.i(LOG_TAG, StringDecoder.decode(""), decodeString("") + database.inTransaction());

        // Guarded the same way; ending a transaction that was never marked successful rolls its
        // changes back.
        if(database.inTransaction()){
            database.endTransaction();
        }

        OnePassLogger.d(LOG_TAG, StringDecoder.decode(""), decodeString(""));
    }

    /**
     * Restores an encoded string: characters are XORed alternately with 0x29 and 5, starting from the end.
     */
    public static String decodeString(String encoded) {
        // A null argument throws NullPointerException here; the result always has the same length
        // as the input.
        int length = encoded.length();
        char[] chars = new char[length];
        int pos = length - 1;
        // Walks pairs from the last index down. For length 4, indices 3 and 1 are XORed with 0x29
        // and indices 2 and 0 with 5. For length 3, indices 2 and 0 get 0x29 and index 1 gets 5;
        // after index 0 is set, prev is -1 and the loop breaks.
        while (pos >= 0) {
            char current = encoded.charAt(pos);
            int prev = pos - 1;
            // For example 'A' (0x41) becomes 0x68 ('h') at a 0x29 position and 0x44 ('D') at a 5
            // position; because XOR undoes itself, running the method twice on the same text gives
            // the input back.
            chars[pos] = (char) (current ^ 0x29);
            if (prev < 0) {
                break;
            }
            pos = prev - 1;
            chars[prev] = (char) (encoded.charAt(prev) ^ 5);
        }
        return new String(chars);
    }

}
