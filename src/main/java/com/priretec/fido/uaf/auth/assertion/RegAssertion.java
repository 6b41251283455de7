/*
 * Holds what was decoded from a registration assertion, filled in through setters only. No getters
 * exist here, and no setter checks its input. Arrays are kept by reference, so a caller that later
 * changes an array also changes what this object holds.
 */
package com.priretec.fido.uaf.auth.assertion;

/**
 * 기기에서 생성된 attestation message를 RegAssertionDecoder가 디코딩한 결과
 */
public class RegAssertion {
	private byte[] authenticator; // the whole authenticator TLV, tag and length included
	private byte[] counter;
	private short vendorId;
	/**
	 * A single byte, unlike the byte-array identifiers next to it.
	 */
	private byte aaid;
	private short assertionScheme;
	private short authenticationAssertionId;
	private int genTimeDelta;
	private int readTimeDelta;
	private byte[] keyId;
	private byte[] signature;
	private byte[] attestation;
	private byte[] nonce;
	/**
	 * An array of byte arrays. setCertificates stores the outer array itself, not a copy.
	 */
	private byte[][] certificates;
	private byte[] appId;
	/**
	 * Stays false, Java's default for a boolean field, until setSigned(true) is called.
	 */
	private boolean signed;

	public void setAuthenticator(byte[] authenticator) {
		this.authenticator = authenticator;
	}

	public void setCounter(byte[] counter) {
		this.counter = counter;
	}

	public void setVendorId(short vendorId) {
		this.vendorId = vendorId;
	}

	public void setAaid(byte aaid) {
		this.aaid = aaid;
	}

	public void setAssertionScheme(short assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public void setAuthenticationAssertionId(short authenticationAssertionId) {
		this.authenticationAssertionId = authenticationAssertionId;
	}

	public void setGenTimeDelta(int genTimeDelta) {
		this.genTimeDelta = genTimeDelta;
	}

	public void setReadTimeDelta(int readTimeDelta) {
		this.readTimeDelta = readTimeDelta;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setAttestation(byte[] attestation) {
		this.attestation = attestation;
	}

	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}

	public void setCertificates(byte[][] certificates) {
		this.certificates = certificates;
	}

	public void setAppId(byte[] appId) {
		this.appId = appId;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}
}
