package com.dalleria.ksw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSCertificatePolicies;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPem;
import com.dalleria.crypto.KSSeed;
import com.dalleria.crypto.KSString;
import com.dalleria.crypto.QRByteDataBean;
import com.dalleria.crypto.ReqInfoBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

/**
 * <p>RSKSWQRRelay 클래스는 QR 코드를 통한 Relay 인증서를 설치하는데 필요한 클래스입니다.</p>
 *
 * <p>인증 코드 QR 이미지를 스캔한 데이터를 전달받아 QR 데이터 정보에 따른 Relay 인증서 관련 데이터를 제공합니다.
 * Relay 인증서 발급 서버와의 통신을 담당합니다.<p/>
 */
public final class RSKSWQRRelay extends RSKSWCertRelay {
    /** QR 코드 정보 데이터 값 중 Asset 디렉토리에서 파일을 읽음을 나타내는 상수 */
    public static String QRRELAY_ENC_ASSET = "";

    /** QR 코드 정보 데이터 값 중 Base64 문자열 값을 나타내는 상수 */
    public static String QRRELAY_ENC_BASE64 = "";

    /** QR 코드 정보 데이터 값 중 Hex 문자열 값을 나타내는 상수 */
    public static String QRRELAY_ENC_HEX = "hex";

    /** QR 코드 정보 데이터 값 중PEM 형식 문자열 값을 나타내는 상수 */
    public static String QRRELAY_ENC_PEM = "";

    /** RSKSWQRRelay 생성자 파라미터, 파일 형식을 구분하기 위해 사용하는 상수 */
    public static String[] QRRELAY_ENC = {QRRELAY_ENC_ASSET, QRRELAY_ENC_BASE64, QRRELAY_ENC_HEX, QRRELAY_ENC_PEM};

    /** 빈값입니다. */
    protected static final String emptyValue = "";

    /** 서버에서 발급받은 인증서입니다. */
    private byte[] cert = null;

    /** 서버에서 발급받은 개인키입니다. */
    private byte[] key = null;

    /** 서버에서 발급받은 KM 인증서입니다. */
    private byte[] kmCert = null;

    /** 서버에서 발급받은 KM 개인키입니다. */
    private byte[] kmKey = null;

    /** 사용하고 있는 Context 입니다. */
    Context context = null;

    /**
     * QRByteDataBean 객체입니다.
     * 인증 코드 QR 이미지에 대한 정보들을 가집니다.
     */
    private QRByteDataBean qrDataBean;

    /** 인증 서버 URL 입니다. */
    private static String serverUrl;

    /** private 서버 URL 입니다. */
    private static String privateServerUrl;

    /**
     * 스캔 QR 코드를 QR 코드에 대한 데이터 정보로 파싱합니다.
     *
     * @param qrBytes - 스캔 QR 코드에 대한 Byte 배열
     * @return - 파싱된 QR 코드 데이터 정보
     */
    private QRByteDataBean parseQrBytes(byte[] qrBytes) {
        int len;
        QRByteDataBean qrDataBean = new QRByteDataBean();

        qrDataBean.setType(qrBytes[0]);
        qrDataBean.setVersion(qrBytes[1]);
        qrDataBean.setServiceCode(qrBytes[2]);
        byte[] temp = new byte[len = (qrBytes[3] & 0xFF)];
        System.arraycopy(qrBytes, 4, temp, 0, temp.length);
        qrDataBean.setUrl(temp);

        int start = 4 + len;
        temp = new byte[len = (qrBytes[start] & 0xFF)];
        System.arraycopy(qrBytes, start + 1, temp, 0, temp.length);
        qrDataBean.setAuthNumber(temp);

        start += 1 + len;
        temp = new byte[len = (qrBytes[start] & 0xFF)];
        System.arraycopy(qrBytes, start + 1, temp, 0, temp.length);
        qrDataBean.setKey(temp);

        return qrDataBean;
    }

