package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Handler;

import com.priretec.lockmodule.PatternStrings;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.bioserver.BioServerManager;

public class PatternProcessor {
    private BioServerManager bioServerManager;

    public PatternProcessor(Context context) {
        OnePassLogger.d(TAG, "PatternProcessor", PatternStrings.decode(""));
        bioServerManager = new BioServerManager(context);
        OnePassLogger.d(TAG, "PatternProcessor", PatternLockDbManager.unscramble(""));
    }

    public void setResultHandler(Handler handler) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        bioServerManager.setResultHandler(handler);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
    }

    public void register(String aaid, String userId,
                         String userName, String authRequestData, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.regist(aaid, userId, userName, authRequestData, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
    }

    public void authenticate(String aaid, String userId,
                             String userName, String authRequestData,
                             String authUpdateData, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authUpdateData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.authenticate(aaid, userId, userName, authRequestData, authUpdateData, operateType);
    }

    public void deregister(String aaid, String authRequestData,
                           String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.deregist(aaid, new String[]{authRequestData}, transactionId, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
    }

    public void change(String aaid, String userId, String userName,
                       String subject, String authRequestData,
                       String authUpdateData, String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + subject);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authUpdateData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.change(aaid, userId, userName, subject, authRequestData, authUpdateData, transactionId, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
    }

    public void changeVerify(String aaid, String userId,
                             String userName, String subject,
                             String authRequestData,
                             String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + subject);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + authRequestData);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.changeVerify(aaid, userId, userName, subject, authRequestData, transactionId, "", operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
    }

    public void checkLockStatus(String aaid, String userId,
                                String userName, String subject, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""),
                PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + aaid);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + userName);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + subject);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.checkLockStatus(aaid, userId, userName, subject, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""),
                PatternLockDbManager.unscramble(""));
    }

    public void changeConfirm(String transactionId, int operateType) {
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + transactionId);
        OnePassLogger.i(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble("") + operateType);
        bioServerManager.changeConfirm(transactionId, operateType);
        OnePassLogger.d(TAG, PatternStrings.decode(""), PatternLockDbManager.unscramble(""));
    }
    private static final String TAG = "PatternProcessor";
    // XOR-decodes from the last character backwards, alternating keys 0xd and 0xf
    public static String unscramble(final String scrambled) {
		char[] unscrambled = new char[scrambled.length()];
	int i = scrambled.length() - 1;
    while (i >= 0) {
		unscrambled[i] = (char) (scrambled.charAt(i--) ^ 0xd);
		if (i < 0) break;
		unscrambled[i] = (char) (scrambled.charAt  (i--) ^  0xf);
	}
    return new String(unscrambled);
	}
private final String emptyValue = "";
}
