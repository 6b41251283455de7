package com.ixvivia.appiron.android;

/**
 * AppIron authentication result class
 * 
 */
public class AppIronResult {
	private String sessionId = null;
	private String token = null;

	public AppIronResult() {
	}

	public AppIronResult(String sessionId, String token) {
		this.sessionId = sessionId;
		this.token = token;
	}

	/**
	 * Gets sessionId
	 * 
	 * @return session ID
	 * 
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Gets token
	 * 
	 * @return token
	 * 
	 */
	public String getToken() {
		return token;
	}

	// Decodes a string whose characters were XOR-ed with alternating keys, working from the end
	public static String decode(Object obj) {
		String str = (String) obj;
		char[] data = new char[str.length()];
		for(int i = data.length - 1; i >= 0; i--) {
			if((i-1) < 0) {
				data[i] = (char) (str.charAt(i) ^ 0x26);
				break;
			} else {
				data[i-1] = (char) (str.charAt(i-1) ^ 0x12);
			}
			data[i] = (char) (str.charAt(i) ^ 0x26);
			i--;
		}

		return new String(data);
	}

}
