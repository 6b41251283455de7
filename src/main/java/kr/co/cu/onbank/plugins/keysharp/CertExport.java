/*
 * Sends the signing certificate and private key for one subject DN, together with an
 * authentication number, to the KeySharp master server on a background thread. The certificate
 * source depends on the platform level. Below Android R the constructor searches the
 * CertListManager list up front; from R on, doInBackground reads raw DER data from CoreWrapper at
 * run time. The result string is empty on success and otherwise carries an error message.
 */
package kr.co.cu.onbank.plugins.keysharp;

import android.os.AsyncTask;
import android.os.Build;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.core.CoreWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

import kr.co.cu.commonmodule.utils.LogUtil;

public class CertExport extends AsyncTask<Void, Void, String> {
    private static final String TAG = CertExport.class.getSimpleName();

    /** result success code */
    private static final String CODE_SUCCESS_S1 = "SC202";
    /** result fail code */
    private static final String CODE_FAIL_NOT_MAKE_INDEX = "PT117";

    /** XecureSmart certificate media ID */
    private int mMediaID = XecureSmart.mDefaultMediaID;
    /** certificate DER */
    private byte[] mCertificateDER = null;
    /** certificate private DER */
    private byte[] mKeyDER = null;
    /** KeySharp master server IP */
    private String mMasterIp;
    /** Certificate subjectDN */
    private String mSubjectDn;
    /** KeySharp master server PORT */
    private int mMasterPort;
    /** 인증번호 */
    private String mAuthCode;

    /**
     * Set by the constructor only below Android R, to the first listed certificate whose subject
     * DN equals the given one. It stays null if none matches or if the lookup throws.
     */
    private RSKSWCertificate userCert = null;

    public CertExport(String masterIp, int masterPort, String subjectDn, String authCode) {
        this.mMasterIp = masterIp;
        this.mSubjectDn = subjectDn;
        this.mMasterPort = masterPort;
        this.mAuthCode = authCode;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                ArrayList<RSKSWCertificate> arrCert = CertListManager.getInstance().getCertificateList(XApplication.getInstance());
                for (int i = 0; i < arrCert.size(); i++) {
                    RSKSWCertificate tmpCert = arrCert.get(i);
                    if (subjectDn.equals(tmpCert.getSubjectDn())) {
                        userCert = tmpCert;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Starts as the fallback message. It is returned unchanged when any step throws, or below
        // R when no matching certificate was found.
        String[] results = {"UNKNOWN ERROR"};

        try {
            RSKSWICRProtocol proto = RSKSWProtocol.getInstance(mMasterIp, mMasterPort);
            Hashtable<String, Object> result = null;

            String code;
            String msg;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mCertificateDER = CoreWrapper.getExportRawSignCert(mMediaID, mSubjectDn);
                mKeyDER = CoreWrapper.getExportRawSignKey(mMediaID, mSubjectDn);

                result = proto.export1(mCertificateDER, mKeyDER, mAuthCode);
                code = (String) result.get("CODE");
                msg = (String)result.get("MESSAGE");
            } else {
                if (userCert == null) return results[0];

                result = proto.export1(userCert.getCertData(), userCert.getKeyData(), mAuthCode); // 인증서 이동 프로토콜 [인증번호발급S-1]
                code = (String) result.get("CODE");
                msg = (String)result.get("MESSAGE");
            }

            // Maps the server code to the task's result. SC202 gives an empty string, meaning
            // success. PT117 gives a fixed index-creation failure message. Any other code passes
            // the server's MESSAGE through, which may be null.
            if (CODE_SUCCESS_S1.equals(code)) {
                results[0] = "";
            } else if (CODE_FAIL_NOT_MAKE_INDEX.equals(code) )  {
                results[0] = "인덱스 생성 실패";
            } else {
                results[0] = msg;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return results[0];
    }

}
