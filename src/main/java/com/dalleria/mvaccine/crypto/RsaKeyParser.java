/*
 * Reads a DER sequence of integers into arrays of int words. The outer sequence's header plus
 * content must span the whole input, and its first integer is skipped. The next eight integers are
 * stored in order as modulus, publicExponent, privateExponent, prime1, prime2, exponent1,
 * exponent2 and coefficient. readWords decodes one integer and leaves its word count and encoded
 * size in wordCount and elementLength. parse reads those two fields right after each call to set
 * the length field and move the cursor.
 */
package com.dalleria.mvaccine.crypto;

public final class RsaKeyParser {
   /**
    * Word count of the integer last decoded by readWords; parse copies it into the matching length
    * field immediately.
    */
   int wordCount;
   public int publicExponentLength;
   public int privateExponentLength;
   public int coefficientLength;
   public int prime2Length;
   public int[] publicExponent;
   public int[] privateExponent;
   public int[] prime1;
   public int[] prime2;
   public int exponent2Length;
   public int[] exponent1;
   public int[] exponent2;
   public int modulusLength;
   public int[] coefficient;
   public int[] modulus;
   public int exponent1Length;
   /**
    * Full encoded size of the integer last decoded by readWords; parse adds it to the cursor.
    */
   int elementLength;
   /**
    * Limit of 64 words of 4 bytes each, 2048 bits, per integer; readWords throws above it.
    */
   public static final int MAX_WORDS = 64;
   public int prime1Length;

   public void parse(byte[] data) throws CryptoException {
      BerCodec codec = new BerCodec();
      if (data == null) {
         throw new CryptoException(CipherMessages.unscramble((Object) ""));
      } else {
         TlvElement header = codec.decodeSequence(data, 0);
         // pos starts just after the outer sequence header, and header.length plus contentLength
         // must equal the input size.
         int pos = header.length + 0;
         if (header.contentLength + pos != data.length) {
            throw new CryptoException(ErrorMessages.get(""));
         } else {
            // Skip the leading version integer.
            TlvElement version = codec.decodeInteger(data, pos);
            pos += version.length;
            // Each read advances pos by elementLength, so the order of these eight reads decides
            // which integer lands in which field.
            this.modulus = this.readWords(data, pos);
            this.modulusLength = this.wordCount;
            pos += this.elementLength;
            this.publicExponent = this.readWords(data, pos);
            this.publicExponentLength = this.wordCount;
            pos += this.elementLength;
            this.privateExponent = this.readWords(data, pos);
            this.privateExponentLength = this.wordCount;
            pos += this.elementLength;
            this.prime1 = this.readWords(data, pos);
            this.prime1Length = this.wordCount;
            pos += this.elementLength;
            this.prime2 = this.readWords(data, pos);
            this.prime2Length = this.wordCount;
            pos += this.elementLength;
            this.exponent1 = this.readWords(data, pos);
            this.exponent1Length = this.wordCount;
            pos += this.elementLength;
            this.exponent2 = this.readWords(data, pos);
            this.exponent2Length = this.wordCount;
            pos += this.elementLength;
            this.coefficient = this.readWords(data, pos);
            this.coefficientLength = this.wordCount;
            pos += this.elementLength;
         }
      }
   }

   public RsaKeyParser() {
      // Preallocates the arrays, but parse replaces each one with the array returned by readWords.
      this.modulus = new int[MAX_WORDS + 1];
      this.publicExponent = new int[33];
      this.privateExponent = new int[MAX_WORDS + 1];
      this.prime1 = new int[33];
      this.prime2 = new int[33];
      this.exponent1 = new int[33];
      this.exponent2 = new int[33];
      this.coefficient = new int[33];
   }

   public int[] readWords(byte[] data, int offset) throws CryptoException {
      BerCodec codec = new BerCodec();
      TlvElement element = codec.decodeInteger(data, offset);
      int end = element.length + offset;

      int start;
      // Skips leading zero bytes, such as the sign byte DER puts before a value whose top bit is
      // set, so they are not counted as words.
      for(start = 0; element.value[start] == 0; ++start) {
      }

      // Rounds the remaining bytes up to whole words: 257 content bytes with one leading zero give
      // (257 - 1 + 3) / 4 = 64, the largest count accepted.
      this.wordCount = (element.contentLength - start + 3) / 4;
      if (this.wordCount > MAX_WORDS) {
         throw new CryptoException(new StringBuilder().insert(0, CipherMessages.unscramble((Object) "")).append(this.wordCount).toString());
      } else {
         this.elementLength = end - offset;
         // Converts only from the first non-zero byte onward.
         return KeyCipher.toWordsOffset(element.value, start);
      }
   }

   public RsaKeyParser(byte[] data) throws CryptoException {
      // Same preallocation as the no-argument constructor, then parses at once; a CryptoException
      // from parse propagates out of the constructor.
      this.modulus = new int[MAX_WORDS + 1];
      this.publicExponent = new int[33];
      this.privateExponent = new int[MAX_WORDS + 1];
      this.prime1 = new int[33];
      this.prime2 = new int[33];
      this.exponent1 = new int[33];
      this.exponent2 = new int[33];
      this.coefficient = new int[33];
      this.parse(data);
   }
}
