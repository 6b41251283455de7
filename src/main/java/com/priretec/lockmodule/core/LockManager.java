/*
 * Stores one registered lock pattern as a salted SHA-256 hash with a wrong-entry count, and
 * answers register, verify and count queries against it. Each public query reads the record afresh
 * through load, and each change writes a whole new record through save, so no pattern data stays
 * in memory between calls. The storage is chosen on every call by the shared PatternDesign's data
 * mode: MODE_FILE uses a properties file in the design's file directory, and any other mode uses
 * PatternLockDbManager under PATTERN_ID. Each registration hashes the salt text followed by the
 * pattern text, with a fresh random salt.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Bundle;

import com.dalleria.common.logger.OnePassLogger;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.k.PatternRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * Keeps the registered pattern (salted SHA-256 hash) and its wrong-entry count, in the pattern
 * database (PatternDesign.MODE_DB) or in a file under PatternDesign.getFileDir() (MODE_FILE).
 */
public class LockManager {

    private static final String TAG = "LockManager";
    /**
     * The only id this class reads, writes or deletes in the database.
     */
    static final String PATTERN_ID = "PATTERN";
    static final String FILE_NAME = "pattern_lock.dat";

    /**
     * One instance per process, built on the first getInstance call; the context passed to later
     * calls is ignored.
     */
    private static LockManager instance = null;

    private final Context context;
    private String biodata = null;

    private LockManager(Context context) {
        // Keeping the application context, when there is one, stops the long-lived singleton from
        // holding on to whichever Activity asked first.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    public boolean isRegistered() {
        return load() != null;
    }

    /** Saves a new pattern (wrong count 0). */
    public boolean register(String pattern) {
        // A new salt on each registration means the same pattern registered twice is stored as two
        // different hashes; the time is the save moment in epoch milliseconds, as text.
        String sr = newSalt();
        return save(new PatternRecord(-1, PATTERN_ID, hash(sr, pattern), sr, 0, String.valueOf(System.currentTimeMillis()), "", "", ""));
    }

    /** Compares a pattern with the registered one: a match clears the wrong count, a miss adds one. */
    public boolean verify(String pattern) {
        PatternRecord record = load();
        if (record == null) {
            return false;
        }
        // Both outcomes write a record: a match stores count 0, a miss stores the count plus one,
        // so a count of 2 followed by a miss stores 3.
        boolean match = hash(record.getSr(), pattern).equals(record.getHash());
        save(withWrong(record, match ? 0 : record.getWrong() + 1));
        return match;
    }

    /**
     * Does the same comparison as verify but leaves the wrong count as it is.
     */
    public boolean isSamePattern(String pattern) {
        PatternRecord record = load();
        return record != null && hash(record.getSr(), pattern).equals(record.getHash());
    }

    /**
     * Gives 0 when nothing is registered.
     */
    public int getWrongCount() {
        PatternRecord record = load();
        return record == null ? 0 : record.getWrong();
    }

    /**
     * Does nothing when nothing is registered.
     */
    public void setWrongCount(int count) {
        PatternRecord record = load();
        if (record != null) {
            save(withWrong(record, count));
        }
    }

    /**
     * Removes only the store the current data mode points at.
     */
    public void delete() {
        if (design().getDataMode() == PatternDesign.MODE_FILE) {
            new File(design().getFileDir(), FILE_NAME).delete();
        } else {
            new PatternLockDbManager(context).deletePatternById(PATTERN_ID);
        }
    }

    /**
     * Kept in memory only, never saved with the pattern.
     */
    public String getBiodata() {
        return biodata;
    }

    public void setBiodata(String biodata) {
        this.biodata = biodata;
    }

    /** The dialog ended after the allowed tries: the app's finish listener is told. */
    public void sendTryCnt(Bundle addInfo) {
        // addInfo is only logged; both this method and sendCancel end with the same patternFinish
        // call.
        OnePassLogger.i(TAG, "sendTryCnt", String.valueOf(addInfo));
        design().patternFinish();
    }

    /** The user closed the dialog: the app's finish listener is told. */
    public void sendCancel() {
        OnePassLogger.i(TAG, "sendCancel", "");
        design().patternFinish();
    }

    private PatternDesign design() {
        return PatternDesign.getInstance(context);
    }

    /**
     * PatternRecord cannot be changed, so a new count means a copy with every other field carried
     * over.
     */
    private PatternRecord withWrong(PatternRecord r, int wrong) {
        return new PatternRecord(r.getIndex(), r.getId(), r.getHash(), r.getSr(), wrong, r.getTime(),
                r.getResolve1(), r.getResolve2(), r.getResolve3());
    }

    private PatternRecord load() {
        if (design().getDataMode() != PatternDesign.MODE_FILE) {
            return new PatternLockDbManager(context).getPatternById(PATTERN_ID);
        }
        File file = new File(design().getFileDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            // In file mode, a missing "wrong" key reads as 0, and a value that isn't a number
            // makes parseInt throw NumberFormatException.
            p.load(in);
        } catch (IOException e) {
            // A read failure is treated as no record, so isRegistered then reports false.
            OnePassLogger.e(TAG, "load", PatternErrorMessages.FILE_LOAD_FAILED);
            return null;
        }
        return new PatternRecord(-1, PATTERN_ID, p.getProperty("hash"), p.getProperty("sr"),
                Integer.parseInt(p.getProperty("wrong", "0")), p.getProperty("time"), "", "", "");
    }

    private boolean save(PatternRecord record) {
        if (design().getDataMode() != PatternDesign.MODE_FILE) {
            return new PatternLockDbManager(context).savePattern(record);
        }
        Properties p = new Properties();
        p.setProperty("hash", record.getHash());
        p.setProperty("sr", record.getSr());
        p.setProperty("wrong", String.valueOf(record.getWrong()));
        p.setProperty("time", record.getTime());
        // The file is rewritten whole on each save.
        try (FileOutputStream out = new FileOutputStream(new File(design().getFileDir(), FILE_NAME))) {
            p.store(out, null);
            return true;
        } catch (IOException e) {
            OnePassLogger.e(TAG, "save", PatternErrorMessages.FILE_SAVE_FAILED);
            return false;
        }
    }

    private static String newSalt() {
        byte[] sr = new byte[16];
        // The 16 random bytes become 32 lowercase hex characters.
        new SecureRandom().nextBytes(sr);
        return hex(sr);
    }

    private static String hash(String sr, String pattern) {
        try {
            // For example, salt "ab" and pattern "012" digest the UTF-8 bytes of "ab012", and the
            // result is 64 hex characters.
            return hex(MessageDigest.getInstance("SHA-256").digest((sr + pattern).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(PatternErrorMessages.CREATE_HASH_FAILED, e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff turns a negative byte into 0 to 255, so %02x always gives two
            // digits; for example, -1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
