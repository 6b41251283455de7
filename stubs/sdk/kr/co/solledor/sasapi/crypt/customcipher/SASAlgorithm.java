// Stand-in for the SAS scraping engine's algorithm-name table; only the digest id is called.
package kr.co.solledor.sasapi.crypt.customcipher;

public class SASAlgorithm {
    /** SAS_AL_005 is the 32-byte digest SASSecurData splits into a SEED key and IV. */
    public static String getName(String id) {
        return "SAS_AL_005".equals(id) ? "SHA-256" : null;
    }
}
