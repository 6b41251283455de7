/*
 * Reads an RSA public key, a BER SEQUENCE of two INTEGERs (modulus, then exponent), into arrays of
 * 32-bit words. parse calls readMagnitude twice and reads the wordCount and encodedLength that
 * each call leaves behind before making the next call, so that order must hold. The static
 * decodeString methods unmask message text.
 */
package com.dalleria.mvaccine.crypto;

public final class RsaPublicKeyParser {
	public static final int MAX_WORDS = 64;
	public int modulusLength;
	public int exponentLength;
	int wordCount;
	int encodedLength;
	public int[] modulus;
	public int[] exponent;

	public void parse(byte[] encoded) throws CryptoException {
		BerCodec codec = new BerCodec();
		if (encoded == null) {
			throw new CryptoException(
					CryptoSession
							.decodeString(""));
		} else {
			TlvElement sequence = codec.decodeSequence(encoded, 0);
			int offset = 0 + sequence.length;
			// Rejects input with bytes after the sequence, or input cut short inside it.
			if (sequence.contentLength + offset != encoded.length) {
				throw new CryptoException(
						ErrorMessages
								.decodeString(""));

			}
			
			modulus = this.readMagnitude(encoded, offset);
			modulusLength = wordCount;
            // The exponent's element starts where the modulus's ended, encodedLength bytes after
            // the modulus offset.
            exponent = this.readMagnitude(encoded, offset + encodedLength);
            exponentLength = wordCount;
		}
 } 

    public RsaPublicKeyParser(byte[] encoded)
        throws CryptoException
    {
        this.parse(encoded);
    }

    public RsaPublicKeyParser()
    {
        // These preset sizes are replaced by parse's results if parse is later called on this
        // instance.
        this.modulus = new int[65];
        this.exponent = new int[33];
    }

    public int[] readMagnitude(byte[] encoded, int offset)
        throws CryptoException
    {
        BerCodec codec = new BerCodec();
        TlvElement integer = codec.decodeInteger(encoded, offset);
        int end = offset + integer.length;
        // skip leading zero bytes of the integer value
        int leadingZeros = 0;
        for (; integer.value[leadingZeros] == 0; ++leadingZeros)
        {
            continue;
        }
        // Rounds the significant byte count up to whole 32-bit words: 257 content bytes with one
        // leading zero give (257-1+3)/4 = 64 words, the most allowed, while 257 significant bytes
        // give 65 and throw.
        wordCount = (integer.contentLength - leadingZeros + 3) / 4;
        if (wordCount > MAX_WORDS)
        {
            throw new CryptoException(CryptoSession
                .decodeString("") + wordCount);
        }
        else
        {
            this.encodedLength = end - offset;
            return KeyCipher.toWordsOffset(integer.value, leadingZeros);
        }
    }

    /**
     * Walks backwards from the last character, XORing it with 0x2a and the one before it with 0x45
     * in turn. In a 4-character text, positions 3 and 1 use 0x2a and positions 2 and 0 use 0x45.
     */
    public static String decodeString(Object encoded)
    {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // walks backwards, alternating the two XOR masks
        while (index >= 0)
        {
            char current = text.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x2a);
            if (previous < 0)
            {
                break;
            }
            index = previous - 1;
            chars[previous] = (char) (text.charAt(previous) ^ 0x45);
        }
        return new String(chars);
    }

    // Another name of decodeString, used by the callers.
    public static String decodeText(Object o)
    {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String decode(Object o)
    {
        return decodeString(o);
    }
}
