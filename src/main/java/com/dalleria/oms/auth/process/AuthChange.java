/*
 * Encrypts a caller-supplied attribute blob under key handles held in the secure store and asks
 * the store to verify each result. Both public methods open the store into the shared keystore
 * field and work between begin and commit. They turn Base64 key handles into RawKeyHandle objects
 * against appID and drop any that fail. For each handle they encrypt the attributes, Base64 the
 * ciphertext and the handle's signature, and pass both to keystore.verify. changeKeyByIndex uses
 * every key listed under an indexed entry, while changeKey uses the handles that lookupKeyHandles
 * fetches and only those whose signature equals the Base64-decoded userName.
 */
package com.dalleria.oms.auth.process;

import android.content.Context;

import com.priretec.fido.codec.Base64Util;
import com.priretec.fido.core.exception.ResponseException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.asm.store.StoreEntry;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.oms.auth.utility.crypto.CryptoLogStrings;
import com.dalleria.oms.auth.utility.crypto.CryptoStrings;

import java.util.ArrayList;
import java.util.Arrays;

public class AuthChange {
	/** tag for logging */
	private static final String	LOG_TAG	= "Auth_Change";

	/**
	 * Each public method reassigns this from SecureStore.open, and lookupKeyHandles reads it, so
	 * that helper must only run after changeKey has opened the store.
	 */
	SecureStore keystore;

