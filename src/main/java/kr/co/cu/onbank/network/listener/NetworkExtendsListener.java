/*
 * Adds progress and stop callbacks, taking NetworkDataMultipart, to the NetworkListener callbacks.
 */
package kr.co.cu.onbank.network.listener;

import kr.co.cu.onbank.network.NetworkDataMultipart;

public interface NetworkExtendsListener extends NetworkListener {

    void onProgress(NetworkDataMultipart data);
    void onStop(NetworkDataMultipart data);
}
