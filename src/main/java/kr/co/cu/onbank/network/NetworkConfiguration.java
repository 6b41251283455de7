package kr.co.cu.onbank.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <PRE>
 * 1. About       : 통신 기본 설정 (타임아웃, 요청을 실행할 쓰레드)
 * 2. ClassName   : NetworkConfiguration
 * </PRE>
 */
public class NetworkConfiguration {

    /**
     * Milliseconds. A request whose own value is -1 takes these.
     */
    public int readTimeOut = 10000;
    public int connectionTimeOut = 10000;

    public Executor taskExecutor = Executors.newFixedThreadPool(3);
}
