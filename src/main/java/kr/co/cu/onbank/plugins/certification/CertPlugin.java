package kr.co.cu.onbank.plugins.certification;

import android.content.Context;
import android.content.Intent;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSEnv;
import com.dalleria.crypto.KSPem;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.nortevia.xecure.XApplication;

import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.cert.X509CertificateHolder;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.plugins.keysharp.CertAuthCode;
import kr.co.cu.onbank.plugins.keysharp.CertExport;
import kr.co.cu.onbank.plugins.keysharp.CertImport;
import kr.co.cu.onbank.plugins.keysharp.CertListManager;
import kr.co.cu.onbank.plugins.keysharp.CertQRRelay;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;

/**
 * 공동인증서 기능: 목록, 비밀번호 확인, 전자서명 (CMS, 신원확인값), PEM, 비밀번호 변경, 삭제,
 * 인증서 이동 (인증번호 중계, QR 복사). 저장소는 RSKSWCertManager 이다.
 * 결과 코드는 0 이 성공, 그 밖에는 RSKSWException 의 오류 코드이다.
 */
public class CertPlugin {
    private static final String TAG = CertPlugin.class.getSimpleName();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 마지막 signDataWithVid 의 신원확인값 (서버 인증서로 봉투화한 VID 랜덤값, Base64) */
    private static String mVidInfo = "";

    private static Context getContext() {
        return XApplication.getInstance();
    }

    private static RSKSWCertificate findCert(String subjectDn) throws RSKSWException {
        RSKSWCertificate cert = CertListManager.getInstance().getCertificate(subjectDn, getContext());
        if (cert == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_CERT);
        }
        return cert;
    }

    /** 인증서 목록 {certList:[{USER_NAME, ISSUER_RDN, SUBJECT_RDN, FROM, TO, SERIAL}]}, 실패하면 null */
    public static JSONObject getCertTree(JSONObject param) {
        try {
            ArrayList<RSKSWCertificate> certs = CertListManager.getInstance().getCertificateList(getContext());
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.KOREA);
            JSONArray list = new JSONArray();
            for (RSKSWCertificate cert : certs) {
                X509CertificateHolder holder = new X509CertificateHolder(cert.getCertData());
                JSONObject item = new JSONObject();
                item.put("USER_NAME", cert.getSubjectName());
                item.put("ISSUER_RDN", RFC4519Style.INSTANCE.toString(holder.getIssuer()));
                item.put("SUBJECT_RDN", cert.getSubjectDn());
                item.put("FROM", format.format(holder.getNotBefore()));
                item.put("TO", format.format(holder.getNotAfter()));
                item.put("SERIAL", cert.getSerialNumber());
                list.put(item);
            }
            JSONObject result = new JSONObject();
            result.put("certList", list);
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /** 보안키패드로 암호화된 비밀번호 확인 */
    public static int verifyPassword(String subjectDn, String encPassword) {
        return checkPassword(subjectDn, mTransKeyPlugin.decrypt_encString(encPassword));
    }

    /** 보안키패드 완료 Intent 의 비밀번호 확인 */
    public static int verifyPassword(String subjectDn, Intent keypadResult) {
        return checkPassword(subjectDn, mTransKeyPlugin.decrypt(keypadResult));
    }

    private static int checkPassword(String subjectDn, String password) {
        try {
            findCert(subjectDn).checkPassword(bytes(password));
            return 0;
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    /** data 의 CMS SignedData (Base64), 실패하면 "" */
    public static String signDataCMS(String option, String subjectDn, String password, String data) {
        try {
            return new String(KSBase64.encode(findCert(subjectDn).signData(bytes(password), bytes(data))));
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * data 에 서명하고, 개인키의 신원확인 랜덤값을 서버 인증서 (pem) 로 봉투화해 getVidInfo 로 남긴다.
     * 봉투의 키 길이는 서버 인증서에서 정해지므로 cipherSize 는 쓰지 않는다.
     */
    public static String signDataWithVid(String idn, String option, String subjectDn, String password, String data,
                                         int cipherSize, String pem) {
        mVidInfo = "";
        try {
            RSKSWCertificate cert = findCert(subjectDn);
            String signed = new String(KSBase64.encode(cert.signData(bytes(password), bytes(data))));
            byte[] env = new KSEnv().envlopeIdAndRandom(idn, KSPem.decode(pem), cert.getKeyData(), password);
            mVidInfo = new String(KSBase64.encode(env));
            return signed;
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
    }

    public static String getVidInfo() {
        return mVidInfo;
    }

    /** 인증서 발급: CA (CMP) 서버 연동은 이 트리에 없다. */
    public static int certRequest(int caPort, String caAddr, String refNum, String authCode, int caType, String password,
                                  int requestOption, String caName, String raName) {
        return RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL;
    }

    /** 인증서 갱신: CA (CMP) 서버 연동은 이 트리에 없다. */
    public static int certReNew(int caPort, String caAddr, String subjectDn, int caType, String oldPassword, String password,
                                int requestOption) {
        return RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL;
    }

    /** 인증서 폐기: CA (CMP) 서버 연동은 이 트리에 없다. */
    public static int certRevoke(int caPort, String caAddr, String subjectDn, int jobCode, int reason, int caType,
                                 String password) {
        return RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL;
    }

    public static int deleteCertificate(String subjectDn) {
        try {
            return RSKSWCertManager.getInstance(getContext()).deleteCert(findCert(subjectDn))
                    ? 0 : RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    /** 비밀번호 변경 (두 비밀번호 모두 보안키패드 암호문) */
    public static int changePassword(String subjectDn, String oldPassword, String newPassword) {
        try {
            RSKSWCertManager.getInstance(getContext()).changePassword(findCert(subjectDn),
                    bytes(mTransKeyPlugin.decrypt_encString(oldPassword)), bytes(mTransKeyPlugin.decrypt_encString(newPassword)));
            return 0;
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    /** 인증서 가져오기 1단계: 12자리 인증번호, 실패하면 null */
    public static String getCertAuthCode() {
        try {
            return new CertAuthCode(AppDefine.CertServer, AppDefine.CertServerPort).execute().get();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /** 인증서 가져오기 2단계: 성공하면 "", 아니면 오류 메시지 */
    public static String importCertificate() {
        try {
            return new CertImport(AppDefine.CertServer, AppDefine.CertServerPort).execute().get();
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    /** 인증서 내보내기: 성공하면 "", 아니면 오류 메시지 */
    public static String exportCertification(String subjectDn, String authCode) {
        try {
            return new CertExport(AppDefine.CertServer, AppDefine.CertServerPort, subjectDn, authCode).execute().get();
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    /** {policy, pem}, 인증서가 없으면 "" */
    public static String getCertPem(String subjectDn) {
        return CertListManager.getInstance().getCertPem(getContext(), subjectDn);
    }

    /** QR 인증서 복사 {code: S|F, msg} */
    public static String certQRRelay(Context context, String qrValue) {
        return CertQRRelay.QRRelay(context, qrValue);
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }
}