    /**
     * RSKSWQRRelay 클래스의 생성자로, QR 코드 스캔 데이터값 및 파일 위치에 대한 값을 전달합니다.
     * 
     * <p>
     * <strong>Cert 파일 생성 위치에 따른 encType 변수 지정 값</strong>
     * <ul>
     * <li> asset 디렉토리 경로 - QRRELAY_ENC_ASSET 값 </li>
     * <li> Base64 문자열 값 - {@link RSKSWQRRelay#QRRELAY_ENC_BASE64 QRRELAY_ENC_BASE64} 값 </li>
     * <li> Hex 문자열 값 - {@link RSKSWQRRelay#QRRELAY_ENC_HEX QRRELAY_ENC_HEX} 값 </li>
     * <li> PEM 형식 문자열 값 - {@link RSKSWQRRelay#QRRELAY_ENC_PEM QRRELAY_ENC_PEM} 값 </li>
     * </ul>
     * </p>
     * 
     * @param encQRString - QR 코드 이미지를 스캔하여 반환된 Base64 String 값
     * @param encCert - encType 에 해당하는 값에 따라 생성된 Cert 값
     * @param ctx - 사용하고 있는 Activity 의 Context
     * @param encType - Cert 생성 파일 위치 값
     * @throws RSKSWException - QR 데이터의 Cert 발급과정에서 발생하는 예외오류
     */
    public RSKSWQRRelay(String encQRString, String encCert, Context ctx, String encType) throws RSKSWException {
        this(encQRString, encCert, ctx, encType, null);
    }

    /**     
     * RSKSWQRRelay 클래스의 생성자로, QR 코드 스캔 데이터값 및 파일 위치에 대한 값을 전달합니다.
     * 
     * <p>
     * <strong>Cert 파일 생성 위치에 따른 QRRelayEnc 변수 지정 값</strong>
     * <ul>
     * <li> asset 디렉토리 경로 - QRRELAY_ENC_ASSET 값 </li>
     * <li> Base64 문자열 값 - {@link RSKSWQRRelay#QRRELAY_ENC_BASE64 QRRELAY_ENC_BASE64} 값 </li>
     * <li> Hex 문자열 값 - {@link RSKSWQRRelay#QRRELAY_ENC_HEX QRRELAY_ENC_HEX} 값 </li>
     * <li> PEM 형식 문자열 값 - {@link RSKSWQRRelay#QRRELAY_ENC_PEM QRRELAY_ENC_PEM} 값 </li>
     * </ul>
     * </p>
     * 
     * @param encQRString - QR 코드 이미지를 스캔하여 반환된 Base64 String 값
     * @param encCert - encType 의 QRRELAY_ENC 값에 따라 입력된 Cert 값
     * @param ctx - 사용하고 있는 Activity 의 Context
     * @param encType - Cert 파일 위치 값
     * @param serverUrl - 인증 서버 URL
     * @throws RSKSWException - QR 데이터의 Cert 발급과정에서 발생하는 예외오류
     */
    public RSKSWQRRelay(String encQRString, String encCert, Context ctx, String encType, String serverUrl)
            throws RSKSWException {
        this.context = ctx;
        this.serverUrl = serverUrl;

        RSKSWLibrary.getInstance(ctx);
        int stat = RSKSWLibrary.getLibraryState(RSKSWLibrary.appContext);
        if (stat < 0) {
            throw new RSKSWException(stat);
        }

        byte[] encQRBytes;
        try {
            encQRBytes = KSBase64.decode(encQRString.trim());
        } catch (Exception e) {
            throw new RSKSWException(-8823);
        }

        byte[] qrByteInfo = new byte[1000];
        int qrInfoLen = KSNative.getInstance().qrdecrypt(qrByteInfo, encQRBytes, encQRBytes.length, securityLevel);
        if ((qrInfoLen == -1) || (qrInfoLen < 0)) {
            throw new RSKSWException(-8823);
        }
        byte[] encryptQRByte = new byte[qrInfoLen];
        System.arraycopy(qrByteInfo, 0, encryptQRByte, 0, qrInfoLen);
        this.qrDataBean = parseQrBytes(encryptQRByte);

        loadKmData(encCert, ctx, encType);
    }

    /**
     * QR 코드 스캔 데이터로 Relay 인증서를 발급받습니다.
     * 
     * @param encQRString - QR 코드 이미지를 스캔하여 반환된 QR String 값
     * @param encCert - asset 디렉토리의 인증서 파일 경로
     * @param ctx - 사용하고 있는 Activity 의 Context
     * @throws RSKSWException - QR 데이터의 Cert 발급과정에서 발생하는 예외오류
     */
    public RSKSWQRRelay(String encQRString, String encCert, Context ctx) throws RSKSWException {
        this(encQRString, encCert, ctx, QRRELAY_ENC_ASSET);
    }

