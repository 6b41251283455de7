/*
 * Holds the two static listeners that watch for switches between Wi-Fi-like and cellular transport
 * and ask PushActionDispatcher to notify the agent service. Both getters reset the switch counter
 * and bind the dispatcher, so one of them must run before a listener fires. Each event maps to
 * transport 1 (Wi-Fi, plus Ethernet in the callback) or 2 (cellular), ignores other types, and
 * compares the result with NetworkMonitor.lastTransportType. Example: Wi-Fi, then cellular, then
 * Wi-Fi sets the baseline to 1, then sets the counter to 1 without dispatching, and only on the
 * return to Wi-Fi calls onConnectivityChange.
 */
package network2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.agent.PushActionDispatcher;
import util.Logger;

public class NetworkStateListeners {
    private final static String TAG = "b";

    private static PushActionDispatcher dispatcher;
    /**
     * Counts transport switches since the last getter call; while it is 0, the next switch is
     * absorbed without dispatching.
     */
    private static int transportType = 0;
    public static ConnectivityManager.NetworkCallback getStateCallback2(Context context) {
        if ( null!=context ) {
            transportType = 0;
            dispatcher = PushActionDispatcher.getInstance(context);
            return networkCallback;
        }
        Logger.error(TAG, "getStateCallback() return null");
        return null;
    }
    public static BroadcastReceiver getStateReceiver2(Context context) {
        if ( null!=context ) {
            transportType = 0;
            dispatcher = PushActionDispatcher.getInstance(context);
            return receiver;
        }
        Logger.error(TAG, "getStateReceiver() return null");
        return null;
    }

    /**
     * Used on API 24 to 27. Only a CONNECTED state on a mobile or Wi-Fi network updates the
     * tracked transport; disconnects and other states are just logged.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    do {
                        ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
                        if ( null==networkInfo ) {
                            return;
                        }
                        NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                        String typeName = networkInfo.getTypeName();
                        int networkType = networkInfo.getType();
                        if ( state==NetworkInfo.DetailedState.CONNECTED ) {
                            Logger.debug(TAG, "CONNECTIVITY_ACTION CONNECTED "+typeName+"/"+transportType);
                            int transport = 0;
                            if ( ConnectivityManager.TYPE_MOBILE == networkType ) {
                                transport = 2;
                            } else if ( ConnectivityManager.TYPE_WIFI == networkType ) {
                                transport = 1;
                            }
                            // The break leaves the do/while, skipping the comparison for network
                            // types other than mobile and Wi-Fi.
                            if ( 0==transport ) break; // nothing
                            if ( 0==NetworkMonitor.lastTransportType ) {
                                NetworkMonitor.lastTransportType = transport;
                            } else if ( transport!= NetworkMonitor.lastTransportType ) {
                                NetworkMonitor.lastTransportType = transport;
                                // The first switch after a reset only sets the counter to 1; later
                                // switches increment it and dispatch.
                                if ( 0==transportType ) {
                                    transportType = 1;
                                } else {
                                    transportType++;
                                    dispatcher.onConnectivityChange();
                                }
                            } else {
                                // nothing
                            }
                        } else if ( state==NetworkInfo.DetailedState.DISCONNECTED ) {
                            Logger.debug(TAG, "CONNECTIVITY_ACTION DISCONNECTED"+typeName);
                        } else {
                            Logger.debug(TAG, "CONNECTIVITY_ACTION "+state+" "+typeName);
                        }
                    } while(false);
                    break;
                default:
                    Logger.debug(TAG, "UNKNOWN ACTION");
                    break;
            }
        }
    };

    //===============================================================

    private static final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            if ( null!=networkCapabilities ) {
                int transport = 0;
                // Cellular is tested first, so a network that reports several transports counts as
                // 2.
                if ( networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ) {
                    Logger.debug(TAG, "CAPABILITY_CHANGE TRANSPORT_CELLULAR"+transportType);
                    transport = 2;
                } else if ( networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ) {
                    Logger.debug(TAG, "CAPABILITY_CHANGE TRANSPORT_WIFI"+transportType);
                    transport = 1;
                } else if ( networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ) {
                    Logger.debug(TAG, "CAPABILITY_CHANGE TRANSPORT_ETHERNET"+transportType);
                    transport = 1;
                } else {
                    Logger.debug(TAG, "CAPABILITY_CHANGE UNKNOWN"+transportType);
                }
                if ( 0==transport ) return; // nothing
                if ( 0==NetworkMonitor.lastTransportType ) {
                    NetworkMonitor.lastTransportType = transport;
                } else if ( transport!= NetworkMonitor.lastTransportType ) {
                    NetworkMonitor.lastTransportType = transport;
                    if ( 0==transportType ) {
                        transportType = 1;
                    } else {
                        transportType++;
                        dispatcher.onConnectivityChange();
                    }
                } else {
                    // nothing
                }
            }
        }
    };

}
