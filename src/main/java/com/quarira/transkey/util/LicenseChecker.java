/*
 * The constructor runs checkLicense once, which fills the status and features fields that
 * checkFeature and getLicenseStatus read later. checkLicense stops early if isTampered matches the
 * package or the call stack. Otherwise it validates a license file through RSLicenseChecker,
 * trying a fixed second path on failure, and confirms with doubleCheckLicense. Then it sums the
 * bits of each option name that matches a LicenseFeature. A negative status means failure.
 */
package com.quarira.transkey.util;

import android.content.Context;

import com.dalleria.license.RSLicenseChecker;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.sha.Base64TextLookup;

/**
 * Checks the license file and collects the licensed features.
 */
public class LicenseChecker {

	/**
	 * Stored in status by checkFeature when the requested feature's bit is missing.
	 */
	private static final int LICENSE_ERROR = -1000;
	private static final String EMPTY_STRING = "";
	private final Context context;
	private final String licenseFile;
	private int status;
	private int features;
	
	private final String tag = this.getClass().getSimpleName();
	/**
	 * isTampered compares against these names; empty entries are skipped in the stack scan.
	 */
	private final String[] packageNames = new String[] {Base64TextLookup.decode(""), PopupWindows.decode(""), Base64TextLookup.decode(""), PopupWindows.decode("") };	
	

	public LicenseChecker(Context context, String licenseFile) {
		this.licenseFile = licenseFile;
		this.context = context;
		status = 0;
		features = 0;
		checkLicense();
	}

	private void checkLicense() {
		boolean tampered = isTampered();
		DebugLogger.debug(tag, Base64TextLookup.decode("")+tampered);
		// Returning here leaves status 0 and features 0, so status looks fine but
		// checkFeature(PATTERN) then sets -1000.
		if(tampered) {
			return;
		}
		DebugLogger.debug(tag, PopupWindows.decode("")+licenseFile);
		RSLicenseChecker licenseChecker = RSLicenseChecker.getInstance(context);
		status = licenseChecker.checkLicenseFile(licenseFile+Base64TextLookup.decode(""));
		DebugLogger.debug(tag,PopupWindows.decode("")+status);
		// A negative result from the first file triggers one retry; if that also fails, status
		// keeps the negative code and features stays 0.
		if (status < 0) {
			status = licenseChecker.checkLicenseFile(Base64TextLookup.decode(""));
			if (status < 0) return;
		}
		boolean licenseOk = licenseChecker.doubleCheckLicense();
    	DebugLogger.debug(tag,PopupWindows.decode("")+licenseOk);
			if(licenseOk) {		
			String licensedFeatures = licenseChecker.getSchema_Options();
			DebugLogger.debug(tag,Base64TextLookup.decode("")+licensedFeatures);
			if(licensedFeatures != null) {
				String[] featureSplit = licensedFeatures.split(PopupWindows.decode(""));
				for(String liceseFeature : featureSplit) {
					for(LicenseFeature enabledFeature : LicenseFeature.values()) {
						if(liceseFeature.equals(enabledFeature.getName())) {
							// Each matching name adds its bit; an option list holding PATTERN once
							// gives features 1.
							features += enabledFeature.getBit();
						}
					}
				}
			}
			DebugLogger.debug(tag,Base64TextLookup.decode("")+features);
		} else {
			// A failed double check overrides the non-negative file result with -1.
			status = -1;
		}
		return;
	}
	
	/**
	 * Sets the status to an error when the feature is not licensed,
	 * then logs and returns the status. */
	public int checkFeature(LicenseFeature feature) {
		// A null feature or an already negative status returns status unchanged; getLicenseStatus
		// relies on this.
		if (feature == null || status < 0) return status;
		// With features 0 and PATTERN bit 1, (0 & 1) is 0, which differs from 1, so status becomes
		// -1000. Later calls then return early at the check above.
		if (feature.getBit() != (features & feature.getBit())) status = LICENSE_ERROR;
		DebugLogger.debug(tag,PopupWindows.decode("") +status);
		return status;
	}
	
	/**
	 * Checks whether the app package or any frame on the call stack
	 * matches one of the listed package names.
	 */
	public boolean isTampered() {
		String packageName = context.getPackageName();	
		for (String name : packageNames) {
			if (packageName.equals(name)) {
				return true;
			}
		}
		
		// Each frame's toString includes its class and method name, which is what the substring
		// test searches.
		StackTraceElement[] traceElements = new Exception().getStackTrace();
		for (StackTraceElement element : traceElements) {
			for (String name : packageNames) {
				if (name.length() > 0 && element.toString().contains(name)) {
					return true;
				}
			}
		}
		return false;		
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns the license status without checking a feature.
	 */
	public int getLicenseStatus() {
		return checkFeature((LicenseFeature)null);
	}

	// Decodes from the end, XORing characters alternately with 0x4f and 0x50.
	public static String xorDecode(String str) {
		final char[] buf = new char[str.length()];
		int x = 0x4f;
		int y = 0x50;
		// Pairs are taken from the end, so for length 3 index 2 uses 0x4f, index 1 uses 0x50, and
		// index 0 uses 0x4f before the loop breaks.
		for (int i = str.length() - 1; i >= 0; --i) {
			buf[i] = (char) ((int) str.charAt(i) ^ x);
			if (i - 1 < 0)
				break;
			--i;
			buf[i] = (char) ((int) str.charAt(i) ^ y);
		}
		return new String(buf);
	}

}
