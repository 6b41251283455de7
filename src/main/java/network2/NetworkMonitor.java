/*
 * Tracks the network state for the push agent. A static check reports whether the active network
 * is Wi-Fi (or Ethernet on API 28+), and the shared instance registers or unregisters the
 * transport listeners from NetworkStateListeners. The public static lastTransportType is shared
 * with those listeners, which compare each new transport against it; it is reset to 0 when the
 * instance first receives a context. getInstance must run with a non-null context before
 * registering, since both register methods return at once without one.
 */
package network2;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import util.Logger;

public class NetworkMonitor {
    private final static String TAG = "a";
    private static class InstanceHolder {
        private static final NetworkMonitor instance = new NetworkMonitor();
    }
    private NetworkMonitor() {

    }
    public static int lastTransportType = 0;

    public static NetworkMonitor getInstance(Context context) {
        // getApplicationContext is called before setContext2's null check, so passing a null
        // context throws here.
        InstanceHolder.instance.setContext2(context.getApplicationContext());
        return InstanceHolder.instance;
    }
    private Context appContext = null;

    //===================================================

    public static boolean isConnectedWifi2(Context context) {
        // Starts true and is cleared in every non-matching case: no ConnectivityManager, a null
        // capabilities result or a transport other than Wi-Fi or Ethernet on API 28+, a missing,
        // unconnected or non-Wi-Fi network before that, or any exception. Before API 28 an
        // Ethernet connection therefore reports false.
        boolean ret = true;
        try {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( null!=conMan ) {
                if ( Build.VERSION.SDK_INT>=28 ) {
                    NetworkCapabilities nc = conMan.getNetworkCapabilities(conMan.getActiveNetwork());
                    if ( null==nc || (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) ) {
                        ret = false;
                    }
                } else {
                    NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
                    if ( null!=networkInfo ) {
                        int networkType = networkInfo.getType();
                        boolean isInline = networkInfo.isConnected();
                        if ( (ConnectivityManager.TYPE_WIFI == networkType) && isInline ) {

                        } else {
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                }
            } else {
                ret = false;
            }
        } catch(Exception e) {
            Logger.logException(e);
            ret = false;
        }
        Logger.verbose(TAG, "isConnectedWifi(context) return "+ret+" :: "+Build.VERSION.SDK_INT);
        return ret;
    }

    //===================================================

    private void setContext2(Context context) {
        if ( null!=context ) {
            if ( null==appContext ) {
                Logger.info(TAG, "setContext(...)");
                // Resetting only once, on first attach, makes the first transport seen afterwards
                // the baseline rather than a change.
                lastTransportType = 0;
                appContext = context;
            }
        }
    }

    public void registerReceiver2() {
        if ( null==appContext ) return;
        Logger.verbose(TAG, "registerReceiver()");
        try {
            // API 28+ registers a network callback filtered to cellular, Wi-Fi and Ethernet
            // transports. API 24 to 27 registers a receiver for CONNECTIVITY_ACTION, and below 24
            // nothing is registered.
            if ( Build.VERSION.SDK_INT>=28 ) {
                ConnectivityManager conMan = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder nrb = new NetworkRequest.Builder();
                nrb.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                nrb.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                nrb.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
                conMan.registerNetworkCallback(nrb.build(), NetworkStateListeners.getStateCallback2(appContext)); // android.permission.ACCESS_NETWORK_STATE
            } else if ( Build.VERSION.SDK_INT>=24 ) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                appContext.registerReceiver(NetworkStateListeners.getStateReceiver2(appContext), filter);
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
    }

    public void unregisterReceiver2() {
        if ( null==appContext ) return;
        Logger.verbose(TAG, "unregisterReceiver()");
        try {
            if ( Build.VERSION.SDK_INT>=28 ) {
                ConnectivityManager conMan = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The listeners are static single objects, so the same object given at
                // registration is the one removed. Calling the getter also resets the listeners'
                // switch counter to 0.
                conMan.unregisterNetworkCallback(NetworkStateListeners.getStateCallback2(appContext));
            } else if ( Build.VERSION.SDK_INT>=24 ) {
                appContext.unregisterReceiver(NetworkStateListeners.getStateReceiver2(appContext));
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
    }

}
