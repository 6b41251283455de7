/*
 * Process-wide singleton that fills default timeouts into request objects and hands them to the
 * executor of a lazily created NetworkConfiguration. The plain, multipart and download entry
 * points follow the same order. Each creates the configuration on first use, replaces a timeout of
 * -1 with the configured default and calls the listener's preStart on the caller's thread. Only
 * then does it execute the matching runnable.
 */
package kr.co.cu.onbank.network;

import kr.co.cu.onbank.network.listener.NetworkExtendsListener;

/**
 * <PRE>
 * 1. About       : NetworkLoader 객체를 생성한다.
 * 2. ClassName   : NetworkLoader
 * </PRE>
 */
public class NetworkLoader {

    //volatile 동기 키워드 자동 적용 연산으로 쓰레드 안전
    private static volatile NetworkLoader instance = null;
    /**
     * Created by whichever send method runs first, then shared by all three.
     */
    private NetworkConfiguration configuration;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * without taking the lock on every call.
     */
    public static NetworkLoader getInstance() {
        if (instance == null) {
            synchronized (NetworkLoader.class) {
                if (instance == null) {
                    instance = new NetworkLoader();
                }
            }
        }
        return instance;
    }

    private NetworkLoader() {
    }

    /**
     * Null data or a null context throws IllegalArgumentException before any configuration or
     * timeout is touched.
     */
    public void sendRequest(NetworkData networkData) {
        if (networkData == null) {
            throw new IllegalArgumentException("NetworkData 값 Null");
        }
        if (networkData.getContext() == null) {
            throw new IllegalArgumentException("NetworkData Context 값 Null");
        }

        if (configuration == null) {
            configuration = new NetworkConfiguration();
        }

        // A value of -1 means unset and gets the configured default; any other value, such as
        // 5000, is kept as given.
        if (networkData.getReadTimeOut() == -1) {
            networkData.setReadTimeOut(configuration.readTimeOut);
        }

        if (networkData.getConnectionTimeOut() == -1) {
            networkData.setConnectionTimeOut(configuration.connectionTimeOut);
        }

        // preStart runs synchronously before the task is queued, so it always precedes the
        // runnable's work.
        if (networkData.getNetworkListener() != null) {
            networkData.getNetworkListener().preStart(networkData);
        }

        configuration.taskExecutor.execute(new NetworkRunnable(networkData));
    }


    public void sendRequestMultipart(NetworkDataMultipart networkDataMultipart) {
        if (networkDataMultipart == null) {
            throw new IllegalArgumentException("NetworkData 값 Null");
        }
        if (networkDataMultipart.getContext() == null) {
            throw new IllegalArgumentException("NetworkData Context 값 Null");
        }
        // A listener is optional here, but if present it must be a NetworkExtendsListener.
        if (networkDataMultipart.getNetworkListener() != null && !(networkDataMultipart.getNetworkListener() instanceof NetworkExtendsListener)) {
            throw new IllegalArgumentException("networkDataMultipart NetworkExtendsListener 값 틀림");
        }

        if (configuration == null) {
            configuration = new NetworkConfiguration();
        }

        if (networkDataMultipart.getReadTimeOut() == -1) {
            networkDataMultipart.setReadTimeOut(configuration.readTimeOut);
        }

        if (networkDataMultipart.getConnectionTimeOut() == -1) {
            networkDataMultipart.setConnectionTimeOut(configuration.connectionTimeOut);
        }

        if (networkDataMultipart.getNetworkListener() != null) {
            networkDataMultipart.getNetworkListener().preStart(networkDataMultipart);
        }

        configuration.taskExecutor.execute(new NetworkRunnableMultipart(networkDataMultipart));
    }


    /**
     * The download listener must be set, since preStart is called on it without a null check; no
     * null or context checks are made.
     */
    public void sendNetWorkRequestDownloader(NetworkDataDownloader networkDataDownloader){
        if(configuration == null){
            configuration =  new NetworkConfiguration();
        }

        if(networkDataDownloader.getReadTimeOut() == -1){
            // The download read timeout default is the configured value times 100, so a configured
            // 30 becomes 3000 in the same unit.
            networkDataDownloader.setReadTimeOut(configuration.readTimeOut * 100);
        }

        if(networkDataDownloader.getConnectionTimeOut() == -1){
            networkDataDownloader.setConnectionTimeOut(configuration.connectionTimeOut);
        }

        networkDataDownloader.getNetworkDownloadListener().preStart(networkDataDownloader);

        configuration.taskExecutor.execute(new NetworkRunnableDownloader(networkDataDownloader));
    }

}
