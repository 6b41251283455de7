/*
 * Callbacks around a NetworkDataDownloader request for before start, background work, success and
 * error, each receiving the downloader.
 */
package kr.co.cu.onbank.network.listener;

import kr.co.cu.onbank.network.NetworkDataDownloader;

public interface NetworkDownloadListener {

    void preStart(NetworkDataDownloader data);
    void doInBackground(NetworkDataDownloader data);
    void onSuccess(NetworkDataDownloader data);
    void onError(NetworkDataDownloader data);
}
