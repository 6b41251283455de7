/*
 * Holds one side of a Diffie-Hellman exchange and the AES key, AES IV and MAC key derived from it.
 * createDhPublicKey, or encodeEmpty, fetches the local 128-byte public value from native code.
 * computeSharedKey, or lengthOf, fills dhValue with the shared secret and then derives aesKey,
 * aesIv and macKey, so it must run before encrypt or decrypt use those keys. encrypt adds one to
 * sixteen pad bytes, each holding the pad count, before AES, and decrypt removes as many bytes as
 * the last decrypted byte says.
 */
package com.dalleria.mvaccine.crypto;

public final class CryptoSession {
   public byte[] dhValue = new byte[128];
   public byte[] aesKey = new byte[16];
   public byte[] aesIv = new byte[16];
   public byte[] macKey = new byte[20];

   public byte[] decrypt(byte[] cipherText) {
      byte[] result = null;

      try {
         AesCipher cipher = new AesCipher();
         byte[] padded = cipher.decrypt(cipherText, this.aesIv, this.aesKey);
         // The last decrypted byte is the pad count written by encrypt: a 20-byte plaintext is
         // padded to 32 bytes ending in 12, so 32 - 12 = 20 bytes are kept.
         byte padLength = padded[padded.length - 1];
         if (padLength > 16) {
            LogUtil.log(CipherMessages.unscramble(""));
         }

         result = new byte[padded.length - padLength];
         System.arraycopy(padded, 0, result, 0, padded.length - padLength);
      } catch (Exception e) {
         // Any exception is logged and decrypt returns null.
         LogUtil.log(e.toString());
      }

      return result;
   }

   public byte[] encrypt(byte[] plainText) {
      // Always pads by 1 to 16 bytes: 5 bytes get eleven 11s, and 16 bytes get a whole extra block
      // of sixteen 16s.
      int padLength = 16 - plainText.length % 16;
      byte[] padded = new byte[plainText.length + padLength];
      System.arraycopy(plainText, 0, padded, 0, plainText.length);
      int index = 0;

      while(true) {
         // Writes padLength into each of the trailing padLength bytes, then falls through to a
         // single cipher call.
         if (index < padLength) {
            padded[plainText.length + index] = (byte)padLength;
            ++index;
            continue;
         }

         try {
            AesCipher cipher = new AesCipher();
            byte[] encrypted = cipher.encrypt(padded, this.aesIv, this.aesKey);
            return encrypted;
         } catch (Exception e) {
            // Cipher failures are logged and encrypt returns null.
            LogUtil.log(e.toString());
            return null;
         }
      }
   }

   public byte[] createDhPublicKey() {
      byte[] publicKey = new byte[128];
      // The native call writes the public value into the 128-byte buffer in place.
      KSNative.nativeGetDHPubKey(publicKey);
      return publicKey;
   }

   // The names the relay session (RelaySession) calls these by.
   public byte[] encode(byte[] plainText) {
      return this.encrypt(plainText);
   }

   public byte[] decode(byte[] cipherText) {
      return this.decrypt(cipherText);
   }

   public byte[] encodeEmpty() {
      return this.createDhPublicKey();
   }

   public int lengthOf(byte[] peerPublicKey) {
      // Runs the full key agreement, so besides returning 128, the length of dhValue, it
      // overwrites dhValue and all three derived keys.
      return this.computeSharedKey(peerPublicKey).length;
   }

   // HMAC-SHA1 of the data.
   public byte[] mac(byte[] key, byte[] data) {
      try {
         javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
         mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA1"));
         return mac.doFinal(data);
      } catch (java.security.GeneralSecurityException e) {
         // Checked algorithm and key errors are rethrown unchecked.
         throw new IllegalStateException(e);
      }
   }

   /**
    * Chains three hashes of the shared secret and copies 20 bytes from each into 60 bytes. Bytes
    * 0-15 become the AES key, 16-31 the IV and 32-51 the MAC key, so the IV straddles the first
    * two hashes and bytes 52-59 are not used.
    */
   private void splitKeys() {
      Digest digest = new Digest();
      byte[] first = digest.hash(this.dhValue);
      byte[] second = digest.hash(first);
      byte[] third = digest.hash(second);
      byte[] material = new byte[60];
      System.arraycopy(first, 0, material, 0, 20);
      System.arraycopy(second, 0, material, 20, 20);
      System.arraycopy(third, 0, material, 40, 20);
      System.arraycopy(material, 0, this.aesKey, 0, 16);
      System.arraycopy(material, 16, this.aesIv, 0, 16);
      System.arraycopy(material, 32, this.macKey, 0, 20);
   }

   public byte[] computeSharedKey(byte[] peerPublicKey) {
      // The native call writes the secret into dhValue in place, and splitKeys must follow because
      // it reads that secret.
      KSNative.nativeGetDHK(this.dhValue, peerPublicKey);
      this.splitKeys();
      return this.dhValue;
   }

   // Decodes a string by XOR-ing its characters, from the end, alternately with 0x42 and 0x6a.
   public static String unscramble(Object encoded) {
      // A non-String argument throws ClassCastException; an empty string returns an empty string.
      String text = (String) encoded;
      int length = text.length();
      char[] chars = new char[length];
      int index = length - 1;

      // For length 3, positions 2 and 0 take 0x42 and position 1 takes 0x6a; for an odd length the
      // loop breaks after position 0.
      while(index >= 0) {
         char current = text.charAt(index);
         int next = index - 1;
         chars[index] = (char)(current ^ 0x42);
         if (next < 0) {
            break;
         }

         index = next - 1;
         chars[next] = (char)(text.charAt(next) ^ 0x6a);
      }

      return new String(chars);
   }

    // Another name of unscramble, used by the callers.
    public static String decode(Object o) {
        return unscramble(o);
    }

    // Another name of unscramble, used by the callers.
    public static String decodeString(Object o) {
        return unscramble(o);
    }
}
