/*
 * Produces byte strings of any length by hashing blocks in turn with SHA-1. Each block hashes the
 * current counter written as four hex characters, six fixed bytes and the salt. The 20-byte
 * results are concatenated and the last one is truncated. Each block advances the counter, so
 * later calls on the same object continue the sequence.
 */
package com.dalleria.wellavik.onepass.sdk.common;

public class Sha1CounterGenerator {
	/**
	 * block is sized from this value when the object is created, so it must match the 20 bytes
	 * that Sha1Digest.doFinal writes.
	 */
	public int digestLength = 20;
	public byte[] salt = {};
	public short counter = 0;
	public byte[] block = new byte[digestLength];
	/**
	 * Static, so it affects every instance at once, and generateBytes checks it before any
	 * hashing.
	 */
	public static boolean fixedMode = false;
	
	public Sha1CounterGenerator() {
		;
	}
	
	/**
	 * Starting from a given counter begins the sequence at that block.
	 */
	public Sha1CounterGenerator(short counter) {
		this.counter = counter;
	}
	public byte[] generateBytes(int length) {
		if (this.fixedMode) {
			byte[] internalBytes = new byte[length];
			for (int i=0; i<length; i++) {
				internalBytes[i]='0';
			}
			return internalBytes;
		}		

		byte[] internalBytes = new byte[length];
		int offset = 0;
		int lastIndex = length;
		// For length 32, one full block is copied here and 12 bytes of a second block below. For
		// length 20, this loop is skipped and one whole block is copied below. Length 0 returns an
		// empty array and leaves the counter unchanged.
		while (lastIndex - offset > digestLength) {
			nextBlock();
			System.arraycopy(block, 0, internalBytes, offset, digestLength);
			offset += digestLength;
		}

		if (lastIndex - offset > 0) {
			nextBlock();
			System.arraycopy(block, 0, internalBytes, offset, lastIndex - offset);
		}
		
		return internalBytes;
	}
	
	void nextBlock() {
		byte[] temp = new byte[10];
		// The low 16 bits of the counter become four uppercase hex characters, most significant
		// first; counter 26 (0x001A) gives '0','0','1','A'. The masks keep this correct after the
		// short wraps negative.
		temp[0]=(byte)((counter>>12)&0xF);
		temp[1]=(byte)((counter>>8)&0xF);
		temp[2]=(byte)((counter>>4)&0xF);
		temp[3]=(byte)((counter)&0xF);
		temp[0]+=(temp[0]<10)?0x30:0x41-10;
		temp[1]+=(temp[1]<10)?0x30:0x41-10;
		temp[2]+=(temp[2]<10)?0x30:0x41-10;
		temp[3]+=(temp[3]<10)?0x30:0x41-10;
		
		temp[4]=0xE;
		temp[5]=0x2;
		temp[6]=0x5;
		temp[7]=0xA;
		temp[8]=0xC;
		temp[9]=0xD;

		Sha1Digest digest = new Sha1Digest();
		digest.update(temp, 0, temp.length);
		digest.update(salt, 0, salt.length);
		digest.doFinal(block, 0);
		counter++;
	}
}
