/*
 * Asks the KeySharp master server for an authentication number on a background thread, through the
 * shared protocol object, and yields the number on success or null otherwise.
 */
package kr.co.cu.onbank.plugins.keysharp;

import android.os.AsyncTask;

import com.dalleria.ksw.RSKSWICRProtocol;

import java.util.Hashtable;

import kr.co.cu.commonmodule.utils.LogUtil;

public class CertAuthCode extends AsyncTask<Void, Void, String> {
    private static final String TAG = CertAuthCode.class.getSimpleName();

    /** result success code */
    private static final String CODE_SUCCESS_R1 = "SC200";

    private String mMasterIp;
    private int mMasterPort;

    public CertAuthCode(String masterIp, int masterPort) {
        this.mMasterIp = masterIp;
        this.mMasterPort = masterPort;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String authCode = null;
        String code = "FAIL";
        RSKSWICRProtocol proto = RSKSWProtocol.getInstance(mMasterIp, mMasterPort);
        // The number is read from the same shared protocol object only after import1 has run. It
        // is returned only when CODE is exactly SC200, so any other or missing code gives null.
        Hashtable<String, Object> result = proto.import1();
        code = (String)result.get("CODE");
        authCode = proto.generatedNumber();

        LogUtil.d(TAG, code);
        if (CODE_SUCCESS_R1.equals(code)) {
            return authCode;
        }

        return null;
    }
}
