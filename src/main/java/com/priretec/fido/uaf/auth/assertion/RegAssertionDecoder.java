/*
 * Decodes a registration assertion, sent as tag-length-value bytes, into a RegAssertion by
 * recursive descent. Each element has its tag at its offset, its length at offset+2 and its value
 * from offset+4, so every parse method returns 4 plus the value length and its caller moves
 * forward by that amount. decode checks the outer element, resets tagTable and loops over the
 * children through parseElement. parseElement picks a parse method by tag, and composite parsers
 * loop over their own children with their tag passed as the parent. tagTable is shared across the
 * whole walk: parsers use it to reject repeats and conflicting siblings, and validateTags checks
 * it at the end for mandatory elements.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.priretec.fido.uaf.util.TLVHelper;
import com.dalleria.wellavik.onepass.sdk.Pkcs7SignTask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *
 * 기기에서 생성된 attestation message를 디코딩하여
 * RegAssertion object로 변환하는 기능을 제공 
 */
public class RegAssertionDecoder {
	
	/**
	 * Maps each tracked tag to whether it has been seen during the current decode. initTagTable
	 * rebuilds it on every decode call, so an instance only holds the state of its latest call.
	 */
	private Hashtable<Short, Boolean> tagTable;
	
	/**
	 * byte array의 FIDO Authenticator TLV 데이터를 파싱하여 RegAssertion object를 생성
	 * @param data FIDO Authenticator TLV 데이터
	 * @return RegAssertion RegAssertion object
	 * @throws AuthException 인증 장치에서 생성된 FIDO Authenticator TLV 데이터에 이상있는 경우 오류 발생
	 */
	public RegAssertion decode(byte[] data) throws AuthException {
		RegAssertion assertion = new RegAssertion();
		
		// Ensures data is non-null, holds at least the 4-byte header, and declares a length that
		// fits in the bytes after the header. This runs before any tag is read.
		readElementLength(data, 0);
		
		// The outermost element must carry tag 15873. That tag is not in tagTable, so it is
		// checked only here and as the expected parent in the signed, unsigned and authenticator
		// parsers.
		if (TLVHelper.readTag(data, 0) != 15873) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		
		// Reset after the header checks, so a stream rejected at the header leaves the table from
		// the previous call untouched.
		initTagTable();
		
		int dataRead = 0;
		// Children start right after the 2-byte tag and 2-byte length of the outer element.
		int offset = 4;
		// data field
		short dataLength = TLVHelper.readLength(data, 2);
		
		// This is a do-while, so one child is read at offset 4 even when the declared length is 0.
		// In that case readElementLength fails unless there are bytes after the header.
		do {
			int size = parseElement(assertion, data, offset, (short) 15873);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		// Catches a child that runs past the declared end. For example, with a declared length of
		// 10 and children of 6 and 8 bytes, dataRead reaches 14 and decoding fails.
		if (dataRead != dataLength) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		try {
			// Runs only after the whole body has been consumed, because the mandatory-element
			// checks need every flag to be final.
			validateTags();
		} catch (AuthException e) {
			throw e;
		}
		
		return assertion;
	}
	
	private int parseElement(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		// Checks the header bounds for every element before any branch uses its length. This lets
		// skipUnknownTag and the two skip cases below trust the value they read.
		readElementLength(data, currentOffset);
		short tag = TLVHelper.readTag(data, currentOffset);
		
		// Tags.isCompositeTag splits the dispatch into two switches. An unknown tag in either
		// switch goes to skipUnknownTag, which rejects critical tags.
		if (!Tags.isCompositeTag(tag)) {
			switch (tag) {
				case 420:
				case 11795:
					// skipped without the critical tag check
					return TLVHelper.readLength(data, currentOffset + 2) + 4;
				case 421:
					return parseAppId(assertion, data, currentOffset, parentTag);
				case 11781:
					return parseCertificates(assertion, data, currentOffset, parentTag);
				case 11782:
					return parseNonce(assertion, data, currentOffset, parentTag);
				case 11796:
					return parseChildren(assertion, data, currentOffset, parentTag);
				case 11785:
					return parseKeyId(assertion, data, currentOffset, parentTag);
				case 11786:
					return parseSignature(assertion, data, currentOffset, parentTag);
				case 11787:
					return parseCounter(assertion, data, currentOffset, parentTag);
				case 11788:
					return parseAttestation(assertion, data, currentOffset, parentTag);
				case 11789:
					return parseTimestamps(assertion, data, currentOffset, parentTag);
				case 11790:
					return parseDeviceInfo(assertion, data, currentOffset, parentTag);
				default:
					return skipUnknownTag(tag, TLVHelper.readLength(data, currentOffset + 2));
			}
		}
		switch (tag) {
			case 4516:
				return parseSubElements(assertion, data, currentOffset, parentTag);
			case 15875:
				return parseAuthenticator(assertion, data, currentOffset, parentTag);
			case 15879:
				return parseSignedData(assertion, data, currentOffset, parentTag);
			case 15880:
				return parseUnsignedData(assertion, data, currentOffset, parentTag);
			case 15889:
				// Tag 15889 is rejected wherever it appears.
				throw new AuthException(Pkcs7SignTask.unmaskString(""));
			case 15890:
				return parseExtensions(assertion, data, currentOffset, parentTag);
			default:
				return skipUnknownTag(tag, TLVHelper.readLength(data, currentOffset + 2));
		}
	}
	
	private int parseCounter(RegAssertion assertion, byte[] data,
			int currentOffset, short parentTag) throws AuthException {
		// Each parser first rejects a second occurrence of its tag, then checks that the element
		// sits under the expected parent. Here the parent must be 15875, the element read by
		// parseAuthenticator.
		if (tagTable.get((short) 11787)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		if (parentTag != 15875) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		// The counter value must be exactly 9 bytes. It is stored raw, and the method consumes 13
		// bytes.
		if (dataLength != 9) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		byte[] counter = TLVHelper.subArray(data, currentOffset + 4, dataLength);
		assertion.setCounter(counter);
		
		tagTable.put((short) 11787, true);
		return 4 + dataLength; 
	}
	
	private int parseDeviceInfo(RegAssertion assertion, byte[] data,
			int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11790)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		if (parentTag != 15875) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		// The 7 value bytes split as a 2-byte vendor id, a 1-byte aaid, a 2-byte assertion scheme
		// and a 2-byte assertion id, read at offsets 0, 2, 3 and 5.
		if (dataLength != 7) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		int offset = currentOffset + 4;
		short vendorId = TLVHelper.readShort(data, offset);
		assertion.setVendorId(vendorId);
		
		byte aaid = data[offset + 2];
		assertion.setAaid(aaid);
		
		short assertionScheme = TLVHelper.readShort(data, offset + 3);
		assertion.setAssertionScheme(assertionScheme);
		
		short authenticationAssertionId = TLVHelper.readShort(data, offset + 5);
		assertion.setAuthenticationAssertionId(authenticationAssertionId);
		
		tagTable.put((short) 11790, true);
		return 4 + dataLength;
	}
	
	private int parseSignedData(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		// Signed and unsigned data are mutually exclusive: this element fails if the unsigned
		// block was already seen, and it may itself appear only once.
		if (tagTable.get((short) 15880)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (tagTable.get((short) 15879)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		if (parentTag != 15873) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		int dataRead = 0;
		int offset = currentOffset + 4;
		// Children are parsed with 15879 as their parent, which is what parseCertificates requires
		// and one of the two parents parseNonce accepts.
		do {
			int size = parseElement(assertion, data, offset, (short) 15879);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		if (dataRead != dataLength) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		assertion.setSigned(true);
		
		// The flag is set only after all children parse, so the unsigned check above cannot see it
		// while those children are being read.
		tagTable.put((short) 15879, true);
		return 4 + dataLength;
	}

	private int parseUnsignedData(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		// This mirrors parseSignedData: it is rejected once a signed block exists. Under this
		// parent, the certificate parser refuses any certificate element.
		if (tagTable.get((short) 15879)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (tagTable.get((short) 15880)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		if (parentTag != 15873) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		int dataRead = 0;
		int offset = currentOffset + 4;
		do {
			int size = parseElement(assertion, data, offset, (short) 15880);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		if (dataRead != dataLength) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// Marks the assertion as unsigned. validateTags later forbids certificates in this case.
		assertion.setSigned(false);
		
		tagTable.put((short) 15880, true);
		return 4 + dataLength;
	}
	
	private int parseCertificates(RegAssertion assertion, byte[] data,
			int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11781)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (parentTag != 15879) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// TLV array
		List<byte[]> certs = new ArrayList<byte[]>();
		int certCount = 0;
		int dataRead = 0;
		// Starts at the certificate element itself, not at its value, because this method reads a
		// run of consecutive 11781 elements rather than a single one.
		int offset = currentOffset;
		do {
			// Each certificate header gets its own bounds check, and each value is copied without
			// its 4-byte header.
			int dataLength = readElementLength(data, offset);
			byte[] cert = TLVHelper.subArray(data, offset + 4, dataLength);
			certCount++;
			certs.add(cert);
			
			int size = dataLength + 4;
			dataRead += size;
			offset += size;
		} while (offset + 2 <= data.length && (TLVHelper.readTag(data, offset) == 11781));
		
		byte[][] _certs = new byte[certCount][];
		certs.toArray(_certs);
		assertion.setCertificates(_certs);
		
		tagTable.put((short) 11781, true);
		// Returns the bytes of the whole run. For example, certificates of 100 and 50 bytes give
		// 104 + 54 = 158, which the parent loop adds in one step. Setting the flag afterwards
		// makes a later, separate certificate run fail as a duplicate.
		return dataRead;
	}
	
	private int parseTimestamps(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11789)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (parentTag != 15875) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		// The value holds two 4-byte ints: the generation-time delta at value offset 0 and the
		// read-time delta at value offset 4.
		if (dataLength !=8) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		int genTimeDelta = TLVHelper.readInt(data, currentOffset + 4);
		assertion.setGenTimeDelta(genTimeDelta);
		int readTimeDelta = TLVHelper.readInt(data, currentOffset + 8);
		assertion.setReadTimeDelta(readTimeDelta);
		
		tagTable.put((short) 11789, true);
		return 4 + dataLength;
	}

	private int parseSignature(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11786)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (parentTag != 15875) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		// The signature and the key id below accept any length, including zero. Only repeats and a
		// wrong parent are rejected.
		byte[] signature = TLVHelper.subArray(data, currentOffset + 4, dataLength);
		assertion.setSignature(signature);
		
		tagTable.put((short) 11786, true);
		return 4 + dataLength;
	}

	private int parseKeyId(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11785)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (parentTag != 15875) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		byte[] keyId = TLVHelper.subArray(data, currentOffset + 4, dataLength);
		assertion.setKeyId(keyId);
		
		tagTable.put((short) 11785, true);
		return 4 + dataLength;
	}

	private int parseAuthenticator(RegAssertion assertion, byte[] data,
			int currentOffset, short parentTag) throws AuthException {
		// The authenticator block may appear once, directly under the outer element. Its children
		// get 15875 as their parent, which the counter, device info, timestamp, signature, key id
		// and attestation parsers require.
		if (tagTable.get((short) 15875)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		if (parentTag != 15873) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		int dataRead = 0;
		int offset = currentOffset + 4;
		do {
			int size = parseElement(assertion, data, offset, (short) 15875);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		if (dataRead != dataLength) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		tagTable.put((short) 15875, true);
		
		// keep the whole structure, tag and length included
		int size = dataLength + 4;
		// Stores the full element, header included. For example, a value length of 200 copies 204
		// bytes starting at currentOffset.
		byte[] value = TLVHelper.subArray(data, currentOffset, size);
		assertion.setAuthenticator(value);
		
		return size;
	}
	
	private int parseExtensions(RegAssertion assertion, byte[] data,
			int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 15890)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// Unlike the signed and authenticator parsers, this method has no parent check and sets
		// its flag before reading its children. A nested 15890 inside its own body therefore fails
		// as a duplicate.
		tagTable.put((short) 15890, true);
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		int dataRead = 0;
		int offset = currentOffset + 4;
		do {
			int size = parseElement(assertion, data, offset, (short) 15890);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		if (dataRead != dataLength) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		
		return 4 + dataLength;
	}
	
	private int parseChildren(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11796)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// The flag is set before recursing, just as in parseExtensions, so a nested 11796 inside
		// this element is rejected. Its children see 11796 as their parent.
		tagTable.put((short) 11796, true);
		
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		int dataRead = 0;
		int offset = currentOffset + 4;
		do {
			int size = parseElement(assertion, data, offset, (short) 11796);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		if (dataRead != dataLength) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		return 4 + dataLength;
	}
	
	private int parseSubElements(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 4516)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// The flag is set before recursing. Children see 4516 as their parent, which parseAppId
		// requires.
		tagTable.put((short) 4516, true);
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		int dataRead = 0;
		int offset = currentOffset + 4;
		do {
			int size = parseElement(assertion, data, offset, (short) 4516);
			dataRead += size;
			offset += size;
		} while (dataRead < dataLength);
		if (dataRead != dataLength) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		return 4 + dataLength;
	}

	private int parseAppId(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (parentTag != 4516) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		byte[] value = TLVHelper.subArray(data, currentOffset + 4, dataLength);
		
		// only the first occurrence is kept
		if (!tagTable.get((short) 421)) {
			assertion.setAppId(value);
			tagTable.put((short) 421, true);
		}
		
		return 4 + dataLength;
	}
	
	private int parseAttestation(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11788)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		if (parentTag != 15875) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		byte[] attestation = TLVHelper.subArray(data, currentOffset + 4, dataLength);
		assertion.setAttestation(attestation);
		
		tagTable.put((short) 11788, true);
		return 4 + dataLength;
	}
	
	private int parseNonce(RegAssertion assertion, byte[] data, int currentOffset, short parentTag) throws AuthException {
		if (tagTable.get((short) 11782)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// The nonce is accepted under either the signed or the unsigned block, so it is mandatory
		// in both forms.
		if (parentTag != 15879 && parentTag != 15880) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// data field
		int dataLength = TLVHelper.readLength(data, currentOffset + 2);
		byte[] nonce = TLVHelper.subArray(data, currentOffset + 4, dataLength);
		assertion.setNonce(nonce);
		
		tagTable.put((short) 11782, true);
		return 4 + dataLength;
	}
	
	/**
	 * unknown tag의 데이터는 무시함
	 * @param tag
	 * @param dataLength
	 * @throws AuthException critical tag인 경우
	 */
	private int skipUnknownTag(short tag, int dataLength) throws AuthException {
		// A critical unknown tag aborts decoding, and the tag number is included in the message.
		// Any other unknown tag is skipped as 4 plus its length.
		if (Tags.isCriticalTag(tag)) {
			throw new AuthException(new StringBuilder(TrustedFacets.decodeString("")).append(tag).append(Pkcs7SignTask.unmaskString("")).toString());
		}
		return 4 + dataLength;
	}
	
	private int readElementLength(byte[] data, int offset) throws AuthException {
		// Ensures the 4-byte header fits. For example, with a 20-byte array, offsets 0 through 16
		// pass.
		if (data == null || offset < 0 || offset > data.length - 4) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		int length = TLVHelper.readLength(data, offset + 2);
		// Ensures the declared value fits after the header. For example, with 20 bytes and offset
		// 10, the length may be 0 to 6.
		if (length < 0 || length > data.length - offset - 4) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		return length;
	}
	
	private void initTagTable() {
		// Every tag that the parsers look up must be present here. tagTable.get returns a Boolean
		// that is unboxed in each if, and a missing key would cause a NullPointerException.
		this.tagTable = new Hashtable<Short, Boolean>();
		tagTable.put((short) 15875, false);
		tagTable.put((short) 11787, false);
		tagTable.put((short) 11790, false);
		tagTable.put((short) 11786, false);
		tagTable.put((short) 11785, false);
		tagTable.put((short) 11789, false);
		tagTable.put((short) 11788, false);
		tagTable.put((short) 15879, false);
		tagTable.put((short) 11782, false);
		tagTable.put((short) 11781, false);
		tagTable.put((short) 15880, false);
		tagTable.put((short) 15890, false);
		tagTable.put((short) 11796, false);
		tagTable.put((short) 4516, false);
		tagTable.put((short) 421, false);
	}
	
	// final validation
	private void validateTags() throws AuthException {
		// The mandatory elements are checked in a fixed order: authenticator, counter, device
		// info, signature, key id, timestamps, attestation and nonce. The first one missing
		// decides which exception is thrown.
		if (!tagTable.get((short) 15875)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		if (!tagTable.get((short) 11787)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (!tagTable.get((short) 11790)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		if (!tagTable.get((short) 11786)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (!tagTable.get((short) 11785)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		if (!tagTable.get((short) 11789)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (!tagTable.get((short) 11788)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		if (!tagTable.get((short) 11782)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		// Exactly one of the signed and unsigned blocks is required. The parsers already stop both
		// from appearing, so this check catches the case where neither is present.
		if (!tagTable.get((short) 15879) && !tagTable.get((short) 15880)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
		// A signed assertion must carry at least one certificate, and an unsigned one must carry
		// none. Extensions and app id blocks stay optional.
		if (tagTable.get((short) 15879) && !tagTable.get((short) 11781)) {
			throw new AuthException(Pkcs7SignTask.unmaskString(""));
		}
		if (tagTable.get((short) 15880) && tagTable.get((short) 11781)) {
			throw new AuthException(TrustedFacets.decodeString(""));
		}
	}
}
