/*
 * Copies a certificate to the device from a QR code value and reports the outcome as a JSON string
 * with a code and a message. Constructing RSKSWQRRelay performs the relay, and its error codes
 * become user-facing Korean messages. On success the returned certificate and key are saved
 * through RSKSWCertManager, plus a KM pair when both KM parts are present. The code is S only when
 * the save succeeds and F in every other case.
 */
package kr.co.cu.onbank.plugins.keysharp;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWQRRelay;

import java.io.IOException;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertQRRelay {
    public static final String TAG = CertQRRelay.class.getSimpleName();

    public static String QRRelay(Context context, String qrValue) {
        String msg = "네트워크 중 오류가 발생하였습니다.";
        String code = "F";
        boolean resultVal = true;

        LogUtil.d(TAG, "qrValue : " + qrValue);

        RSKSWQRRelay relay = null;

        try {
            // The security level is a static field, so it is set before the relay object is built
            // and stays set for any later relay objects too.
            RSKSWQRRelay.securityLevel = RSKSWQRRelay.RSKSWConstCRSecLevel_SHA1;
            relay = new RSKSWQRRelay(qrValue, "cu.bks", context);
            msg = "";
        } catch (RSKSWException e) {
            String ExceptionCode = e.getMessage();
            RSKSWLog.printStackTrace(e);
            resultVal = false;
            if (e.errorCode == -8823) {
                msg = "올바른 QR코드가 아닙니다.";
            } else if (e.errorCode == -8827) {
                msg = "인증서 복사가 허용된 도메인이 아닙니다.[" + ExceptionCode + "]";
            } else if (e.errorCode == -8828) {
                msg = "서버와 통신 중 에러가 발생하였습니다.[" + ExceptionCode + "]";
            } else if (e.errorCode == -8829) {
                msg = "신뢰되지 않는 서버입니다.[" + ExceptionCode + "]";
            } else {
                msg = "QR인증서 복사 실패[" + ExceptionCode + "]";
            }
        } catch (IllegalStateException  e) {
            // An IllegalStateException also marks failure but leaves the initial network error
            // message in place.
            resultVal = false;
        }

        if (resultVal) { // 성공시 처리 부분
            byte[] cert = relay.getCert();
            byte[] key = relay.getKey();
            if (cert == null) LogUtil.e(TAG,"cert is null");

            if (key == null) LogUtil.e(TAG,"key is null");

            // 인증서 저장을 위해 RSKSWCertManager를 가져온다.
            RSKSWCertManager certMgr = RSKSWCertManager.getInstance(context);
            certMgr.setCertSavingMode(8);
            boolean saveResultVal = false;
            try {
                // The four-argument save needs both KM parts to be non-null; otherwise only the
                // signing pair is stored.
                if (relay.getKmCert() == null || relay.getKmKey() == null) {
                    saveResultVal = certMgr.saveCert(cert, key);
                } else { // KM 서비스를 사용하는 경우 KM용 인증서도 같이 저장
                    saveResultVal = certMgr.saveCert(cert, key, relay.getKmCert(), relay.getKmKey());
                }
            } catch (IOException e) {
                // An I/O failure leaves saveResultVal false, which is then reported as a save
                // failure.
                LogUtil.e(TAG, e.getMessage(), e);
            }

            if (saveResultVal) { // 인증서 컨테이너에 성공적으로 저장
                code = "S";
                msg = "인증서 저장 성공";


            } else { // 저장 실패시
                msg = "인증서 저장 실패";
            }
        }
        LogUtil.e(TAG, "CertQRRelay return : " + code + " // " + msg);
        // 결과 반환
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("code", code);
            jsonObj.put("msg", msg);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }

        return jsonObj.toString();
    }
}
