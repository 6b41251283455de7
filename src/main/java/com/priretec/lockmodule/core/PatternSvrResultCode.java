package com.priretec.lockmodule.core;

public class PatternSvrResultCode {

	/**
	 * 끝에서부터 0x56, 0x7d 를 번갈아 XOR 하여 문자열을 복원한다.
	 */
	public static String decrypt(String str) {
		char[] value = new char[str.length()];
		int i = str.length() - 1;
		while (i >= 0) {
			value[i] = (char) (str.charAt(i) ^ 0x56);
			i--;
			if (i < 0) {
				break;
			}
			value[i] = (char) (str.charAt(i) ^ 0x7d);
			i--;
		}

		return new String(value);
	}

	/**
	 * 성공
	 */
	public static final String SUCCESS								= "0000";

	/**
	 * 처리시 오류 발생.
	 */
	public static final String FAIL									= "9999";

	/**
	 * 정의되지 않은 명령어입니다.
	 */
	public static final String UNDEFINED_COMMAND					= "1100";

	/**
	 * 해당 등록인증정보가 없습니다.
	 */
	public static final String DOSE_NOT_EXIST_KEY_INFO				= "1101";

	/**
	 * 해당 세션 정보가 없습니다.
	 */
	public static final String DOSE_NOT_EXIST_SESSION_INFO			= "1102";

	/**
	 * 이미 등록된 등록인증 정보입니다.
	 */
	public static final String ALREADY_REGISTERED_KEY_INFO			= "1103";

	/**
	 * 이미 등록된 세션 정보입니다.
	 */
	public static final String ALREADY_REGISTERED_SESSION_INFO		= "1104";

	/***************************************************************************
	 * 파라메터 입력 오류
	 **************************************************************************/
	public static final String EMPTY_PARAMS							= "2100";

	public static final String EMPTY_PARAMS_COMMAND					= "2101";

	public static final String EMPTY_PARAMS_ENCRYPT_DATA			= "2102";

	public static final String EMPTY_PARAMS_TR_ID					= "2103";

	public static final String EMPTY_PARAMS_DEVICE_ID				= "2104";

	public static final String EMPTY_PARAMS_KEY_ID					= "2105";

	public static final String EMPTY_PARAMS_BIO_DATA				= "2106";

	public static final String EMPTY_PARAMS_OS						= "2107";

	public static final String EMPTY_PARAMS_OLD_BIO_DATA			= "2108";

	/***************************************************************************
	 * 검증 오류
	 **************************************************************************/
	/**
	 * 사용자 인증 실패
	 */
	public static final String VERIFY_FAIL_AUTH						= "3101";

	/**
	 * 데이터 변조 (키 복호화 실패)
	 */
	public static final String VERIFY_FAIL_DECRYPT_KEY				= "3102";

	/**
	 * 데이터 변조 (복호화 실패)
	 */
	public static final String VERIFY_FAIL_DECRYPT_DATA				= "3103";

	/**
	 * 데이터 베이스 오류
	 */
	public static final String DATABASE_ERROR						= "9101";

	public static final String JSON_TYPE_ERROR						= "9102";
}
