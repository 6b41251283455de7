package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.context.data.AdditionalCertInfoContext;

/**
 * The bio-certificate manager: issues and updates the certificate of an authenticator's key at
 * the certification authority named by the job (policy OID and info), and signs with it (PKCS#1,
 * PKCS#7, PDF). The certification authority is an outside service that is not here, so an issue
 * or update answers its handler with 6000 and no certificate, and a signature without a certificate
 * is refused (6065).
 */
public class OPBioCertManager {

    private static OPBioCertManager instance;

    protected final Context context;
    protected int oid;
    protected String oidInfo;
    protected AdditionalCertInfoContext oldCertInfo;

    public OPBioCertManager(Context context) {
        this.context = context;
    }

    public static synchronized OPBioCertManager getInstance(Context context) {
        if (instance == null) instance = new OPBioCertManager(context.getApplicationContext());
        return instance;
    }

    public void setOIDInfo(int oid, String oidInfo) {
        this.oid = oid;
        this.oidInfo = oidInfo;
    }

    public void setOldCertInfo(AdditionalCertInfoContext oldCertInfo) {
        this.oldCertInfo = oldCertInfo;
    }

    public void issue(byte[] keyInfo, Handler handler, int requestCode) {
        answer(handler, requestCode, 6000, "no certification authority");
    }

    public void update(byte[] keyInfo, Handler handler, int requestCode) {
        answer(handler, requestCode, 6000, "no certification authority");
    }

    public Bundle p1Sign(byte[] data, byte[] certificate, byte[] key, byte[] encPrivateKey, byte[] signReqDt) {
        return refuse(certificate);
    }

    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] key, byte[] encPrivateKey, byte[] signReqDt) {
        return refuse(certificate);
    }

    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] key, byte[] encPrivateKey, byte[] signReqDt) {
        return refuse(certificate);
    }

    private static Bundle refuse(byte[] certificate) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 6065);
        bundle.putString("resultMsg", certificate == null ? "no certificate" : "no certification authority");
        return bundle;
    }

    protected static void answer(Handler handler, int what, int resultCode, String resultMsg) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putString("resultMsg", resultMsg);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
