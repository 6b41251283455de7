/*
 * Fetches a certificate from the KeySharp master server via import2 on a background thread and
 * stores it on the device. The server code decides what is saved: a signing pair alone (SC201), or
 * a signing pair plus a KM pair (SC203). From Android R on, the DER bytes are written to temporary
 * files and imported by path through CertMgr. Below R, RSKSWCertManager saves the bytes directly.
 * An empty result string means success; other strings describe the failure.
 */
package kr.co.cu.onbank.plugins.keysharp;

import android.os.AsyncTask;
import android.os.Build;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import kr.co.cu.commonmodule.utils.LogUtil;

public class CertImport extends AsyncTask<Void, Void, String> {
    private static final String TAG = CertImport.class.getSimpleName();

    /** result success code */
    private static final String CODE_SUCCESS_R2 = "SC201";
    /**
     * Success code meaning the response also carries a KM certificate and key, which are stored
     * alongside the signing pair.
     */
    private static final String CODE_SUCCESS_R2_KM = "SC203";
    /** result fail code */
    private static final String CODE_FAIL_NULL_CERT = "PT115";

    /** XecureSmart certificate media ID */
    private int mMediaID = XecureSmart.mDefaultMediaID;
    /** certificate DER */
    private byte[] mCertificateDER = null;
    /** certificate private DER */
    private byte[] mKeyDER = null;
    /** KM certificate DER */
    private byte[] mKMCertificateDER = null;
    /** KM certificate private DER */
    private byte[] mKMKeyDER = null;
    /** KeySharp master server IP */
    private String mMasterIp;
    /** KeySharp master server PORT */
    private int mMasterPort;

    public CertImport(String masterIp, int masterPort) {
        this.mMasterIp = masterIp;
        this.mMasterPort = masterPort;
    }

    @Override
    protected String doInBackground(Void... voids) {

        // 결과 코드 . 결과 설명 . signCert . signKey . kmCert . kmKey
        byte[] signCert = null;
        byte[] signKey = null;
        byte[] kmCert = null;
        byte[] kmKey = null;
        String code =  null;
        String msg = null;
        RSKSWICRProtocol proto = RSKSWProtocol.getInstance(mMasterIp, mMasterPort);
        Hashtable<String, Object> result = null;
        result = proto.import2();
        code = (String)result.get("CODE");
        msg = (String)result.get("MESSAGE");
        LogUtil.d(TAG, msg);

        // PT115 ends the task right away with a fixed message, before any certificate data is
        // fetched or stored.
        if (code.equals(CODE_FAIL_NULL_CERT)) {
            return "No Exist Certificate";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FileOutputStream fosCert = null;
            FileOutputStream fosKey = null;
            FileOutputStream fosKmCert = null;
            FileOutputStream fosKmKey = null;
            File certFile = null;
            File keyFile = null;
            File kmCertFile = null;
            File kmKeyFile = null;
            try {
                // 인증서 저장
                mCertificateDER = proto.getCert();
                mKeyDER = proto.getKey();
                mKMCertificateDER = proto.getKmCert();
                mKMKeyDER = proto.getKmKey();
                // Stays -1 unless one of the two success codes runs importCert, so any other code
                // falls through to SAVE ERROR.
                int ret = -1;
                certFile = File.createTempFile("TempSignCert", ".der");
                keyFile = File.createTempFile("TempSignPri", ".key");
                kmCertFile = File.createTempFile("TempKmSignCert", ".der");
                kmKeyFile = File.createTempFile("TempKmSignPri", ".key");
                certFile.mkdir();
                keyFile.mkdir();
                kmCertFile.mkdir();
                kmKeyFile.mkdir();

                if (CODE_SUCCESS_R2.equals(code)) {
                    // FileOutputStream writes straight to the file without a buffer. The bytes are
                    // therefore on disk before importCert reads the paths, even though the streams
                    // are closed only in the finally block.
                    fosCert = new FileOutputStream(certFile);
                    fosKey = new FileOutputStream(keyFile);
                    fosCert.write(mCertificateDER);
                    fosKey.write(mKeyDER);
                    // Only a return value of 0 is treated as success below. The KM paths are
                    // passed as null here because only the signing pair is imported.
                    ret = CertMgr.getInstance().importCert(mMediaID, null, null, null, certFile.getPath(), keyFile.getPath(), null, null);
                } else if (CODE_SUCCESS_R2_KM.equals(code)) {
                    fosCert = new FileOutputStream(certFile);
                    fosKey = new FileOutputStream(keyFile);
                    fosKmCert = new FileOutputStream(kmCertFile);
                    fosKmKey = new FileOutputStream(kmKeyFile);
                    fosCert.write(mCertificateDER);
                    fosKey.write(mKeyDER);
                    fosKmCert.write(mKMCertificateDER);
                    fosKmKey.write(mKMKeyDER);
                    ret = CertMgr.getInstance().importCert(mMediaID, null, null, null, certFile.getPath(), keyFile.getPath(), kmCertFile.getPath(), kmKeyFile.getPath());
                }
                if(ret==0)
                    return "";
            } catch (Throwable t) {
            } finally {
                // Runs on every exit, including the early return on success, so streams are closed
                // and the temporary files holding key material are removed in all cases. Any error
                // in the try block is swallowed and ends in SAVE ERROR.
                closeQuietly(fosCert);
                closeQuietly(fosKey);
                closeQuietly(fosKmCert);
                closeQuietly(fosKmKey);
                if (certFile != null) certFile.delete();
                if (keyFile != null) keyFile.delete();
                if (kmCertFile != null) kmCertFile.delete();
                if (kmKeyFile != null) kmKeyFile.delete();
            }
        } else {
            // Below R the bytes go straight to RSKSWCertManager without temporary files. A save
            // that throws is logged and falls through to SAVE ERROR.
            if (CODE_SUCCESS_R2.equals(code)) {
                // 인증서 저장
                signCert = proto.getCert();
                signKey = proto.getKey();
                try {
                    RSKSWCertManager certManCert = RSKSWCertManager.getInstance(XApplication.getInstance());
                    certManCert.saveCert(signCert, signKey);
                    return "";
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            } else if (CODE_SUCCESS_R2_KM.equals(code)) {
                // 인증서 저장
                signCert = proto.getCert();
                signKey = proto.getKey();
                kmCert = proto.getKmCert();
                kmKey = proto.getKmKey();
                try {
                    RSKSWCertManager certManCert = RSKSWCertManager.getInstance(XApplication.getInstance());
                    certManCert.saveCert(signCert, signKey, kmCert, kmKey);
                    return "";
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            } else {

                if (CODE_FAIL_NULL_CERT.equals(code)) {
                    msg = "MISS MATCH";
                }
                return msg;
            }

        }

        // Reached when storing failed or, from R on, when the code matched neither success code.
        return "SAVE ERROR";
    }

    /**
     * Closes a stream if it was opened, logging instead of throwing, so the remaining streams and
     * temporary files in the finally block are still handled.
     */
    private static void closeQuietly(FileOutputStream fos) {
        if (fos == null) return;
        try {
            fos.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
