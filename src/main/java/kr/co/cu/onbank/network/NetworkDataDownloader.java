/*
 * Download request description. It carries its own URL string, a download type that defaults to
 * IMAGE and a NetworkDownloadListener. NetworkLoader.sendNetWorkRequestDownloader calls preStart
 * on that listener, then executes NetworkRunnableDownloader with it.
 */
package kr.co.cu.onbank.network;

import kr.co.cu.onbank.network.listener.NetworkDownloadListener;
import kr.co.cu.onbank.utils.StringUtil;

/**
 * <PRE>
 * 1. About       : NetworkData를 상속받아 다운로드 통신의 데이터를 정의한다.
 * 2. ClassName   : NetworkDataDownloader
 * </PRE>
 */
public class NetworkDataDownloader extends NetworkData {

    private String url;
    private DownloadType downloadType = DownloadType.IMAGE;
    private NetworkDownloadListener networkDownloadListener;

    public enum DownloadType {
        IMAGE,
        PDF;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    @Override
    public void setStringUrl(String url) {
        this.url = url;
    }

    @Override
    public String getStringUrl() {
        return this.url;
    }

    @Override
    public String getUrl() {
        // The inherited networkUrl takes precedence over the string URL; a null or empty string
        // yields "".
        if (networkUrl != null) {
            return networkUrl.getUrl();
        } else if (!StringUtil.isEmpty(url)) {
            return url;
        } else {
            return "";
        }
    }

    @Override
    public boolean isValid() {
        // Validity needs a context plus a non-empty result from getUrl, so either URL source
        // satisfies it.
        return context != null && !StringUtil.isEmpty(getUrl());
    }

    /**
     * This listener is separate from the base class listener, and it is the one the download path
     * of NetworkLoader uses.
     */
    public void setNetworkListener(NetworkDownloadListener networkDownloadListener) {
        this.networkDownloadListener = networkDownloadListener;
    }

    public NetworkDownloadListener getNetworkDownloadListener() {
        return networkDownloadListener;
    }
}
