/*
 * Holds one stored pattern as LockManager reads and writes it. Every field is set once in the
 * constructor and only read afterwards, so changing the wrong count means building a new record.
 */
package com.priretec.lockmodule.k;

/**
 * One stored pattern: its hash, the salt (sr) it was hashed with, the wrong-entry count and the save time.
 */
public class PatternRecord {

    private final int index;
    private final String id;
    private final String hash;
    private final String sr;
    private final int wrong;
    private final String time;
    private final String resolve1;
    private final String resolve2;
    private final String resolve3;

    /**
     * No argument is checked; null strings are kept as given, and LockManager passes index -1 and
     * empty resolve values.
     */
    public PatternRecord(int index, String id, String hash, String sr, int wrong, String time,
                         String resolve1, String resolve2, String resolve3) {
        this.index = index;
        this.id = id;
        this.hash = hash;
        this.sr = sr;
        this.wrong = wrong;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
    }

    public int getIndex() { return index; }
    public String getId() { return id; }
    public String getHash() { return hash; }
    public String getSr() { return sr; }
    public int getWrong() { return wrong; }
    public String getTime() { return time; }
    public String getResolve1() { return resolve1; }
    public String getResolve2() { return resolve2; }
    public String getResolve3() { return resolve3; }
}
