/*
 * Builds the byte encoding of an authentication assertion as nested tag-length-value records: an
 * outer assertion record holds a signed-data record and then a signature record. Callers fill the
 * fields through the setters and then call encode, or encodeSignedData for the inner record alone.
 * Both paths first compute a length, which runs validateFields and the mode checks, so a missing
 * field fails before any buffer is written. Each encoder ends by checking that its write cursor
 * landed exactly on the end of the buffer it sized. matchesAssertion compares two assertions field
 * by field.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * Holds the values needed to encode one assertion; bioId and signedData are stored but never
 * written by the encoders.
 */
public class AuthAssertion {
	//mandatory
	private	byte[]	AAID;
	/**
	 * Wrapper types are used so that validateFields can tell an unset value, which is null, from a
	 * zero.
	 */
	private	Short	authenticatorVersion;
	private	Byte	authenticationMode;
	private	Short	signatureAlgAndEncoding;
	private	byte[]	authnrNonce;
	private	byte[]	finalChallenge;
	private	byte[]	keyId;
	private	Integer	signCounter;
	private	byte[]	signature;
	
	//optional
	private byte[]  bioId;  
	
	/**
	 * Set only through the package-private setter and shown by toString; the encoders rebuild the
	 * signed data from the other fields rather than reading this one.
	 */
	private	byte[]	signedData; //not part of tlv
	/**
	 * May be null; the encoder then writes an empty record for it, and its presence must agree
	 * with authenticationMode.
	 */
	private	byte[]	trContentHash;

	/**
	 * Adds the 4-byte outer tag and length header to the body; for example, a body of 190 gives
	 * 194.
	 */
	public short getEncodedLength() throws AuthException{
		return (short) (getBodyLength() + 4);
	}
	/**
	 * @return the size of the signed data TLV plus the signature TLV
	 * @throws AuthException 
	 */
	private short getBodyLength() throws AuthException{
		// The sum is held in a short, matching the 2-byte length written into the header.
		short length = 0; 
		
		//signed data
		length += getSignedDataLength() + 4;
		
		//signature
		if(signature == null) 
			throw new AuthException(StatusCode.decode(""));
		// Signature record is 2 tag bytes, 2 length bytes and the signature itself; with a
		// 122-byte signed-data record and a 64-byte signature, the body is 122 + 68 = 190.
		length += signature.length + 4;
		
		return length;
	}
	/**
	 * Returns the length of the signed-data record's content, without its own 4-byte header, after
	 * checking that every mandatory field is set.
	 */
	private short getSignedDataLength() throws AuthException{
		// Rethrows unchanged, so a validation failure reaches the caller as it was raised.
		try {
			this.validateFields();
		} catch (AuthException e) {
			throw e;
		}
		// Runs after validateFields, so authenticationMode is known to be non-null here and
		// unboxing it is safe.
		if(authenticationMode == 1 && this.trContentHash != null)//if transaction content exist it can't be second factor 
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		if(authenticationMode == 2 && this.trContentHash == null)//if transaction content don't exist it can't be transaction confirm. 
			throw new AuthException(StatusCode.decode(""));
		
		// An absent hash still costs its 4-byte header in the sum below, because the encoder
		// always writes that record.
		int trLength = (null == this.trContentHash) ? 0 :this.trContentHash.length;
		// 26: AAID TLV (9 + 4), assertion info header (4), version/mode/algorithm (5), nonce header (4)
		return (short) (26 + authnrNonce.length + 4 + finalChallenge.length + 4 +
				trLength + 4 + keyId.length + 4 +
				4);
	}
	/**
	 * Validate if all fields which should be set are really set.
	 * @throws AuthException
	 */
	private void validateFields() throws AuthException{
		// AAID must be exactly 9 bytes, because the length sum in getSignedDataLength counts it as
		// a fixed 9.
		if(AAID == null || AAID.length != 9)
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		if(authenticatorVersion == null)
			throw new AuthException(StatusCode.decode(""));
		if(authenticationMode == null)
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		if(signatureAlgAndEncoding == null)
			throw new AuthException(StatusCode.decode(""));
		if(authnrNonce == null)
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		if(finalChallenge == null)
			throw new AuthException(StatusCode.decode(""));
		if(keyId == null)
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		if(signCounter == null)
			throw new AuthException(StatusCode.decode(""));
	}
	/**
	 * Encode the object to the form : [assertion-tag][length][signed data][signature]
	 * @throws AuthException 
	 */
	public byte[] encode() throws AuthException{
		// Computing the length first validates all fields and the signature before the buffer is
		// allocated.
		short bodyLength = getBodyLength();
		// The extra 4 bytes are the outer tag and length, which the body length does not count.
		byte[] encodedObj = new byte[bodyLength + 4];
		
		int counter = 0;
		
		//Assertion header
		TLVHelper.writeTag((short) 15874, encodedObj, counter);
		// The header records the body length only, not its own 4 bytes.
		TLVHelper.writeLength(bodyLength, encodedObj, counter + 2);
		counter = counter + 4;
		
		//signed data
		byte[] encodedSignedData = encodeSignedData();
		// encodeSignedData runs validation again and returns the signed-data record with its own
		// header, so it is copied in whole.
		TLVHelper.copyBytes(encodedSignedData, encodedObj, counter);
		counter = counter + encodedSignedData.length;
		
		//signature
		TLVHelper.writeTag((short) 11782, encodedObj, counter);
		counter = counter + 2;
		TLVHelper.writeLength((short) signature.length, encodedObj, counter);
		counter = counter + 2;
		TLVHelper.copyBytes(signature, encodedObj, counter);
		counter += signature.length;
		
		// Catches any drift between the length arithmetic and the bytes actually written, for
		// example if a field is added to one and not the other.
		if(counter != encodedObj.length){
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		}
		return encodedObj;
	}
	
