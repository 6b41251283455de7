/*
 * Reads the certificates held by RSKSWCertManager and looks them up by subject DN. It also keeps
 * one selected certificate in a static field for other callers. Every lookup fetches a fresh list
 * from RSKSWCertManager for the given context and turns an RSKSWException into a new one with code
 * -8062. getCertPem builds on getCertificateList to return one certificate's policy and encoded
 * data as a JSON string.
 */
package kr.co.cu.onbank.plugins.keysharp;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import java.util.ArrayList;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertListManager {

    private static final String TAG = CertListManager.class.getSimpleName();

    private static CertListManager instance = null;
    /**
     * Shared across the whole process through the static getter and setter. Nothing in this class
     * sets it, so it holds whatever a caller last stored.
     */
    private static RSKSWCertificate selectedCert = null;

    public static RSKSWCertificate getSelectedCert() {
        return selectedCert;
    }

    public static void setSelectedCert(RSKSWCertificate selectedCert) {
        CertListManager.selectedCert = selectedCert;
    }

    /**
     * Creates the single instance on first call and returns the same one afterwards. The class
     * keeps no per-instance state, so the lookups depend only on their arguments.
     */
    public static CertListManager getInstance() {
        if (instance == null){
            instance = new CertListManager();
        }
        return instance;
    }

    // 인증서 목록을 가져온다.
    public ArrayList<RSKSWCertificate> getCertificateList(Context context) throws RSKSWException {

        try {
            RSKSWCertManager certMan = RSKSWCertManager.getInstance(context);
            ArrayList<RSKSWCertificate> arrCert = certMan.getArrCert();
            return arrCert;

        } catch (RSKSWException e) {
            throw new RSKSWException(-8062);
        }
    }

    public ArrayList<RSKSWCertificate> getCertificateList(String licencedCnCode, Context context) throws RSKSWException {

        try {
            RSKSWCertManager certMan = RSKSWCertManager.getInstance(context);
            ArrayList<RSKSWCertificate> arrCert = certMan.getArrCert();
            ArrayList<RSKSWCertificate> resultArr = new ArrayList<RSKSWCertificate>();

            for (int i = 0; i < arrCert.size(); i++) {
                RSKSWCertificate data = arrCert.get(i);

                // Keeps only certificates whose subject DN exactly equals the given value, so a
                // null value yields an empty list rather than all certificates.
                if ((licencedCnCode != null))
                    if (data.getSubjectDn().equals(licencedCnCode)) {
                        resultArr.add(data);
                    }
            }

            return resultArr;

        } catch (RSKSWException e) {
            throw new RSKSWException(-8062);
        }

    }

    public RSKSWCertificate getCertificate(String dn, Context context) throws RSKSWException {
        try {
            RSKSWCertManager certMan = RSKSWCertManager.getInstance(context);
            ArrayList<RSKSWCertificate> arrCert = certMan.getArrCert();
            RSKSWCertificate result = null;
            // The loop does not stop at a match, so if several certificates share the DN the last
            // one is returned. A null dn or no match gives null.
            for (int i = 0; i < arrCert.size(); i++) {
                RSKSWCertificate data = arrCert.get(i);

                if ((dn != null))
                    if (data.getSubjectDn().equals(dn)) {
                        result = data;
                    }
            }

            return result;
        } catch (RSKSWException e) {
            throw new RSKSWException(-8062);
        }

    }

    public String getCertPem(Context context, String cn) {
        String jsonData = null;
        RSKSWCertificate oCert = null;

        try {
            ArrayList<RSKSWCertificate> allCertList = getCertificateList(context);

            for (int i = 0; i < allCertList.size(); i++) {
                RSKSWCertificate tmpCert = allCertList.get(i);
                if (cn.equals(tmpCert.getSubjectDn())) {
                    oCert = tmpCert;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        // An empty string means no certificate with that subject DN was found, or the list could
        // not be read.
        if (oCert == null) return "";

        try {
            LogUtil.e(TAG, "policy : " + oCert.getPolicy() + " // " + oCert.getPolicyOid() + " // " + oCert.getSerialNumber() + "//" + oCert.getCertData().toString());
            // If encoding throws, the outer handler logs it and the method returns null, and a
            // JSON failure also leaves null. Callers therefore see three outcomes: JSON text, an
            // empty string, or null.
            String pem = RSKSWUtils.encode(oCert.getCertData(), 4);
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("policy", oCert.getPolicy());
                jsonObj.put("pem", pem);
                jsonData = jsonObj.toString();
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return jsonData;
    }
}
