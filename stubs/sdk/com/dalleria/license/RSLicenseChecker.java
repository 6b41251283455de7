// Stand-in for the vendor's licence library (checks a signed licence file shipped in the app's
// assets). The licence format and the vendor's verification key are not in this tree, so no
// licence can be verified here: a missing licence reads as -2, a licence that is present but
// cannot be verified as -1, and the double check fails. The licence check stays in force.
package com.dalleria.license;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class RSLicenseChecker {
    public static final int LICENSE_NOT_FOUND = -2;
    public static final int LICENSE_NOT_VERIFIED = -1;

    private final Context context;

    private RSLicenseChecker(Context context) {
        this.context = context;
    }

    public static RSLicenseChecker getInstance(Context context) {
        return new RSLicenseChecker(context);
    }

    /** Checks the licence file of that name in the app's assets. */
    public int checkLicenseFile(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return LICENSE_NOT_FOUND;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            return checkLicenseData(new String(in.readAllBytes(), "UTF-8"));
        } catch (IOException e) {
            return LICENSE_NOT_FOUND;
        }
    }

    /** Checks licence text; none can be verified without the vendor's key. */
    public int checkLicenseData(String data) {
        return data == null || data.length() == 0 ? LICENSE_NOT_FOUND : LICENSE_NOT_VERIFIED;
    }

    public boolean doubleCheckLicense() {
        return false;
    }

    /** The licensed options of the last verified licence: none. */
    public String getSchema_Options() {
        return null;
    }
}