	/**
	 * Returns the signed-data record only, with its header; it can be called on its own to get the
	 * bytes that the signature covers.
	 */
	public byte[] encodeSignedData() throws AuthException{
		short length = getSignedDataLength();
		// The content length plus 4 header bytes; for example, a 8-byte nonce, a 32-byte
		// challenge, no hash and a 32-byte key id give 118 + 4 = 122.
		byte[] signedData = new byte[length + 4];
		int counter = 0;
		
		//Signed-data header
		TLVHelper.writeTag((short) 15876, signedData, counter);
		// Length is written at offset 2, after the 2-byte tag, before the cursor moves past both.
		TLVHelper.writeLength(length, signedData, counter + 2);
		counter = counter + 4;
		
		//AAID
		TLVHelper.writeTag((short) 11787, signedData, counter);
		counter = counter + 2;
		TLVHelper.writeLength((short) this.AAID.length, signedData, counter);
		counter = counter + 2;
		TLVHelper.copyBytes(AAID, signedData, counter);
		counter = counter + AAID.length;
		
		//authenticator-version
		TLVHelper.writeTag((short) 11790, signedData, counter);
		counter = counter + 2;
		// Fixed length 5 covers the 2-byte version, the 1-byte mode and the 2-byte algorithm
		// written next, all under one tag.
		TLVHelper.writeLength((short) 5, signedData, counter);
		counter = counter + 2;
		TLVHelper.writeShort(authenticatorVersion, signedData, counter);
		counter = counter + 2;
		
		//Authentication Mode
		signedData[counter++] = authenticationMode;
		
		//Signature Algorithm
		TLVHelper.writeShort(signatureAlgAndEncoding, signedData, counter);
		counter = counter + 2;
		
		//Authenticator Nonce
		TLVHelper.writeTag((short) 11791, signedData, counter);
		counter = counter + 2;
		TLVHelper.writeLength((short) authnrNonce.length, signedData, counter);
		counter = counter + 2;
		TLVHelper.copyBytes(authnrNonce, signedData, counter);
		counter = counter + authnrNonce.length;
		
		//Final Challenge
		TLVHelper.writeTag((short) 11786, signedData, counter);
		counter = counter + 2;
		TLVHelper.writeLength((short) finalChallenge.length, signedData, counter);
		counter = counter + 2;
		TLVHelper.copyBytes(finalChallenge, signedData, counter);
		counter = counter + finalChallenge.length;
		
		//Transaction Content Hash
		TLVHelper.writeTag((short) 11792, signedData, counter);
		counter = counter + 2;//Even if it's null, shall be sent a TLV.
		// With no hash only a zero length is written, so this record is always 4 bytes plus the
		// hash length.
		if(this.trContentHash == null)
			TLVHelper.writeLength((short) 0, signedData, counter);
		else{
			TLVHelper.writeLength((short) this.trContentHash.length, signedData, counter);
			TLVHelper.copyBytes(this.trContentHash, signedData, counter + 2);
		}
		// The cursor moves once for the length and content together, because the copy above wrote
		// at an offset rather than moving the cursor.
		counter = counter + 2 + ((null==this.trContentHash)? 0 : this.trContentHash.length);
		
		//Key Id
		TLVHelper.writeTag((short) 11785, signedData, counter);
		counter = counter + 2;
		TLVHelper.writeLength((short) keyId.length, signedData, counter);
		counter = counter + 2;
		TLVHelper.copyBytes(keyId, signedData, counter);
		counter = counter + keyId.length;
		
		//Signature Counter
		TLVHelper.writeTag((short) 11789, signedData, counter);
		counter = counter + 2;
		TLVHelper.writeLength((short) 4, signedData, counter);
		counter = counter + 2;
		// The counter always takes 4 bytes, matching the fixed length 4 written above.
		TLVHelper.writeInt(signCounter, signedData, counter);
		counter = counter + 4;
		
		// Same check as in encode, here against the signed-data buffer.
		if(counter != signedData.length){
			throw new AuthException(com.priretec.fido.uaf.application.StatusCode.decode(""));
		}
		
		return signedData;
	}
	/**
	 * Stops at the first field that differs; bioId and signedData are not compared, while the
	 * signature is.
	 */
	public boolean matchesAssertion(AuthAssertion mdAssertion) {
		if(mdAssertion == null) return false;
		if(!(FIDODebug.bytesEqual(this.AAID, mdAssertion.getAAID()))) return false;
		// The other assertion's mode is read as a primitive and boxed again so it can be compared
		// with this object's Byte field.
		if(!(FIDODebug.valuesEqual(this.authenticationMode, Byte.valueOf(mdAssertion.getAuthenticationMode())))) return false;
		if(!(FIDODebug.valuesEqual(this.authenticatorVersion, mdAssertion.getAuthenticatorVersion()))) return false;
		if(!(FIDODebug.bytesEqual(this.authnrNonce, mdAssertion.getAuthnrNonce()))) return false;
		if(!(FIDODebug.bytesEqual(this.finalChallenge, mdAssertion.getFinalChallenge()))) return false;
		if(!(FIDODebug.bytesEqual(this.keyId, mdAssertion.getKeyId()))) return false;
		if(!(FIDODebug.bytesEqual(this.signature, mdAssertion.getSignature()))) return false;
		if(!(FIDODebug.valuesEqual(this.signatureAlgAndEncoding, mdAssertion.getSignatureAlgAndEncoding()))) return false;
		if(!(FIDODebug.valuesEqual(this.signCounter, mdAssertion.getSignCounter()))) return false;
		if(!(FIDODebug.bytesEqual(this.trContentHash, mdAssertion.getTrContentHash()))) return false;
		return true;
	}
	
