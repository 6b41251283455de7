/*
 * Forwards pattern-lock server operations to a BioServerManager that the constructor builds from a
 * Context. Each public operation logs an entry line, logs every argument on its own line, passes
 * the arguments unchanged to the matching manager method, and most then log an exit line. No
 * operation returns a value; setResultHandler hands the manager the Handler it is given, the only
 * reporting route this class supplies. A static helper, unscramble, reverses a position-dependent
 * XOR over a string's characters.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Handler;

import com.priretec.lockmodule.PatternStrings;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.bioserver.BioServerManager;

public class PatternProcessor {
    /**
     * Created once in the constructor and used by every operation, so all calls on one processor
     * go to the same manager instance.
     */
    private BioServerManager bioServerManager;

    /**
     * The Context is used only to build the manager; no field of this class keeps it.
     */
    public PatternProcessor(Context context) {
        OnePassLogger.d(TAG, "PatternProcessor", PatternStrings.decode(""));
        bioServerManager = new BioServerManager(context);
        OnePassLogger.d(TAG, "PatternProcessor", PatternLockDbManager.decodeString(""));
    }

    /**
     * Passes the Handler straight to the manager; this class keeps no reference of its own to it.
     */
    public void setResultHandler(Handler handler) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        bioServerManager.setResultHandler(handler);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
    }

    /**
     * Logs each registration argument, operateType included, then forwards all five in the same
     * order to the manager's regist.
     */
    public void register(String aaid, String userId,
                         String userName, String authRequestData, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        bioServerManager.regist(aaid, userId, userName, authRequestData, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
    }

    /**
     * Passes the six authentication arguments, including authUpdateData, which registration does
     * not take, unchanged to the manager.
     */
    public void authenticate(String aaid, String userId,
                             String userName, String authRequestData,
                             String authUpdateData, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authUpdateData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        bioServerManager.authenticate(aaid, userId, userName, authRequestData, authUpdateData, operateType);
    }

    public void deregister(String aaid, String authRequestData,
                           String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        // The manager takes an array of request data, so the single authRequestData is wrapped in
        // a one-element array; a null value gives an array holding null, not a null array.
        bioServerManager.deregist(aaid, new String[]{authRequestData}, transactionId, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
    }

    /**
     * Carries all eight change arguments, the widest set in this class, through to the manager in
     * the same order.
     */
    public void change(String aaid, String userId, String userName,
                       String subject, String authRequestData,
                       String authUpdateData, String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + subject);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authUpdateData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        bioServerManager.change(aaid, userId, userName, subject, authRequestData, authUpdateData, transactionId, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
    }

    public void changeVerify(String aaid, String userId,
                             String userName, String subject,
                             String authRequestData,
                             String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + subject);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        // Every argument but one comes from the caller; the position between transactionId and
        // operateType always gets an empty string literal.
        bioServerManager.changeVerify(aaid, userId, userName, subject, authRequestData, transactionId, "", operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
    }

    /**
     * Logs and forwards the five lock status arguments; no update or transaction data is involved.
     */
    public void checkLockStatus(String aaid, String userId,
                                String userName, String subject, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""),
                PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + subject);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        bioServerManager.checkLockStatus(aaid, userId, userName, subject, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""),
                PatternLockDbManager.decodeString(""));
    }

    /**
     * Takes only the transaction id and operateType, with no user fields, and forwards both.
     */
    public void changeConfirm(String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString("") + operateType);
        bioServerManager.changeConfirm(transactionId, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.decodeString(""));
    }
    /**
     * Declared after the methods that read it, which Java allows for fields used inside method
     * bodies.
     */
    private static final String TAG = "PatternProcessor";
    // XOR-decodes from the last character backwards, alternating keys 0xd and 0xf
    public static String unscramble(final String scrambled) {
		// The key at each index depends only on the string length: the last character always gets
		// 0xd and keys alternate leftward. For length 3, indices 2, 1, 0 use 0xd, 0xf, 0xd; for
		// length 2, indices 1, 0 use 0xd, 0xf. For example, 'a' (0x61) becomes 0x6C 'l' under 0xd
		// and 0x6E 'n' under 0xf. Because XOR undoes itself with the same key, running the output
		// through again gives back the input.
		char[] unscrambled = new char[scrambled.length()];
	// An empty string sets i to -1, skips the loop and returns an empty string; a null argument
	// already fails on length() in the line above.
	int i = scrambled.length() - 1;
    while (i >= 0) {
		unscrambled[i] = (char) (scrambled.charAt(i--) ^ 0xd);
		// Ends the loop for an odd-length string after index 0, since the next step would read
		// index -1 and throw StringIndexOutOfBoundsException.
		if (i < 0) break;
		unscrambled[i] = (char) (scrambled.charAt  (i--) ^  0xf);
	}
    return new String(unscrambled);
	}
private final String emptyValue = "";
}
