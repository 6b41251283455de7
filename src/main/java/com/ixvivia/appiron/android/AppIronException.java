package com.ixvivia.appiron.android;

/**
 * AppIron authentication error.
 *
 * <p>
 * Carries the result code of a failed authentication: 11xx network, 8000 etc.,
 * 9001 tampered app, 9002 rooted device, 9003 tampered library, 9004 black app.
 * </p>
 */
public class AppIronException extends Exception {

	private final int errorCode;

	public AppIronException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Gets the result code
	 *
	 * @return result code
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