    /**
     * Local 디바이스 및 어플리케이션의 상태를 가져옵니다.
     *
     * @param ctx - 사용하고 있는 Activity 의 Context
     * @return - 라이브러리 상태 값
     */
    public static int getLibraryState(Context ctx) {
        RSKSWLibrary.getInstance(ctx);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.appContext);
    }

    /**
     * 발급받은 개인키 값을 반환합니다.
     * 
     * @return - 개인키
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * 발급받은 인증서 값을 반환합니다.
     * 
     * @return - 인증서 값
     */
    public byte[] getCert() {
        return cert;
    }

    /**
     * private 서버 Url 값을 설정합니다.
     * 
     * @param privateServerUrl - private 서버 url
     */
    public static void setPrivateServerUrl(String privateServerUrl) {
        RSKSWQRRelay.privateServerUrl = privateServerUrl;
    }

    /**
     * 발급받은 KM 인증서를 반환합니다.
     * 
     * @return - KM 인증서 값
     */
    public byte[] getKmCert() {
        return kmCert;
    }

    /**
     * 발급받은 KM 개인키 값을 반환합니다.
     * 
     * @return - KM 개인키 값
     */
    public byte[] getKmKey() {
        return kmKey;
    }

    /**
     * private 서버 url 값을 반환합니다.
     *
     * @return - private 서버 url 값
     */
    public static String getPrivateServerUrl() {
        return privateServerUrl == null ? emptyValue : privateServerUrl;
    }

    /**
     * 서버 Url 값을 반환합니다.
     *
     * @return - 서버 URL 값
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * 인증서 발급에 필요한 인증서와 서버 정보를 전송합니다.
     *
     * @param url - 서버 url
     * @param params - 파람값
     * @param encCert - 인증서 값
     * @param encType - 파일 형식
     * @return - 결과값
     * @throws RSKSWException - KSW 내부 오류
     */
    private String requestServer(String url, HashMap params, String encCert, String encType) throws RSKSWException {
        String result = null;
        KeyStore keyStore = null;

        if (encCert != null) {
            InputStream cacertStream = null;
            if (encType.equals(QRRELAY_ENC_ASSET)) {
                AssetManager assetManager = context.getAssets();
                try {
                    cacertStream = assetManager.open(encCert);
                } catch (IOException ioe) {
                    throw new RSKSWException(-8826);
                }
            } else if (encType.equals(QRRELAY_ENC_BASE64)) {
                byte[] decodedCert = KSBase64.decode(encCert);
                if (decodedCert == null) {
                    throw new RSKSWException(-8826);
                } else {
                    cacertStream = new ByteArrayInputStream(decodedCert);
                }
            } else if (encType.equals(QRRELAY_ENC_HEX)) {
                try {
                    byte[] decodedCert = KSHex.decode(encCert);
                    cacertStream = new ByteArrayInputStream(decodedCert);
                } catch (Exception e) {
                    throw new RSKSWException(-8826);
                }
            } else if (encType.equals(QRRELAY_ENC_PEM)) {
                try {
                    byte[] decodedCert = KSPem.decode(new String(encCert));
                    cacertStream = new ByteArrayInputStream(decodedCert);
                } catch (Exception e) {
                    throw new RSKSWException(-8826);
                }
            } else {
                throw new RSKSWException(-8826);
            }

            try {
                keyStore = KeyStore.getInstance(KSCertificatePolicies.decodeString(emptyValue));
                keyStore.load(cacertStream, KSString.decodeString(emptyValue).toCharArray());
                cacertStream.close();
            } catch (KeyStoreException e) {
                e.printStackTrace();
                throw new RSKSWException(-8837);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new RSKSWException(-8837);
            } catch (CertificateException e) {
                e.printStackTrace();
            	com.dalleria.ksw.RSKSWLog.printStackTrace(e);
                throw new RSKSWException(-8826);
            } catch (IOException ioe) {
            	com.dalleria.ksw.RSKSWLog.printStackTrace(ioe);
                throw new RSKSWException(-8826);
            }

        }

        SSLContext sslContext = null;
        try {

            TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmfactory.init(keyStore);

            sslContext = SSLContext.getInstance(KSCertificatePolicies.decodeString(emptyValue));
            sslContext.init(null, tmfactory.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RSKSWException(-8837);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            throw new RSKSWException(-8837);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            throw new RSKSWException(-8837);
        }

        try {
            HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            if (con != null) {
                String query = this.getQuery(params);
                con.setConnectTimeout(120000);
                con.setReadTimeout(120000);
                con.setRequestMethod(KSString.decodeString(emptyValue));
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);

                OutputStream os = con.getOutputStream();
                os.write(query.toString().getBytes());
                os.flush();

                int resp = con.getResponseCode();

                if (resp == HttpsURLConnection.HTTP_OK || resp == HttpsURLConnection.HTTP_CREATED) {
                    InputStream in = con.getInputStream();
                    InputStreamReader reader = new InputStreamReader(in,
                            KSCertificatePolicies.decodeString(emptyValue));

                    char buffer[] = new char[4096];

                    StringWriter writer = new StringWriter();

                    for (;;) {
                        int cnt = reader.read(buffer);
                        if (-1 == cnt) {
                            break;
                        }

                        writer.write(buffer, 0, cnt);
                    }
                    result = writer.toString();

                    con.disconnect();
                }
            }

        } catch (Exception e) {
        	com.dalleria.ksw.RSKSWLog.printStackTrace(e);
            if (e instanceof SSLHandshakeException) {
                throw new RSKSWException(-8825);
            } else if (e instanceof SSLPeerUnverifiedException) {
                throw new RSKSWException(-8829);
            } else if (e instanceof ConnectException) {
                throw new RSKSWException(-8829);
            } else if (e instanceof IOException) {
                throw new RSKSWException(-8828);
            } else if (e instanceof SocketTimeoutException) {
                throw new RSKSWException(-8828);
            }
        }
        return result;
    }

    /**
     * 사이트 URL 과 요청 섹션의 URL 과 파라미터를 파싱합니다.
     *
     * @param orgVal - 파싱할 값
     * @return - ReqInfoBean 데이터
     */
    private ReqInfoBean parseRequestUrl(String orgVal) {
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        if (orgVal == null) {
            return null;
        }

        int startIndex = orgVal.indexOf(KSCertificatePolicies.decodeString(emptyValue));
        if (startIndex < 0) {
            reqInfoBean.setAddress(orgVal);
            return reqInfoBean;
        }

        reqInfoBean.setAddress(orgVal.substring(0, startIndex));
        orgVal = orgVal.substring(startIndex);

        int equalOperator = orgVal.indexOf(KSString.decodeString(emptyValue));
        if (equalOperator != -1) {
            reqInfoBean.setName(orgVal.substring(0, equalOperator));

            reqInfoBean.setValue(orgVal.substring(equalOperator + 1));
        }
        if(reqInfoBean.getValue() == null) {
            reqInfoBean.setValue(emptyValue);
        }
        return reqInfoBean;
    }

    /**
     * 인증 서버에 인증서 발급을 요청하고, 발급받은 Relay 인증서를 저장합니다.
     *
     * @param encCert - 루트 인증서
     * @param ctx - 사용하고 있는 Activity 의 Context
     * @param encType - 인증서의 타입
     * @throws RSKSWException - 예외 처리
     */
    private void loadKmData(String encCert, Context ctx, String encType) throws RSKSWException {
        String strUrl = new String(this.qrDataBean.getUrl());

        ReqInfoBean reqInfoBean = parseRequestUrl(strUrl);

        String authString = KSCertificatePolicies.decodeString(emptyValue);
        String strAuthCode = new String(this.qrDataBean.getAuthNumber());

        reqInfoBean.setName(authString);
        reqInfoBean.setValue(strAuthCode);

        HashMap params = new HashMap();

        if (reqInfoBean.getName() != null) {
            params.put(reqInfoBean.getName(), reqInfoBean.getValue());
            try {
                StringBuilder builder = new StringBuilder();
                builder.insert(0, KSCertificatePolicies.decodeString(emptyValue));
                builder.append(android.os.Build.VERSION.RELEASE).append(emptyValue).append(android.os.Build.MODEL)
                        .append(emptyValue).append(getAppName(ctx)).append(emptyValue).append(getAppVersion(ctx));
                String userAgent = builder.toString();

                params.put(KSString.decodeString(emptyValue), URLEncoder.encode(userAgent,
                        KSString.decodeString(emptyValue)));
            } catch (UnsupportedEncodingException e) {
                throw new RSKSWException(-8835);
            }
        }

        if ((serverUrl != null) && (!reqInfoBean.getAddress().contains(serverUrl))) {
            throw new RSKSWException(-8827);
        }
        String serverResult = requestServer(reqInfoBean.getAddress(), params, encCert, encType);
        if (serverResult == null)
            throw new RSKSWException(-8825);

        String seperator = KSCertificatePolicies.decodeString(emptyValue);
        String[] retLines = serverResult.split(seperator);
        if ((retLines == null) || (retLines.length < 2))
            throw new RSKSWException(-8823);

        if (!retLines[0].equals(KSString.decodeString(emptyValue))) {
            throw new RSKSWException(retLines[1]);
        }

        byte[] encData;
        byte[] decData;
        try {
            encData = KSHex.decode(retLines[1].trim());
            decData = decryptSeed(encData);
        } catch (RSKSWException e) {
            throw new RSKSWException(e.errorCode);
        }

        int start = 0;
        int len = (decData[0] & 0xFF) * 256 + (decData[1] & 0xFF);
        this.cert = new byte[len];
        System.arraycopy(decData, 2, this.cert, 0, this.cert.length);

        start += (len + 2);
        len = (decData[start] & 0xFF) * 256 + (decData[(start + 1)] & 0xFF);
        this.key = new byte[len];
        System.arraycopy(decData, start + 2, this.key, 0, this.key.length);

        start += (len + 2);

        if (decData.length - start > 16) {
            len = (decData[start] & 0xFF) * 256 + (decData[(start + 1)] & 0xFF);

            this.kmCert = new byte[len];
            System.arraycopy(decData, start + 2, this.kmCert, 0, this.kmCert.length);

            start += (len + 2);
            len = (decData[start] & 0xFF) * 256 + (decData[(start + 1)] & 0xFF);

            this.kmKey = new byte[len];
            System.arraycopy(decData, start + 2, this.kmKey, 0, this.kmKey.length);
        }
    }

    /**
     * 어플리케이션 이름을 가져옵니다.
     * 
     * @return - 어플리케이션 이름
     */
    private static String getAppName(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        PackageManager packageManager = ctx.getPackageManager();

        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;
    }

    /**
     * 어플리케이션 버전 정보를 가져옵니다.
     * 
     * @return - 어플리케이션 버전 정보
     */
    private static String getAppVersion(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        PackageManager packageManager = ctx.getPackageManager();

        String versionName = emptyValue;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.insert(0, packageInfo.versionName);
            strBuilder.append(KSString.decodeString(emptyValue)).append(packageInfo.versionCode);
            versionName = strBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return emptyValue;
        }
        return versionName;
    }

    /**
     * SEED 로 암호화된 데이터를 복호화하여 반환 합니다.
     *
     * @param encData - 암호화된 값
     * @return - 복호화한 값
     * @throws RSKSWException - KSW 내부 오류
     */
    private byte[] decryptSeed(byte[] encData) throws RSKSWException {
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = 0;
        }

        KSSeed seed = new KSSeed();

        byte[] data = seed.CBCDecrypt(encData, this.qrDataBean.getKey(), iv);

        if (data[(data.length - 1)] > 16) {
            throw new RSKSWException(-8302);
        }

        byte[] dec = new byte[data.length];
        System.arraycopy(data, 0, dec, 0, data.length);

        return dec;
    }

    /**
     * 파람을 쿼리 형식으로 변환 합니다.
     *
     * @param params - 파람
     * @return - 쿼리 형식으로 바뀐 파람값
     * @throws UnsupportedEncodingException - 예외처리
     */
    public String getQuery(HashMap params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        Iterator itor = params.keySet().iterator();
        while (itor.hasNext()) {
            String key = (String) itor.next();
            if (first) {
                first = false;
            } else {
                builder.append(KSCertificatePolicies.decodeString(emptyValue));
            }
            builder.append(URLEncoder.encode(key, KSString.decodeString(emptyValue)));
            builder.append(KSCertificatePolicies.decodeString(emptyValue));
            builder.append(URLEncoder.encode(((String) params.get(key)).toString(),
                    KSString.decodeString(emptyValue)));
        }
        return builder.toString();
    }
}
