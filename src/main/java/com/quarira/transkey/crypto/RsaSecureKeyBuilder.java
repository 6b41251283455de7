/*
 * Builds RSA-wrapped key strings. buildSecureKey encrypts the key bytes, Base64-formats them, pads
 * them with random characters to 256, and adds 4-place length fields and the plain data.
 * wrapSecureKey appends a second, separately encrypted block. Both encrypt through rsaEncrypt, and
 * both return null on any exception.
 */
package com.quarira.transkey.crypto;

import android.util.Base64;

import com.quarira.transkey.DeviceChecker;
import com.quarira.transkey.sha.Base64TextLookup;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaSecureKeyBuilder
{
  private static String keyAlgorithm = "TransKeyRSA";

  public static String buildSecureKey(String base64PublicKey, String plainData, byte[] keyBytes)
  {
    try
    {
      byte[] ciphertext = rsaEncrypt(base64PublicKey, keyBytes);
      // Flag 0 is Android's Base64.DEFAULT, which wraps lines; the text goes into a decoded format
      // string, then a decoded substring is stripped.
      String encoded = String.format(Base64TextLookup.decodeString(""), new Object[] { Base64.encodeToString(ciphertext, 0) }).replace(DeviceChecker.decodeString(""), "");
      // Pads the encoded part to 256 characters, e.g. 172 encoded get 84 random; at 256 or more
      // the pad is empty.
      String randomPad = randomAsciiString(256 - encoded.length());
      String lenHex16 = String.valueOf(encoded.length());
      String lenValue = String.valueOf(plainData.length());
      int len16Size = lenHex16.length();
      int lenSzSize = lenValue.length();
      // Left-pads each length to 4 places, e.g. length 172 takes one prepend and length 5 takes
      // three; 4 or more digits take none.
      for (int i = 0; i < 4 - len16Size; i++)
        lenHex16 = Base64TextLookup.decodeString("") + lenHex16;
      for (int i = 0; i < 4 - lenSzSize; i++)
        lenValue = DeviceChecker.decodeString("") + lenValue;
      String result = lenHex16 + encoded + randomPad + lenValue + plainData;
      return result.replace(Base64TextLookup.decodeString(""), "");
    }
    catch (NoSuchAlgorithmException e)
    {
      // Any failure, a null argument included, is printed and becomes null, so callers must check
      // for null.
      e.printStackTrace();
      return null;
    }
    catch (InvalidKeySpecException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (InvalidKeyException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String wrapSecureKey(String base64PublicKey, String plainData, byte[] srcData, byte[] keyBytes)
  {
    try
    {
      String header = buildSecureKey(base64PublicKey, plainData, srcData);
      // Returns before the second RSA operation when the header failed.
      if (header == null)
        return null;
      byte[] ciphertext = rsaEncrypt(base64PublicKey, keyBytes);
      String result = appendBase64Block(header, ciphertext);
      return result.replace(DeviceChecker.decodeString(""), "");
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (InvalidKeySpecException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (InvalidKeyException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  private static byte[] rsaEncrypt(String base64PublicKey, byte[] plaintext)
    throws Exception
  {
    KeyFactory keyFactory = KeyFactory.getInstance(DeviceChecker.decodeString(""));
    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(base64PublicKey, 0));
    PublicKey publicKey = keyFactory.generatePublic(keySpec);
    Cipher cipher = Cipher.getInstance(Base64TextLookup.decodeString(""));
    // Mode 1 is Cipher.ENCRYPT_MODE; KeyFactory and Cipher are new on each call, so no state is
    // shared.
    cipher.init(1, publicKey);
    return cipher.doFinal(plaintext);
  }

  private static String randomAsciiString(int len)
  {
    SecureRandomSource rnd = SecureRandomSource.getInstance();
    StringBuffer buf = new StringBuffer();
    // Each character is a lowercase letter (97 is 'a') or one decimal digit with equal odds;
    // length zero or less gives an empty string.
    for (int i = 0; i < len; i++)
      if (rnd.nextBoolean())
        buf.append((char)(97 + rnd.nextInt(26)));
      else
        buf.append(rnd.nextInt(10));
    return buf.toString();
  }

  private static String appendBase64Block(String prefix, byte[] data)
  {
    String blockId = String.format(Base64TextLookup.decodeString(""), new Object[] { Base64.encodeToString(data, 0) });
    return prefix + blockId;
  }
}
