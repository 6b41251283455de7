/*
 * Holds the single SecureRandomSource, created when getInstance first loads this class.
 */
package com.quarira.transkey.util;

class RandomHolder {

	public static final SecureRandomSource INSTANCE = new SecureRandomSource();

	private RandomHolder() {}
}
