/*
 * License features as bit flags, each paired with the name matched against the license option
 * list.
 */
package com.quarira.transkey.util;

public enum LicenseFeature {
	PATTERN(0x00000001, "PATTERN");
	
	final int bit;
	private final String name;
	
	LicenseFeature(int bit, String name) {
		this.bit = bit; 
		this.name = name;
	}

	public int getBit() {
		return bit;
	}

	public String getName() {
		return name;
	}
}
