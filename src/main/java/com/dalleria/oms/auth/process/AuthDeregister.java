/*
 * Handles a deregistration request by parsing raw bytes into a ParsedRequest, checking it against
 * the key registry, removing the key and returning an encoded response whose status is 0 on
 * success. Each failed check returns encodeStatus with status 1, except an app ID mismatch, which
 * gives status 2. deregisterWithTee wraps deregister and, only when the response equals an encoded
 * success, also removes the handle from the given TEE. decodeLiteral is a self-contained character
 * transform that shares no state with the rest.
 */
package com.dalleria.oms.auth.process;

import android.content.Context;

import com.priretec.fido.core.exception.ResponseException;
import com.priretec.fido.core.util.HexUtil;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.utility.UtilityStrings;
import com.dalleria.oms.auth.notification.NotificationStrings;
import com.dalleria.oms.auth.notification.ParsedRequest;
import com.dalleria.oms.auth.notification.ResponseEncoder;
import com.dalleria.oms.auth.registry.KeyEntry;
import com.dalleria.oms.auth.registry.KeyRecord;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;

import java.util.Arrays;

public class AuthDeregister {
	private static final String	 LOG_TAG	= "Auth_Deregister";

	/**
	 * Create an error response.
	 *
	 * @param errorCode the error code to put in the response.
	 * @return the byte-encoded response, or null if encoding fails.
	 */
	private static byte[] encodeStatus(short errorCode) {
		OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
		OnePassLogger.i(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
				.insert(0, NotificationStrings.decode("")).append(errorCode)
				.toString());
		ResponseEncoder encoder = new ResponseEncoder();
		encoder.setStatus(errorCode);
		byte[] response = null;
		try {
			// If encoding throws, response stays null, so callers that return this value may
			// return null.
			response = encoder.encode();
		} catch (ResponseException e) {
			OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
					.insert(0, NotificationStrings.decode("")).append(e.getMessage()).toString());
		}
		OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
		return response;
	}

	/**
	 * Checks run in a fixed order and the first failure returns: parse, record by index, entry by
	 * AAID and key handle, app ID against the stored hash, registry validity, then the registry
	 * count, before the key is removed.
	 */
	public byte[] deregister(Context context, byte[] data) {
		OnePassLogger.d(LOG_TAG, NotificationStrings.decode(""), UtilityStrings.decode(""));
		OnePassLogger.i(LOG_TAG, NotificationStrings.decode(""), new StringBuilder()
				.insert(0, UtilityStrings.decode(""))
				.append(HexUtil.toHexString(data)).toString());
		ParsedRequest request;
		try {
			request = ParsedRequest.parse(data);
		} catch (ResponseException e) {
			byte[] responseData = encodeStatus((short) 1);
			OnePassLogger.e(LOG_TAG, NotificationStrings.decode(""), new StringBuilder()
					.insert(0, UtilityStrings.decode(""))
					.append(HexUtil.toHexString(responseData)).toString());
			OnePassLogger.e(LOG_TAG, NotificationStrings.decode(""), new StringBuilder()
					.insert(0, UtilityStrings.decode(""))
					.append(e.getMessage()).toString());
			OnePassLogger.d(LOG_TAG, NotificationStrings.decode(""), UtilityStrings.decode(""));
			return responseData;
		}
		// Perform the deregistration
		KeyRegistryHelper registry = KeyRegistryHelper.getInstance(context);
		// The request index selects the record, and that record's AAID then scopes the key-handle
		// lookup in findEntry.
		KeyRecord keyRecord = registry.findRecord(request.getIndex());
		if (keyRecord == null) {
			byte[] responseData = encodeStatus((short) 1);
			OnePassLogger.e(LOG_TAG, NotificationStrings.decode(""), new StringBuilder()
					.insert(0, UtilityStrings.decode(""))
					.append(request.getIndex())
					.append(NotificationStrings.decode(""))
					.append(HexUtil.toHexString(responseData)).toString());
			OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
			return responseData;
		}
		KeyEntry keyEntry = registry.findEntry(keyRecord.getAaid(), request.getKeyHandle());
		if (keyEntry == null) {
			byte[] responseData = encodeStatus((short) 1);
			OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
					.insert(0, NotificationStrings.decode(""))
					.append(HexUtil.toHexString(responseData)).toString());
			OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
			return responseData;
		}
		// The request app ID must match the entry's stored hash byte for byte; this is the only
		// check that returns status 2.
		if (!Arrays.equals(request.getAppId(), keyEntry.getHash())) {
			byte[] responseData = encodeStatus((short) 2);
			OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
					.insert(0, NotificationStrings.decode(""))
					.append(HexUtil.toHexString(responseData)).toString());
			OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
			return responseData;
		} else {
			if (!registry.isValid(keyRecord.getAaid(), request.getKeyHandle())) {
				byte[] responseData = encodeStatus((short) 1);
				OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
						.insert(0, NotificationStrings.decode(""))
						.append(HexUtil.toHexString(responseData)).toString());
				OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
				return responseData;
			} else {
				// If AAID is TEE, remove this RawKey from Android Keystore
				for (int i = 0; i < ASMConst.aaidsInTee.length; i++) {
					// getBytes uses the platform default charset. The first listed AAID equal to
					// the record's AAID removes the handle from FingerKeyChain, and the loop
					// stops.
					byte[] tmpAAID = ASMConst.aaidsInTee[i].getBytes();
					if (Arrays.equals(keyRecord.getAaid(), tmpAAID)) {
						new FingerKeyChain().removeKey(request.getKeyHandle());
						break;
					}
				}
				// This rejects with status 1 only when the registry count is zero and it also has
				// no entry for this AAID.
				if (registry.count() == 0 && !registry.hasAaid(keyRecord.getAaid())) {
					byte[] responseData = encodeStatus((short) 1);
					OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
							.insert(0, NotificationStrings.decode(""))
							.append(HexUtil.toHexString(responseData))
							.toString());
					OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
					return responseData;
				}
				// The registry entry is removed under the Base64URL form of the key handle.
				registry.removeKey(Base64URLHelper.encodeToString(request.getKeyHandle()));
				ResponseEncoder encoder = new ResponseEncoder();
				encoder.setStatus((short) 0);
				byte[] response;
				try {
					// If encoding the success status fails, the fallback is encodeStatus(1), which
					// can itself be null.
					response = encoder.encode();
				} catch (ResponseException e) {
					byte[] responseData = encodeStatus((short) 1);
					OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
							.insert(0, NotificationStrings.decode(""))
							.append(HexUtil.toHexString(responseData))
							.toString());
					OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
							.insert(0, NotificationStrings.decode(""))
							.append(e.getMessage())
							.toString());
					OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
					return responseData;
				}
				OnePassLogger.i(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
						.insert(0, NotificationStrings.decode(""))
						.append(HexUtil.toHexString(response)).toString());
				OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
				return response;
			}
		}
	}

	public byte[] deregisterWithTee(Context context, byte[] data, TEE tee) {
		OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
		ParsedRequest request;
		try {
			// The request is parsed here only to get the key handle; deregister parses the same
			// bytes again.
			request = ParsedRequest.parse(data);
		} catch (ResponseException e) {
			byte[] responseData = encodeStatus((short) 1);
			OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
					.insert(0, NotificationStrings.decode(""))
					.append(HexUtil.toHexString(responseData))
					.toString());
			OnePassLogger.e(LOG_TAG, UtilityStrings.decode(""), new StringBuilder()
					.insert(0, NotificationStrings.decode(""))
					.append(e.getMessage())
					.toString());
			OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
			return responseData;
		}
		byte[] response = deregister(context, data);
		// The reference is a freshly encoded status 0, and the TEE key is removed only when the
		// response bytes equal it.
		if (Arrays.equals(response, encodeStatus((short) 0))) {
			tee.removeKey(request.getKeyHandle());
		}
		OnePassLogger.d(LOG_TAG, UtilityStrings.decode(""), NotificationStrings.decode(""));
		return response;
	}

	// Decodes from the last character backwards, alternating two XOR keys.
	public static String decodeLiteral(String obfStringLit) {
		// Going back from the end, index n-1 is XORed with 0x30, n-2 with 0x75, and so on in turn.
		// For length 3, indices 2 and 0 use 0x30 and index 1 uses 0x75; for length 2, index 1 uses
		// 0x30 and index 0 uses 0x75. An empty input gives an empty string.
		char[] deobfChars = new char[obfStringLit.length()];
		for (int i = deobfChars.length - 1; i >= 0; --i) {
			deobfChars[i] = (char) (obfStringLit.charAt(i) ^ 0x30);
			// The inner decrement moves to the second position of each pair, and the break stops
			// an odd-length input before index -1 is read.
			if (--i < 0) {
				break;
			}
			deobfChars[i] = (char) (obfStringLit.charAt(i) ^ 0x75);
		}
		return new String(deobfChars);
	}
}
