/*
 * Collects device, build, telephony, network and app-package details, reading the static Build
 * fields directly and querying Android system services through the Context given to the
 * constructor. Phone number, carrier name and the Base64 MAC address are kept in static fields. A
 * value fetched through any instance, or through the static MAC helper, is therefore reused by
 * later calls in the process until clearCache resets it. A cached value is returned only when it
 * is non-empty, so null or empty results are looked up again on the next call. The phone,
 * operator, carrier and version lookups catch and log failures, while the Android ID, ringer mode
 * and MAC lookups have no catch and let exceptions escape.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.dalleria.common.logger.OnePassLogger;

/**
 * <b>디바이스 관련 정보 클래스.</b>
 * **/
public class PhoneInfo {
    /* 로그 태그 */
    private static final String LOG_TAG = "DevicePhoneInfo";

    /* 컨텍스트 */
    Context context;

    /* 디바이스의 imei 정보를 저장할 키이름 */
    private static final String IMEI_PREF_KEY = "onepass_sdk_imei";

    /* 디바이스 정보 캐시값 */
    private static String cachedDeviceId = null;
    /**
     * Static, so every PhoneInfo instance and the static methods read and write the same values
     * for the life of the process; clearCache is the only code here that resets them.
     */
    private static String cachedMacAddress = null;
    private static String cachedSubscriberId = null;
    private static String cachedPhoneNumber = null;
    private static String cachedCarrier = null;

    /**
     * Constructor
     *
     * @param context
     */
    public PhoneInfo(Context context) {
        // The non-static lookups other than the Build getters go through this context, so a null
        // context makes those lookups fail.
        this.context = context;
    }

    /**
     * 디바이스명
     */

    public String getDevice() {
        // The Build getters read values fixed in the system image, so they need neither the
        // context nor the caches.
        return Build.DEVICE;
    }

    /**
     * 디바이스 빌드 표시명
     */

    public String getDisplay() {
        return Build.DISPLAY;
    }

    /**
     * 빌드 호스트명
     */

    public String getHost() {
        return Build.HOST;
    }

    /**
     * 디바이스 제조사명
     */

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 디바이스 모델명
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * 디바이스 빌드된 시간
     */
    public long getBuildTime() {
        // Build.TIME is a millisecond timestamp, hence the long return type.
        return Build.TIME;
    }

    /**
     * 빌드 사용자 명
     */
    public String getUser() {
        return Build.USER;
    }

    /**
     * 디바이스 빌드 ID
     */
    public String getId() {
        return Build.ID;
    }

    /**
     * 디바이스 전화번호 얻기
     */