	/**
	 * Processes the attributes for every key stored under the entry with the given index.
	 *
	 * @return 0, or -1 if the secure store rejects a key
	 */
	public int changeKeyByIndex(Context context, byte[] appID, byte[] attributes, byte keyIdx) {
		OnePassLogger.d(LOG_TAG, CryptoLogStrings.decode(""), CryptoStrings.decode(""));
		OnePassLogger.i(LOG_TAG, CryptoLogStrings.decode(""), new StringBuilder()
				.insert(0, CryptoStrings.decode("")).append(keyIdx)
				.toString());
		keystore = SecureStore.open(context);

		try {
			// begin pairs with the commit below; the early return of -1 leaves through finally,
			// which closes the store without committing.
			keystore.begin();
			StoreEntry entry = keystore.getEntry((short) keyIdx);
			String entryKeyName = entry.getKeyName();
			String[] keys = keystore.listKeys(entryKeyName);
			// If the entry lists no keys, toByteArrays gives null and reading its length throws;
			// the outer catch logs that and the method still returns 0.
			byte[][] keyHandles = toByteArrays(keys);
			ArrayList<RawKeyHandle> keyHandlesObj = new ArrayList<RawKeyHandle>();
			for (int ii = 0; ii < keyHandles.length; ++ii) {
				try {
					// A handle that throws or deserializes to null is left out, so one bad handle
					// does not stop the rest from being processed.
					RawKeyHandle rkHandle = RawKeyHandle.deserialize(keyHandles[ii], appID);
					if (rkHandle != null) keyHandlesObj.add(rkHandle);
				} catch (ResponseException e) {
					OnePassLogger.e(LOG_TAG, CryptoLogStrings.decode(""), new StringBuilder()
							.insert(0, CryptoStrings.decode(""))
							.append(e.getMessage()).toString());
				}
			}
			for (int i = 0; i < keyHandlesObj.size(); i++) {
				// Only the key handle, public key, app ID and signature are copied into a fresh
				// object, and that copy is the one used to encrypt.
				RawKeyHandle rawKey = new RawKeyHandle();
				rawKey.setKeyHandle(keyHandlesObj.get(i).getKeyHandle());
				rawKey.setPublicKey(keyHandlesObj.get(i).getPublicKey());
				rawKey.setAppId(keyHandlesObj.get(i).getAppId());
				rawKey.setSignature(keyHandlesObj.get(i).getSignature());

				try {

					byte[] encAttributes = rawKey.encrypt(attributes);
					String attributesStr = Base64Util.encode(encAttributes);
					byte[] messageBytes = rawKey.getSignature();
					String signature = Base64Util.encode(messageBytes);
					// The first handle the store rejects ends the method with -1, and later
					// handles are not tried; a ResponseException from encrypt is only logged, and
					// the loop goes on to the next handle.
					boolean resultFlag = keystore.verify(signature, attributesStr);
					if (true != resultFlag) {
						OnePassLogger.e(LOG_TAG, CryptoLogStrings.decode(""), new StringBuilder()
								.insert(0, CryptoStrings.decode("")).append(i)
								.append(CryptoLogStrings.decode(""))
								.toString());
						OnePassLogger.d(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
						return -1;
					}

				} catch (ResponseException e) {
					OnePassLogger.e(LOG_TAG, CryptoStrings.decode(""), new StringBuilder()
							.insert(0, CryptoLogStrings.decode(""))
							.append(e.getMessage()).toString());
				}
			}
			keystore.commit();
		} catch (Exception ex) {
			// Unlike changeKey, any exception from the store calls is logged here and control
			// falls through to return 0.
			OnePassLogger.e(LOG_TAG, CryptoStrings.decode(""), new StringBuilder()
					.insert(0, CryptoLogStrings.decode(""))
					.append(ex.getMessage()).toString());
		} finally {
			keystore.close();
		}

		OnePassLogger.d(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
		return 0;
	}

	/**
	 * Processes the attributes for the key whose signature matches userName.
	 *
	 * @param appID application Id
	 * @param keyName key name for lookup key handle
	 * @param userName user name for lookup key handle
	 * @return 0, -1 if the secure store rejects a key or cannot be read, -2 if no key handle is found
	 */
	public int changeKey(Context context, byte[] appID, byte[] attributes, String keyName, String userName) {
		OnePassLogger.d(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
		OnePassLogger.i(LOG_TAG, CryptoStrings.decode(""), new StringBuilder()
				.insert(0, CryptoLogStrings.decode(""))
				.append(keyName).toString());
		OnePassLogger.i(LOG_TAG, CryptoStrings.decode(""), new StringBuilder()
				.insert(0, CryptoLogStrings.decode(""))
				.append(userName).toString());
		keystore = SecureStore.open(context);
		try {
			keystore.begin();
			StoreEntry entry = keystore.getEntry(keyName);
			keystore.listKeys(entry.getKeyName());

			// A null result means the caller ID, the persona ID or the stored value was missing;
			// -2 is then returned and finally closes the store without a commit.
			byte[][] keyHandles = lookupKeyHandles(keyName, userName, context);
			if (null == keyHandles) {
				OnePassLogger.w(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
				OnePassLogger.d(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
				return -2;
			}
			ArrayList<RawKeyHandle> keyHandlesObj = new ArrayList<RawKeyHandle>();
			for (int ii = 0; ii < keyHandles.length; ++ii) {
				try {
					RawKeyHandle rkHandle = RawKeyHandle.deserialize(keyHandles[ii], appID);
					if (rkHandle != null) keyHandlesObj.add(rkHandle);
				} catch (ResponseException e) {
					OnePassLogger.e(LOG_TAG, CryptoStrings.decode(""), new StringBuilder()
							.insert(0, CryptoLogStrings.decode(""))
							.append(e.getMessage()).toString());
				}
			}
			// -2 is also returned when handles were fetched but every one failed to deserialize.
			if (keyHandlesObj.size() <= 0) {
				OnePassLogger.w(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
				OnePassLogger.d(LOG_TAG, CryptoStrings.decode(""), CryptoLogStrings.decode(""));
				return -2;
			} else {
				// userName is read as the Base64 form of a signature, and only handles with
				// exactly that signature are verified. If none match, nothing is verified and the
				// method still commits and returns 0; for example, one fetched handle whose
				// signature differs is skipped and the result is 0.
				byte[] authSign = Base64Util.decode(userName);
				for (int i = 0; i < keyHandlesObj.size(); i++) {
					if (false == Arrays.equals(keyHandlesObj.get(i).getSignature(), authSign)) {
						continue;
					}
					RawKeyHandle rawKey = new RawKeyHandle();
					rawKey.setKeyHandle(keyHandlesObj.get(i).getKeyHandle());
					rawKey.setPublicKey(keyHandlesObj.get(i).getPublicKey());
					rawKey.setAppId(keyHandlesObj.get(i).getAppId());
					rawKey.setSignature(keyHandlesObj.get(i).getSignature());

					try {

						byte[] encAttributes = rawKey.encrypt(attributes);
						String attributesStr = Base64Util.encode(encAttributes);
						byte[] messageBytes = rawKey.getSignature();
						String signature = Base64Util.encode(messageBytes);
						boolean resultFlag = keystore.verify(signature, attributesStr);
						if (true != resultFlag) {
							OnePassLogger.e(LOG_TAG, CryptoStrings.decode(""), new StringBuilder()
									.insert(0, CryptoLogStrings.decode(""))
									.append(i)
									.append(CryptoStrings.decode(""))
									.toString());
							OnePassLogger.d(LOG_TAG, CryptoLogStrings.decode(""), CryptoStrings.decode(""));
							return -1;
						}

					} catch (ResponseException e) {
						OnePassLogger.e(LOG_TAG, CryptoLogStrings.decode(""), new StringBuilder()
								.insert(0, CryptoStrings.decode(""))
								.append(e.getMessage()).toString());
					}
				}

			}
			keystore.commit();
		} catch (Exception ex) {
			// Dont continue if stuff didnt go well
			OnePassLogger.e(LOG_TAG, CryptoLogStrings.decode(""), new StringBuilder()
					.insert(0, CryptoStrings.decode(""))
					.append(ex.getMessage()).toString());
			// Here any exception returns -1, and finally still closes the store.
			return -1;
		} finally {
			keystore.close();
		}
		OnePassLogger.d(LOG_TAG, CryptoLogStrings.decode(""), CryptoStrings.decode(""));
		return 0;
	}

	/**
	 * Convert Base64 encoded Strings to bytes[][]
	 *
	 * @param strings Base64 encoded array
	 * @return Converted bytes[][] array
	 */
	private byte[][] toByteArrays(String[] strings) {
		// Gives null rather than an empty array when there are no strings; otherwise each string
		// is decoded on its own into one row, in input order.
		int count = strings.length;
		if (count == 0) {
			return null;
		}

		byte[][] result = new byte[count][];
		for (int i = 0; i < count; i++) {
			result[i] = Base64Util.decode(strings[i]);
		}
		return result;
	}

	/**
	 * Look up key handle in the secure store.
	 *
	 * @param keyName
	 * @param userName
	 * @return the keyhandle if it exists in Secure Store, otherwise null.
	 */
	private byte[][] lookupKeyHandles(String keyName, String userName, Context context) {
		// The lookup combines keyName and userName with the caller ID and persona ID, both
		// Base64-encoded; any of these being unavailable, or fetchKey finding nothing, gives null.
		byte[] aaid = ASMUtility.getCallerID(context);
		if (null == aaid) {
			return null;
		}
		String aaidStr = Base64Util.encode(aaid);
		byte[] persona = ASMUtility.getPersonaId(context);
		if (null == persona) {
			return null;
		}
		String personaStr = Base64Util.encode(persona);
		ArrayList<byte[]> keyHandlesObj = new ArrayList<byte[]>();
		String keyHandlesStr = keystore.fetchKey(keyName, aaidStr, personaStr, userName);
		if (null == keyHandlesStr) {
			return null;
		}
		// fetchKey yields a single Base64 string, so the returned array holds at most one decoded
		// handle.
		byte[] keyHandleObj = Base64Util.decode(keyHandlesStr);
		keyHandlesObj.add(keyHandleObj);
		byte[][] NeededKeyHandlesObj = new byte[keyHandlesObj.size()][];
		keyHandlesObj.toArray(NeededKeyHandlesObj);

		if (NeededKeyHandlesObj.length == 0) {
			return null;
		}
		return NeededKeyHandlesObj;
	}
}
