/*
 * Reports and adjusts the device's network state through the Android connectivity and Wi-Fi
 * services. checkConnection prefers Wi-Fi: a connected Wi-Fi link wins, it can otherwise switch
 * Wi-Fi on when wifiAutoEnable is set, and it falls back to mobile data last. Each check refreshes
 * the cached NetworkInfo fields and state flags held in this instance. The class also carries a
 * static XOR string decoder with two alias names.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalleria.mvaccine.crypto.BerCodec;
import com.dalleria.mvaccine.crypto.ErrorMessages;

public final class AutoConnections
{
    private ConfigDao cfgDao;
    private boolean wifiAutoEnable;
    /**
     * Only stored and returned by its getter and setter in this code.
     */
    private boolean forceWifi;
    
    private boolean wifiAvailable;
    private boolean wifiConnected;
    private boolean mobileConnected;
    private boolean mobileAvailable;
    
    private boolean connected;
    private boolean networkReady;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    
    public AutoConnections(Context context)
    {
    	telephonyManager = (TelephonyManager)context.getSystemService(BerCodec.decode(""));
        
        wifiManager = (WifiManager)context.getSystemService(ErrorMessages.decode(""));
        connectivityManager = (ConnectivityManager)context.getSystemService(BerCodec.decode(""));
    }
    
    public boolean isNetworkReady() {
        // Network types 1 and 0 are the ConnectivityManager Wi-Fi and mobile types.
        wifiInfo = connectivityManager.getNetworkInfo(1);
        mobileInfo = connectivityManager.getNetworkInfo(0);
        boolean mobileReady = mobileInfo != null && mobileInfo.isConnected();
        if(!wifiInfo.isConnected() && !mobileReady && (wifiInfo.isConnected() || mobileReady))
            ;
        // True when either the Wi-Fi or the mobile link is connected; a null mobile entry counts
        // as not connected.
        return wifiInfo.isConnected() || mobileReady;
    }
    
    public boolean checkConnection()
    {
        wifiInfo = connectivityManager.getNetworkInfo(1);
        mobileInfo = connectivityManager.getNetworkInfo(0);
        
        wifiAvailable = wifiInfo.isAvailable();
        wifiConnected = wifiInfo.isConnected();
        
        // A connected Wi-Fi link ends the check before any logging or mobile lookup.
        if(wifiConnected)
            return true;
        if(Constants.debug)
        {
            Log.d("SmartMedic", new StringBuilder().insert(0, ErrorMessages.decode("")).append(wifiConnected).toString());
            Log.d("SmartMedic", new StringBuilder().insert(0, BerCodec.decode("")).append(wifiAvailable).toString());
            Log.d("SmartMedic", new StringBuilder().insert(0, ErrorMessages.decode("")).append(wifiAutoEnable).toString());
        }
        // Without auto-enable, isWifi stays false and the check moves straight on to mobile.
        boolean isWifi = false;
        if(wifiAutoEnable)
            try
            {
                isWifi = enableWifi(true);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        if(isWifi)
            return true;
        // When there is no mobile NetworkInfo, the two mobile flags keep their values from the
        // previous call, which are false on a new instance.
        if(mobileInfo != null)
        {
            mobileConnected = mobileInfo.isConnected();
            mobileAvailable = mobileInfo.isAvailable();
        }
        if(Constants.debug)
        {
            Log.d("SmartMedic", new StringBuilder().insert(0, BerCodec.decode("")).append(mobileAvailable).toString());
            Log.d("SmartMedic", new StringBuilder().insert(0, ErrorMessages.decode("")).append(mobileConnected).toString());
        }
        // isWifi is always false here, since a true value returned above, so the result equals
        // mobileConnected.
        return mobileConnected ? true : isWifi;
    }
    
    /**
     * With enable false, Wi-Fi is switched off if it is on and true is returned. With enable true
     * and Wi-Fi already on, the result is whether it is connected now. Otherwise it requests Wi-Fi
     * on and answers from tmpInfo, which was read before that request.
     */
    public boolean enableWifi(boolean enable) throws Exception
    {
        NetworkInfo tmpInfo = connectivityManager.getNetworkInfo(1);
        wifiAvailable = tmpInfo.isAvailable();
        wifiConnected = tmpInfo.isConnected();
        if(!enable) {
            if(wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
            return true;
        }
        if(wifiManager.isWifiEnabled()) return wifiConnected;
        else wifiManager.setWifiEnabled(true);
        if(wifiAvailable && tmpInfo.isConnectedOrConnecting() && tmpInfo.isConnected())
            return true;
        else
            return false;
    }
    
    public boolean getForceWifi()
    {
        return forceWifi;
    }
    
    public void setForceWifi(boolean flag)
    {
        forceWifi = flag;
    }
    
    public boolean getWifiAutoEnable()
    {
        return wifiAutoEnable;
    }
    
    public void setWifiAutoEnable(boolean flag)
    {
        wifiAutoEnable = flag;
    }

    /**
     * The last character is XORed with 0x60, the one before it with 0x50, and so on. A character's
     * key therefore depends on its distance from the end, not on its index. Passing a non-String
     * throws ClassCastException.
     */
    public static String decode(Object obj)
     {
         String s = (String)obj;
         int length = s.length();
         char ac[] = new char[length];
         int i = length - 1;
         // walk backwards, alternating the XOR key between 0x60 and 0x50
         while(i >= 0)
         {
             // A one-character string takes only this step and then ends at the j < 0 break.
             ac[i] = (char)(s.charAt(i) ^ 0x60);
             int j = i - 1;
             if(j < 0)
                 break;
             i = j - 1;
             ac[j] = (char)(s.charAt(j) ^ 0x50);
         }
         return new String(ac);
     }

    // Another name of decode, used by the callers.
    public static String decodeString(Object o) {
        return decode(o);
    }

    // Another name of decode, used by the callers.
    public static String unscramble(Object o) {
        return decode(o);
    }

    // Another name of isNetworkReady, used by the callers.
    public boolean isConnected() {
        return isNetworkReady();
    }
}
