/*
 * Holds fixed error message strings as public constants, five written in Korean and the rest in
 * English.
 */
package com.priretec.lockmodule.core;

public class PatternErrorMessages {
    
    /**
     * Korean for: the data file does not exist.
     */
    public static final String NO_DATA_FILE = "데이터 파일이 존재하지 않습니다";
    /**
     * Korean for: failed to save the file.
     */
    public static final String FILE_SAVE_FAILED = "파일 저장에 실패했습니다";
    public static final String ENCRYPT_PATTERN_FAILED = "failed to Encrypt Pattern";
    public static final String CREATE_TABLE_FAILED = "filaed to generate DB Table";
    public static final String CREATE_KEY_FAILED = "failed to create KEY";
    public static final String DECRYPT_PATTERN_FAILED = "failed to Decrypt Pattern";
    /**
     * Korean for: this is an internal error.
     */
    public static final String INTERNAL_ERROR = "내부 오류입니다";
    public static final String CREATE_HASH_FAILED = "failed to create HASH";
    public static final String DELETE_KEY_FAILED = "failed to delete KEY";
    public static final String INSERT_DATA_FAILED = "failed to Insert Data";
    public static final String BASE64_ENCODE_FAILED = "failed to Base64 Encoding";
    public static final String NO_KEY_VALUE = "no Key Value";
    public static final String CLOSE_SQL_FAILED = "failed to Close SQL";
    public static final String DECRYPT_FAILED = "failed to Decrypt";
    public static final String ENCRYPT_FAILED = "failed to Encrypt";
    public static final String OPEN_SQL_FAILED = "failed to Open SQL";
    /**
     * Korean for: failed to load the file.
     */
    public static final String FILE_LOAD_FAILED = "파일 로딩에 실패했습니다";
    public static final String CREATE_SR_FAILED = "failed to create SR";
    public static final String BASE64_DECODE_FAILED = "failed to Base64 Decoding";
    /**
     * Korean for: there is no registered data. NO_REGISTERED_RECORD below says the same in
     * English, but the two strings differ, so code that compares message text must check the right
     * one.
     */
    public static final String NO_REGISTERED_DATA = "등록된 데이터가 없습니다";
    public static final String DELETE_DATA_FAILED = "failed to Delete Data";
    public static final String CREATE_KEYSTORE_FAILED = "failed to create craete Key Store Instance";
    public static final String NO_REGISTERED_RECORD = "no Registered Data";
    
}