	/**
	 * Getters return the stored arrays themselves, so changing a returned array changes this
	 * assertion.
	 */
	public byte[] getAAID() {
		return AAID;
	}

	/**
	 * Unboxes the stored Byte, so it needs the mode to have been set.
	 */
	public byte getAuthenticationMode() {
		return authenticationMode;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public byte[] getAuthnrNonce() {
		return authnrNonce;
	}

	public byte[] getFinalChallenge() {
		return finalChallenge;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public byte[] getSignature() {
		return signature;
	}

	public Short getSignatureAlgAndEncoding() {
		return signatureAlgAndEncoding;
	}

	public Integer getSignCounter() {
		return signCounter;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public byte[] getTrContentHash() {
		return trContentHash;
	}

	public byte[] getBioId() {
		return bioId;
	}
	/**
	 * Setters store the given arrays by reference without checking them; checks happen only when
	 * encoding.
	 */
	public void setAAID(byte[] aAID) {
		AAID = aAID;
	}

	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public void setAuthnrNonce(byte[] authnrNonce) {
		this.authnrNonce = authnrNonce;
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
		this.signatureAlgAndEncoding = signatureAlgAndEncoding;
	}

	public void setSignCounter(Integer signCounter) {
		this.signCounter = signCounter;
	}

	/**
	 * Package-private, so only code in this package can set the raw signed data.
	 */
	void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public void setTrContentHash(byte[] trContentHash) {
		this.trContentHash = trContentHash;
	}

	public void setBioId(byte[] bioId) {
		this.bioId = bioId;
	}

	@Override
	public String toString(){
		// Joins decoded labels with each field; Arrays.toString gives "null" for an unset array,
		// and string joining does the same for an unset wrapper.
		String result = StatusCode.decode("") +
			Arrays.toString(AAID) + 
			com.priretec.fido.uaf.application.StatusCode.decode("") +
			authenticatorVersion + StatusCode.decode("") +
			authenticationMode +
			com.priretec.fido.uaf.application.StatusCode.decode("") +
			signatureAlgAndEncoding + StatusCode.decode("") +
			Arrays.toString(authnrNonce) +
			com.priretec.fido.uaf.application.StatusCode.decode("") +
			Arrays.toString(finalChallenge) + StatusCode.decode("") +
			Arrays.toString(trContentHash) +
			com.priretec.fido.uaf.application.StatusCode.decode("") +
			Arrays.toString(keyId) + StatusCode.decode("") +
			signCounter +
			com.priretec.fido.uaf.application.StatusCode.decode("") +
			Arrays.toString(signature) + StatusCode.decode("") +
			Arrays.toString(signedData) + 
			com.priretec.fido.uaf.application.StatusCode.decode("");
		return result;
	}
}
