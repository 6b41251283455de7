/*
 * Wraps one SecureRandom created for a decoded algorithm name. getInstance returns the single
 * instance held by RandomHolder, which is built on first use.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.zhanghai.F;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomSource {
	/**
	 * This static field is assigned only by the constructor. If the algorithm lookup throws
	 * NoSuchAlgorithmException, random stays null and each next method throws
	 * NullPointerException.
	 */
	private static SecureRandom random;
	private final String tag = this.getClass().getSimpleName();

	SecureRandomSource() {
		try {
			DebugLogger.debug(tag, F.G(""));
			random = SecureRandom.getInstance(PopupWindows.decode(""));
		} catch (NoSuchAlgorithmException exception) {
			DebugLogger.debug(tag, F.G("")+exception.getMessage());
		}
	}
	
	public static SecureRandomSource getInstance () {
		return RandomHolder.INSTANCE;
	}
	
	public int nextInt(int maxBound) {
		return random.nextInt(maxBound);
	}	

	public void nextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}

	public boolean nextBoolean() {
		return random.nextBoolean();
	}
}
