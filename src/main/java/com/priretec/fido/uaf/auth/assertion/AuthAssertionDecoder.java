/*
 * Decodes a tag-length-value signed assertion byte array into an AuthAssertion, checking where
 * each tag sits, that no tracked tag repeats, and that required tags are present. decode checks
 * the outer tag 15874 and walks its value with repeated parseElement calls. parseElement
 * dispatches each tag to a handler, and container handlers call parseElement again with their own
 * tag as the parent. The tagTable field is reset by initTagTable at the start of every decode and
 * records which tags have been parsed, so handlers can reject repeats and verifyRequiredTags can
 * check presence at the end. Because that table lives on the instance, concurrent decodes on one
 * decoder would share it.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.Hashtable;

public class AuthAssertionDecoder
{
  /**
   * Maps each tracked tag to whether it has been parsed in the current decode; handlers read it
   * before parsing and set it to true afterwards. Every lookup assumes initTagTable inserted that
   * key, since unboxing a missing entry would throw NullPointerException.
   */
  private Hashtable<Short, Boolean> tagTable;

  // Parses one TLV element and returns its total length including the 4-byte tag/length header.
  private int parseElement(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag) throws AuthException
  {
    // Throws unless the 4-byte header and the declared value both fit in the array. The returned
    // length is discarded because each handler reads the length again itself.
    checkedLength(signedAssertion, posOffset);
    short tag = TLVHelper.readTag(signedAssertion, posOffset);
    int length;

    // Composite tags go to container handlers or are skipped; all other tags go to the leaf switch
    // below.
    if (Tags.isCompositeTag(tag)) {
      switch (tag) {
      case 15876:
        length = parseContainer(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 4516:
        length = parseList(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 15890:
        length = parseGroup(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 15889:
        // Tag 15889 is rejected wherever it appears.
        throw new AuthException(VerificationMethodDescriptor.decodeString(""));
      default:
        // An unrecognised composite tag is skipped whole, header plus value, unless
        // Tags.isCriticalTag flags it.
        length = skipUnknownTag(tag, TLVHelper.readLength(signedAssertion, posOffset + 2));
      }
    }
    else {
      switch (tag) {
      case 11796:
        length = parseSequence(assertion, signedAssertion, posOffset, parent_tag);
        break;
      default:
        length = skipUnknownTag(tag, TLVHelper.readLength(signedAssertion, posOffset + 2));
        break;
      case 421:
        length = parseExtension(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 420:
        // Tags 420 and 11795 are skipped without storing anything. They are not recorded in
        // tagTable, so they may repeat.
        length = TLVHelper.readLength(signedAssertion, posOffset + 2) + 4;
        break;
      case 11785:
        length = parseBytesB(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11786:
        length = parseBytesG(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11782:
        length = parseBytesK(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11787:
        length = parseNineByteValue(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11789:
        length = parseIntValue(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11790:
        length = parseFiveByteFields(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11791:
        length = parseBytesL(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11792:
        length = parseBytesI(assertion, signedAssertion, posOffset, parent_tag);
        break;
      case 11795:
        length = TLVHelper.readLength(signedAssertion, posOffset + 2) + 4;
      }

    }

    return length;
  }

  /**
   * Returns a filled AuthAssertion, or throws AuthException at the first structural or consistency
   * violation found.
   */
  public AuthAssertion decode(byte[] signedAssertion)
    throws AuthException
  {
    int fullLength = 0;

    AuthAssertion assertion = new AuthAssertion();

    // The outer header must fit before its tag and length can be read.
    checkedLength(signedAssertion, 0);

    if (TLVHelper.readTag(signedAssertion, 0) != 15874)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    // A fresh table per call keeps tags seen in an earlier decode from counting as repeats or as
    // present now.
    initTagTable();

    short valueLen = TLVHelper.readLength(signedAssertion, 2);
    int posOffset = 4;

    int count = 0;
    // Consumes children until their summed sizes reach the outer value length. Example: with
    // valueLen 20, children of 12 and 8 bytes give fullLength 12, then 20, and the loop stops.
    // Children of 12 and 10 bytes give 22, which the check below rejects as an overrun.
    do
    {
      count = parseElement(assertion, signedAssertion, posOffset, (short)15874);

      fullLength += count;
      posOffset += count;
    }
    while (fullLength < valueLen);

    if (fullLength != valueLen)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    try
    {
      // The required tags may have been found at any depth during the walk.
      verifyRequiredTags();
    }
    catch (AuthException ae)
    {
      throw ae;
    }

    // Mode 1 must not carry tag 11792's hash, and mode 2 must carry it. Other mode values pass
    // either way.
    if ((assertion.getAuthenticationMode() == 1) && (assertion.getTrContentHash() != null)) {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    if ((assertion.getAuthenticationMode() == 2) && (assertion.getTrContentHash() == null)) {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    return assertion;
  }

  /**
   * Accepts tag 11787 once, only directly inside container 15876, and only with a value of exactly
   * 9 bytes, which is stored with setAAID. The element therefore always consumes 13 bytes.
   */
  private int parseNineByteValue(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11787).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    if (valueLen != 9)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    assertion.setAAID(TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen));
    this.tagTable.put((short)11787, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Accepts tag 11790 once, only inside 15876, with exactly 5 value bytes. Bytes 0–1 are read as a
   * short for setAuthenticatorVersion, byte 2 as the mode for setAuthenticationMode, and bytes 3–4
   * as a short for setSignatureAlgAndEncoding.
   */
  private int parseFiveByteFields(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11790).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    if (valueLen != 5)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }
    int locOffset = posOffset + 4;
    assertion.setAuthenticatorVersion(Short.valueOf(TLVHelper.readShort(signedAssertion, locOffset)));
    assertion.setAuthenticationMode(Byte.valueOf(signedAssertion[(locOffset + 2)]));
    assertion.setSignatureAlgAndEncoding(Short.valueOf(TLVHelper.readShort(signedAssertion, locOffset + 3)));
    this.tagTable.put((short)11790, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Accepts tag 11791 once inside 15876 and copies a value of any length to setAuthnrNonce.
   */
  private int parseBytesL(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11791).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    short valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    assertion.setAuthnrNonce(TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen));
    this.tagTable.put((short)11791, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Accepts tag 11789 once inside 15876. The value must be exactly 4 bytes and is read with
   * readInt into setSignCounter.
   */
  private int parseIntValue(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11789).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    short valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    if (valueLen != 4)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    assertion.setSignCounter(Integer.valueOf(TLVHelper.readInt(signedAssertion, posOffset + 4)));
    this.tagTable.put((short)11789, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Accepts tag 11786 once inside 15876 and copies a value of any length to setFinalChallenge.
   */
  private int parseBytesG(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11786).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    short valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    assertion.setFinalChallenge(TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen));
    this.tagTable.put((short)11786, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Accepts tag 11785 once inside 15876 and copies a value of any length to setKeyId.
   */
  private int parseBytesB(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11785).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    short valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    assertion.setKeyId(TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen));
    this.tagTable.put((short)11785, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Unlike the other leaf handlers, tag 11782 must sit directly in the outer 15874 element, beside
   * container 15876 rather than inside it. Its value is stored with setSignature.
   */
  private int parseBytesK(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11782).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    if (parent_tag != 15874)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    short valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    assertion.setSignature(TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen));
    this.tagTable.put((short)11782, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Parses container 15876, which may appear only directly in 15874. Its children are parsed with
   * 15876 as their parent, which satisfies the parent checks of most leaf handlers.
   */
  private int parseContainer(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)15876).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    if (parent_tag != 15874)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);

    int fullLength = 0;
    int locOffset = posOffset + 4;
    int count = 0;
    do
    {
      count = parseElement(assertion, signedAssertion, locOffset, (short)15876);
      fullLength += count;
      locOffset += count;
    }
    while (fullLength < valueLen);

    // A last child that runs past the container's declared length ends the decode.
    if (fullLength != valueLen)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    this.tagTable.put((short)15876, Boolean.valueOf(true));

    // The stored signed data includes the container's own 4-byte header. Example: for a container
    // at offset 4 with valueLen 60, bytes 4 through 67 are copied, 64 in all.
    assertion.setSignedData(TLVHelper.subArray(signedAssertion, posOffset, 4 + valueLen));

    return 4 + valueLen;
  }

  /**
   * Accepts tag 11792 once inside 15876 and copies it to setTrContentHash. decode later checks it
   * against the authentication mode.
   */
  private int parseBytesI(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11792).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    if (parent_tag != 15876)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    short valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    assertion.setTrContentHash(TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen));
    this.tagTable.put((short)11792, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Container 15890 has no parent check of its own. Its children receive 15890 as parent, so only
   * handlers without a parent restriction, or skipped tags, succeed inside it.
   */
  private int parseGroup(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)15890).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    int fullLength = 0;

    int locOffset = posOffset + 4;
    int count = 0;
    do
    {
      count = parseElement(assertion, signedAssertion, locOffset, (short)15890);
      fullLength += count;
      locOffset += count;
    }
    while (fullLength < valueLen);

    if (fullLength != valueLen)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    this.tagTable.put((short)15890, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Container 11796 follows the same pattern: it is unique, accepted under any parent, and its
   * children must exactly fill its declared length.
   */
  private int parseSequence(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)11796).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    int fullLength = 0;

    int locOffset = posOffset + 4;
    int count = 0;
    do
    {
      count = parseElement(assertion, signedAssertion, locOffset, (short)11796);
      fullLength += count;
      locOffset += count;
    }
    while (fullLength < valueLen);

    if (fullLength != valueLen)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    this.tagTable.put((short)11796, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Container 4516 is the only parent that parseExtension accepts, so extension elements must be
   * nested here.
   */
  private int parseList(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (this.tagTable.get((short)4516).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    int fullLength = 0;

    int locOffset = posOffset + 4;
    int count = 0;
    do
    {
      count = parseElement(assertion, signedAssertion, locOffset, (short)4516);
      fullLength += count;
      locOffset += count;
    }
    while (fullLength < valueLen);

    if (fullLength != valueLen)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }

    this.tagTable.put((short)4516, Boolean.valueOf(true));

    return 4 + valueLen;
  }

  /**
   * Tag 421 may repeat inside 4516. Only the first value is stored with setBioId, and later ones
   * are consumed but ignored.
   */
  private int parseExtension(AuthAssertion assertion, byte[] signedAssertion, int posOffset, short parent_tag)
    throws AuthException
  {
    if (parent_tag != 4516)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }

    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);

    // The value is copied before the first-seen test, so a repeated extension still has its bytes
    // read even though they are discarded.
    byte[] ext = TLVHelper.subArray(signedAssertion, posOffset + 4, valueLen);
    if (!this.tagTable.get((short)421).booleanValue())
    {
      assertion.setBioId(ext);
      this.tagTable.put((short)421, Boolean.valueOf(true));
    }

    return 4 + valueLen;
  }

  // Returns the value length of the element at posOffset after checking that header and value lie within the buffer.
  private int checkedLength(byte[] signedAssertion, int posOffset) throws AuthException
  {
    // Comparing against signedAssertion.length - 4 avoids int overflow from posOffset + 4. For
    // example, with a 10-byte array, offset 6 is the largest that leaves room for a header.
    if (posOffset < 0 || posOffset > signedAssertion.length - 4)
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    int valueLen = TLVHelper.readLength(signedAssertion, posOffset + 2);
    // After the header, at most length − posOffset − 4 bytes remain; a longer or negative declared
    // length is rejected.
    if (valueLen < 0 || valueLen > signedAssertion.length - posOffset - 4)
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }
    return valueLen;
  }

  /**
   * Returns the full element size so the caller moves past it. A critical unknown tag fails
   * instead, with the tag number included in the message.
   */
  private int skipUnknownTag(short tag, short valueLen) throws AuthException
  {
    if (Tags.isCriticalTag(tag))
    {
      throw new AuthException(SendUAFResponse.decodeString("") + tag + VerificationMethodDescriptor.decodeString(""));
    }

    return 4 + valueLen;
  }

  /**
   * Every tracked tag starts at false. Tags 420, 11795 and 15889 are left out because no code
   * looks them up.
   */
  private void initTagTable()
  {
    this.tagTable = new Hashtable<>();

    this.tagTable.put((short)15876, Boolean.valueOf(false));
    this.tagTable.put((short)11787, Boolean.valueOf(false));
    this.tagTable.put((short)11790, Boolean.valueOf(false));
    this.tagTable.put((short)11791, Boolean.valueOf(false));
    this.tagTable.put((short)11786, Boolean.valueOf(false));
    this.tagTable.put((short)11785, Boolean.valueOf(false));
    this.tagTable.put((short)11792, Boolean.valueOf(false));
    this.tagTable.put((short)11789, Boolean.valueOf(false));
    this.tagTable.put((short)11782, Boolean.valueOf(false));
    this.tagTable.put((short)15890, Boolean.valueOf(false));
    this.tagTable.put((short)11796, Boolean.valueOf(false));
    this.tagTable.put((short)4516, Boolean.valueOf(false));
    this.tagTable.put((short)421, Boolean.valueOf(false));
  }

  /**
   * Eight tags are mandatory. Tags 11792, 15890, 11796, 4516 and 421 are optional. The checks run
   * in a fixed order, so the first missing tag decides which exception is thrown.
   */
  private void verifyRequiredTags()
    throws AuthException
  {
    if (!this.tagTable.get((short)15876).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    if (!this.tagTable.get((short)11787).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }
    if (!this.tagTable.get((short)11790).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    if (!this.tagTable.get((short)11791).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }
    if (!this.tagTable.get((short)11786).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    if (!this.tagTable.get((short)11785).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }
    if (!this.tagTable.get((short)11789).booleanValue())
    {
      throw new AuthException(SendUAFResponse.decodeString(""));
    }
    if (!this.tagTable.get((short)11782).booleanValue())
    {
      throw new AuthException(VerificationMethodDescriptor.decodeString(""));
    }
  }
}
