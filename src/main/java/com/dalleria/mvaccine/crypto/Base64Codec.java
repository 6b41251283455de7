/*
 * Converts between raw bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. encode reads three input bytes at a time into a 24-bit group and writes four
 * alphabet characters for it, and pads a trailing one- or two-byte remainder. decode and
 * decodeString run the same steps on a byte array and on a String. They size the output from the
 * trailing '=' characters, turn every full group but the last into three bytes through the static
 * reverse table, then decode the final group according to how many '=' end it. All methods are
 * static and share only the two read-only tables.
 */
package com.dalleria.mvaccine.crypto;

/**
 * <p>Base64 encoder and decoder.</p>
 */

public final class Base64Codec {

    // Base64 alphabet
    private static final byte[] ENCODING_ALPHABET =
            {(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F',
             (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
             (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R',
             (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
             (byte) 'Y', (byte) 'Z',
             (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
             (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l',
             (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
             (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
             (byte) 'y', (byte) 'z',
             (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
             (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'};

    // Decoding table
    private static final byte[] decodeTable = new byte[128];
    
    static {
        // The reverse table is indexed by character code, and entries not set here, '=' among
        // them, stay 0. A byte or char outside 0 to 127 throws ArrayIndexOutOfBoundsException.
        for (int i = (int)'A'; i <= (int)'Z'; i++)
                decodeTable[i] = (byte) (i - (int)'A');	// 0~25
        for (int i = (int)'a'; i <= (int)'z'; i++)
                decodeTable[i] = (byte) (i - (int)'a' + 26);	// 26~51
        for (int i = (int)'0'; i <= (int)'9'; i++)
                decodeTable[i] = (byte) (i - (int)'0' + 52);	// 52~61
        decodeTable[(int)'+'] = 62;
        decodeTable[(int)'/'] = 63;
    }

    /**
     * The input length is taken to be a multiple of four, with '=' only at the end; the size
     * formulas ignore any remainder, and an input shorter than two throws
     * ArrayIndexOutOfBoundsException. Two '=' mean the last group holds one byte, one '=' two
     * bytes and none three, so 8 characters ending in one '=' give (8/4 - 1) * 3 + 2 = 5 bytes.
     */
    public static byte[] decode(byte[] data) {
        byte[] bytes;

        // Determine byte length of binary data
        if (data[data.length-2] == '=')
                bytes = new byte[(data.length / 4 - 1) * 3 + 1];	// last 1 byte case
        else if (data[data.length-1] == '=')
                bytes = new byte[(data.length / 4 - 1) * 3 + 2];	// last 2 byte case
        else
                bytes = new byte[data.length / 4 * 3];				// last 3 byte case
            
        int idxInp = 0;
        int idxOut = 0;
        
        // Stopping before the last four characters leaves the final group, which may hold padding,
        // to the branches below. For a four-character input this loop does not run.
        while(idxInp < data.length - 4) {	// all but the last 4 characters
                byte b0 = decodeTable[data[idxInp]];
                byte b1 = decodeTable[data[idxInp + 1]];
                byte b2 = decodeTable[data[idxInp + 2]];
                byte b3 = decodeTable[data[idxInp + 3]];

                // Each character supplies six bits. The first byte takes all of b0 and the top two
                // bits of b1, the second takes the low four of b1 and the top four of b2, and the
                // third takes the low two of b2 and all of b3; the byte cast drops the high bits
                // already used.
                bytes[idxOut] = (byte) ((b0 << 2) | (b1 >> 4));
                bytes[idxOut + 1] = (byte) ((b1 << 4) | (b2 >> 2));
                bytes[idxOut + 2] = (byte) ((b2 << 6) | b3);
                
                idxInp += 4;
                idxOut += 3;
        }

        // Process last 4 bytes
         if (data[data.length-2] == '=') {							// When last 2 bytes are '='
                 byte b0 = decodeTable[data[data.length-4]];
                 byte b1 = decodeTable[data[data.length-3]];
                 bytes[bytes.length-1] = (byte) ((b0 << 2) | (b1 >> 4));
         } else if (data[data.length-1] == '=') {					// When last byte is '='
                 // For "TWE=" the values are 19, 22 and 4, which give (19 << 2) | (22 >> 4) = 77
                 // and the low byte of (22 << 4) | (4 >> 2) = 353, which is 97, so the output is
                 // "Ma".
                 byte b0 = decodeTable[data[data.length-4]];
                 byte b1 = decodeTable[data[data.length-3]];
                 byte b2 = decodeTable[data[data.length-2]];

                 bytes[bytes.length-2] = (byte) ((b0 << 2) | (b1 >> 4));
                 bytes[bytes.length-1] = (byte) ((b2 >> 2) | (b1 << 4));
         } else {													// Nomral case
                 byte b0 = decodeTable[data[data.length-4]];
                 byte b1 = decodeTable[data[data.length-3]];
                 byte b2 = decodeTable[data[data.length-2]];
                 byte b3 = decodeTable[data[data.length-1]];

                 bytes[bytes.length-3] = (byte) ((b0 << 2) | (b1 >> 4));
                 bytes[bytes.length-2] = (byte) ((b1 << 4) | (b2 >> 2));
                 bytes[bytes.length-1] = (byte) ((b2 << 6) | b3);
         }
        
        return bytes;
    }

    /**
     * The output holds four characters for each started three-byte group, so an empty input
     * returns an empty array and 4 input bytes give 8 characters.
     */
    public static byte[] encode(byte[] data) {
    	byte[] base64;
    	// get 6 bits data and represent it with A~ / 0~9
        int mod3 = data.length % 3;

        if (mod3 == 0)
            base64 = new byte[data.length * 4 / 3];
        else
            base64 = new byte[(data.length / 3 + 1) * 4];

        int nonPaddingLen = data.length - mod3;
        int idxInp = 0;
        int idxOut = 0;
        int _24bits;

        while (idxInp < nonPaddingLen) {
            // Java sign-extends a negative byte when it is shifted, so each byte is masked after
            // the shift; without the masks a byte such as 0xFF would also set the bits of the
            // other two positions.
            _24bits = (( data[idxInp++] << 16) & 0xff0000)
                      | ((data[idxInp++] << 8) & 0xff00)
                      | ( data[idxInp++] & 0xff);

            // The group is split from the top down into four 6-bit indexes, and each index selects
            // one alphabet character.
            base64[idxOut++] =  ENCODING_ALPHABET[(_24bits >>> 18) & 0x3f];
            base64[idxOut++] =  ENCODING_ALPHABET[(_24bits >>> 12) & 0x3f];
            base64[idxOut++] =  ENCODING_ALPHABET[(_24bits >>> 6) & 0x3f];
            base64[idxOut++] =  ENCODING_ALPHABET[_24bits & 0x3f];
        }

     // Determine padding and determine stop point.
        switch (mod3) {
            // One leftover byte fills only the top 8 of the 24 bits, so two characters carry it
            // and two '=' follow.
            case 1:
                _24bits = ((data[idxInp++] << 16) & 0xff0000);

                base64[idxOut++] =  ENCODING_ALPHABET[(_24bits >>> 18) & 0x3f];
                base64[idxOut++] =  ENCODING_ALPHABET[(_24bits >>> 12) & 0x3f];
                base64[idxOut++] = (byte) '=';
                base64[idxOut++] = (byte) '=';

                break;

            // For "Ma" the group is 0x4D6100, whose indexes 19, 22 and 4 give "TWE" before the
            // single '='.
            case 2:
                _24bits = ((data[idxInp++] << 16) & 0xff0000)
                          | ((data[idxInp++] << 8) & 0xff00);

                base64[idxOut++] = ENCODING_ALPHABET[(_24bits >>> 18) & 0x3f];
                base64[idxOut++] = ENCODING_ALPHABET[(_24bits >>> 12) & 0x3f];
                base64[idxOut++] = ENCODING_ALPHABET[(_24bits >>> 6) & 0x3f];
                base64[idxOut++] = (byte) '=';

                break;
        }

        return base64;
    }

    // Decodes a Base64 string into a byte array
    public static byte[] decodeString(String s) {
    	// Determine byte length of binary data
    	byte[] bytes;
        // Follows decode step for step but reads chars from the String, so the same length rules
        // and the same reverse table apply.
        if (s.charAt(s.length()-2) == '=')		// last 1 byte case
        	bytes = new byte[(s.length() / 4 - 1) * 3 + 1];
        else if (s.charAt(s.length()-1) == '=')	// last 2 byte case
        	bytes = new byte[(s.length() / 4 - 1) * 3 + 2];
        else									// nomral case
        	bytes = new byte[s.length() / 4 * 3];

        int idxInp = 0;
        int idxOut = 0;
        
        while(idxInp < s.length() - 4) {	// all but the last 4 characters
                byte b0 = decodeTable[s.charAt(idxInp)];
                byte b1 = decodeTable[s.charAt(idxInp + 1)];
                byte b2 = decodeTable[s.charAt(idxInp + 2)];
                byte b3 = decodeTable[s.charAt(idxInp + 3)];
                
                bytes[idxOut] = (byte) ((b0 << 2) | (b1 >> 4));
                bytes[idxOut + 1] = (byte) ((b1 << 4) | (b2 >> 2));
                bytes[idxOut + 2] = (byte) ((b2 << 6) | b3);

                idxInp += 4;
                idxOut += 3;
        }
        
         // The final group is located by counting back from the end of the string, and it fills
         // the last one, two or three output slots.
         if (s.charAt(s.length()-2) == '=') {							// When last 2 bytes are '='
                 byte b0 = decodeTable[s.charAt(s.length()-4)];
                 byte b1 = decodeTable[s.charAt(s.length()-3)];

                 bytes[bytes.length-1] = (byte) ((b0 << 2) | (b1 >> 4));
         } else if (s.charAt(s.length()-1) == '=') {					// When last byte is '='
                 byte b0 = decodeTable[s.charAt(s.length()-4)];
                 byte b1 = decodeTable[s.charAt(s.length()-3)];
                 byte b2 = decodeTable[s.charAt(s.length()-2)];

                 bytes[bytes.length-2] = (byte) ((b0 << 2) | (b1 >> 4));
                 bytes[bytes.length-1] = (byte) ((b2 >> 2) | (b1 << 4));
         } else {														// Nomral case
                 byte b0 = decodeTable[s.charAt(s.length()-4)];
                 byte b1 = decodeTable[s.charAt(s.length()-3)];
                 byte b2 = decodeTable[s.charAt(s.length()-2)];
                 byte b3 = decodeTable[s.charAt(s.length()-1)];

                 bytes[bytes.length-3] = (byte) ((b0 << 2) | (b1 >> 4));
                 bytes[bytes.length-2] = (byte) ((b1 << 4) | (b2 >> 2));
                 bytes[bytes.length-1] = (byte) ((b2 << 6) | b3);
         }
       
         return bytes;
    }

}
