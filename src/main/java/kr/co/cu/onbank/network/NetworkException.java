package kr.co.cu.onbank.network;

/**
 * <PRE>
 * 1. About       : 모듈 개발시 필요한 Exception 클래스
 * 2. ClassName   : NetworkException
 * </PRE>
 */
public class NetworkException extends RuntimeException {
}
