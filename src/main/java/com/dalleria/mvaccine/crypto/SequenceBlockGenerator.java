/*
 * Produces byte streams by hashing a running 16-bit counter with key, taking 20 bytes per hash.
 * generate calls nextBlock once per block, which advances count, so consecutive calls continue the
 * sequence instead of restarting it. While the static zeroFill flag is set, generate returns ASCII
 * '0' bytes without hashing. randomBytes works separately and draws its bytes from SecureRandom.
 */
package com.dalleria.mvaccine.crypto;

public final class SequenceBlockGenerator {
   public short count;
   public byte[] block;
   public byte[] key;
   public int blockSize;
   /**
    * Static, so setting it affects every instance.
    */
   public static boolean zeroFill = false;

   public byte[] generate(int length) {
      int offset;
      if (zeroFill) {
         byte[] zeros = new byte[length];

         for(offset = 0; offset < length; ++offset) {
            zeros[offset] = 48;
         }

         return zeros;
      } else {
         byte[] result = new byte[length];

         // Copies whole blocks while more than one block is left, then the tail: length 45 takes
         // 20 + 20 + 5 bytes from three hashes, and length 40 takes its second full block through
         // the tail branch.
         for(offset = 0; length > this.blockSize; length -= this.blockSize) {
            this.nextBlock();
            System.arraycopy(this.block, 0, result, offset, this.blockSize);
            offset += this.blockSize;
         }

         // A length of 0 returns an empty array without hashing or advancing count.
         if (length > 0) {
            this.nextBlock();
            System.arraycopy(this.block, 0, result, offset, length);
         }

         return result;
      }
   }

   // Fresh random bytes (keys, IVs and nonces).
   public byte[] randomBytes(int length) {
      byte[] bytes = new byte[length];
      new java.security.SecureRandom().nextBytes(bytes);
      return bytes;
   }

   // Hashes the counter as four hex digits, six fixed bytes and the key into block, then moves the counter on.
   void nextBlock() {
      byte[] input = new byte[10];
      // Writes the counter as four uppercase hex digits, since adding '7' (55) turns 10-15 into
      // 'A'-'F': count 0x1A3F becomes "1A3F".
      input[0] = (byte)(this.count >> 12 & 15);
      input[1] = (byte)(this.count >> 8 & 15);
      input[2] = (byte)(this.count >> 4 & 15);
      input[3] = (byte)(this.count & 15);
      input[0] = (byte)(input[0] + (input[0] < 10 ? '0' : '7'));
      input[1] = (byte)(input[1] + (input[1] < 10 ? '0' : '7'));
      input[2] = (byte)(input[2] + (input[2] < 10 ? '0' : '7'));
      input[3] = (byte)(input[3] + (input[3] < 10 ? '0' : '7'));
      input[4] = 14;
      input[5] = 2;
      input[6] = 5;
      input[7] = 10;
      input[8] = 12;
      input[9] = 13;
      Digest digest = new Digest();
      digest.update(input, 0, input.length);
      digest.update(this.key, 0, this.key.length);
      // Overwrites block, so generate must copy it out before the next call.
      digest.doFinal(this.block, 0);
      // The short wraps: 32767 is followed by -32768, which is written as "8000".
      ++this.count;
   }

   public SequenceBlockGenerator(short count) {
      this.blockSize = 20;
      // key starts empty, so until a caller assigns one, blocks hash only the counter and the six
      // fixed bytes.
      this.key = new byte[0];
      this.block = new byte[this.blockSize];
      this.count = count;
   }

   public SequenceBlockGenerator() {
      this.blockSize = 20;
      this.key = new byte[0];
      this.block = new byte[this.blockSize];
      this.count = 0;
   }
}