    public String getPhoneNumber() {
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        // Only a non-empty cached number is reused; a null result from an earlier failure leads to
        // a fresh query.
        if( cachedPhoneNumber != null && !cachedPhoneNumber.isEmpty()) {
            OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
            return cachedPhoneNumber;
        } else {
            OnePassLogger.i( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        }
        String phoneNumber = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService( TrustedFacets.decode( "" ));
            // Any exception ends in a null result through the catch below, including the
            // NullPointerException that startsWith throws when no line number is available.
            phoneNumber = tm.getLine1Number();
            if( phoneNumber.startsWith( AttestationCertificateChain.decode( "" ))) {
                // String.replace removes every occurrence of the decoded pattern, not only the
                // leading one, so the prefix check only decides whether the removal runs.
                phoneNumber = phoneNumber.replace( TrustedFacets.decode( "" ), "" );
            }

        } catch( Exception e ) {
            OnePassLogger.e( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ) + e.getMessage());
            phoneNumber = null;
        }
        // Stored even when null, which keeps the cache empty so the next call queries again.
        cachedPhoneNumber = phoneNumber;
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        return phoneNumber;
    }

    /**
     * 디바이스 네트워크 사업자명 얻기
     */
    public String getNetworkOperatorName() {
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        String mnc = null;

        try {
            TelephonyManager tMan = (TelephonyManager) context.getSystemService( AttestationCertificateChain.decode( "" ));
            OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
            // Not cached: every call asks the telephony service again, and any exception yields
            // null.
            mnc = tMan.getNetworkOperatorName();
            return mnc;

        } catch( Exception e ) {
            OnePassLogger.e( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ) + e.getMessage());
            OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
            return null;
        }

    }

    /**
     * 디바이스 MNC를 통해 통신사 이름 얻기
     */
    public String getCarrierName() {
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        String carrierName = null;
        if( cachedCarrier != null && !cachedCarrier.isEmpty()) {
            OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
            return cachedCarrier;
        } else {
            OnePassLogger.i( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        }
        try {
            TelephonyManager tMan = (TelephonyManager) context.getSystemService( TrustedFacets.decode( "" ));
            // getNetworkOperator gives the MCC and MNC digits as one string, so "45008" parses to
            // the int 45008 matched below. An empty or non-numeric string throws
            // NumberFormatException, and the catch turns that into null.
            carrierName = tMan.getNetworkOperator();

            int mnc = Integer.parseInt( carrierName );
            // The three case groups and the default each assign their own name string, and any
            // code not listed falls to the default branch.
            switch( mnc ) {
                case 45008:
                case 45004:
                case 45002:
                    carrierName = "";
                    break;
                case 45011:
                case 45005:
                case 45003:
                    carrierName = "";
                    break;
                case 45006:
                    carrierName = "";
                    break;
                default:
                    carrierName = "";
                    break;
            }
        } catch( Exception x ) {
            OnePassLogger.e( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ) + x.getMessage());
            carrierName = null;
        }
        // Cached even when null after a failure; the non-empty check above means such a result is
        // queried again next time.
        cachedCarrier = carrierName;
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        return carrierName;
    }

    /**
     * 디바이스 ANDROID_ID 얻기
     */
    public String getAndroidId() {
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        // Read fresh on each call with no caching and no catch, so a resolver failure reaches the
        // caller.
        String android_id = Settings.Secure.getString( context.getContentResolver(), AttestationCertificateChain.decode( "" ));
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        return android_id;
    }

    /**
     * 디바이스 볼륨 모드 얻기
     */
    public int getRingerMode() {
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        AudioManager audioManager = (AudioManager) context.getSystemService( TrustedFacets.decode( "" ));
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        // Returns the AudioManager ringer mode constant (normal, silent or vibrate); there is no
        // catch, so a missing service propagates an exception.
        return audioManager.getRingerMode();
    }

    /**
     * 디바이스 애플리케이션 버전명
     */
    public String getAppVersionName() {
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        String versionName = null;
        try {
            // Looks up the calling app's own package with flags 0, so versionName comes straight
            // from its manifest.
            PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            versionName = pi.versionName;

        } catch( PackageManager.NameNotFoundException e ) {
            OnePassLogger.e( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ) + e.getMessage());
            OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
            // On a missing package the method returns a decoded fallback string instead of null.
            return AttestationCertificateChain.decode( "" );
        }
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        return versionName;
    }

    /**
     * Activity가 있는 디바이스 애플리케이션 버전명
     */
    public static String getAppVersionNameFromActivity( Activity activity ) {
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        String versionName = null;
        try {
            // Static variant for callers that hold an Activity rather than a PhoneInfo; it passes
            // GET_META_DATA where getAppVersionName passes 0.
            PackageInfo pi = activity.getPackageManager().getPackageInfo( activity.getPackageName(), PackageManager.GET_META_DATA );
            versionName = pi.versionName;

        } catch( PackageManager.NameNotFoundException e ) {
            OnePassLogger.e( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ) + e.getMessage());
            return TrustedFacets.decode( "" );
        }
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        return versionName;
    }


    /**
     * Activity가 있는 디바이스 애플리케이션 버전코드
     */
    public static int getAppVersionCode( Activity activity ) {
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        PackageInfo pi;
        // Starts at 0, and that 0 is what the caller gets when the package lookup fails.
        int versionCode = 0;
        try {
            pi = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
            versionCode = pi.versionCode;

        } catch( PackageManager.NameNotFoundException e ) {
            OnePassLogger.e( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ) + e.getMessage());
        }
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        return versionCode;
    }

    /**
     * Wifi 연결된 Mac Address 값을 Base64로 인코딩하여 반환한다.
     */
    public static String getMacAddress2( Context context ) {
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        // A hit returns the stored Base64 text as is, including the line terminator added when it
        // was encoded.
        if( cachedMacAddress != null && !cachedMacAddress.isEmpty()) {
            OnePassLogger.i( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ) + cachedMacAddress );
            OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
            return cachedMacAddress;
        } else {
            OnePassLogger.i( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        }

        String macAddress = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService( AttestationCertificateChain.decode( "" ));
        WifiInfo info = wifiManager.getConnectionInfo();

        macAddress = info.getMacAddress();
        // A null address returns an empty string without caching, so a later call tries the Wi-Fi
        // service again.
        if( macAddress == null ) {
            OnePassLogger.w( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
            OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
            return "";
        }

        // getBytes uses the platform default charset. Base64.DEFAULT appends a newline, so a
        // 17-byte colon-separated address encodes to 24 characters plus that newline.
        byte[] encodedBytes = Base64.encode( macAddress.getBytes(), Base64.DEFAULT );
        cachedMacAddress = new String( encodedBytes );
        OnePassLogger.i( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ) + cachedMacAddress );
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        // Hands back a new String built from the cached text rather than the cached reference.
        return new String( cachedMacAddress );
    }

    /**
     * Device ID 값을 반환한다.
     */
    public static String getDeviceId( Context context ) {
        // Delegates entirely to RaonUtil; nothing here reads or writes cachedDeviceId.
        return RaonUtil.getDeviceID( context );
    }

    /**
     * 디바이스 IMEI 값을 저장한다.
     */
    private static void saveImei( String imei, Context context ) {
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
        OnePassLogger.i( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ) + imei );
        // Writes to the context's default shared preferences; commit writes synchronously before
        // returning.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor editor = pref.edit();
        editor.putString( IMEI_PREF_KEY, imei );
        editor.commit();
        OnePassLogger.d( LOG_TAG, TrustedFacets.decode( "" ), AttestationCertificateChain.decode( "" ));
    }

    /**
     * 디바이스에 저장된 imei 값을 불러온다.
     */
    private static String loadImei( Context context ) {
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        String imei = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        // Yields an empty string when nothing was saved, both through the contains check and
        // through the getString default.
        if( pref.contains( IMEI_PREF_KEY ) ) {
            imei = pref.getString( IMEI_PREF_KEY, "" );
        }
        OnePassLogger.i( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ) + imei );
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        return imei;
    }

    /**
     * 캐시정보를 초기화 한다.
     */
    public static void clearCache() {
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
        // Resets only the in-memory caches; the IMEI saved in shared preferences is left
        // untouched.
        cachedDeviceId = null;
        cachedMacAddress = null;
        cachedSubscriberId = null;
        cachedPhoneNumber = null;
        cachedCarrier = null;
        OnePassLogger.d( LOG_TAG, AttestationCertificateChain.decode( "" ), TrustedFacets.decode( "" ));
    }

    public String getPlaceholder() {
        // Returns a constant and uses neither the context nor any cache.
        return "";
    }

}
