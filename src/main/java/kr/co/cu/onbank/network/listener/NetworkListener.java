/*
 * Callbacks for a NetworkData request for before start, background work, success and error.
 */
package kr.co.cu.onbank.network.listener;

import kr.co.cu.onbank.network.NetworkData;

public interface NetworkListener {

    void preStart(NetworkData data);
    void doInBackground(NetworkData data);
    void onSuccess(NetworkData data);
    void onError(NetworkData data);

}
