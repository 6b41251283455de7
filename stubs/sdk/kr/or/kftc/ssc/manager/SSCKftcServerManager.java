// Stand-in for the KFTC smart-card SDK's server manager. The KFTC server is not reached: the
// card's record is kept in memory (SSCCard) and every request is answered from it, with the
// listener called inside the request (the tree's AsyncTasks read the result in onPostExecute).
package kr.or.kftc.ssc.manager;

import android.content.Context;

import kr.or.kftc.ssc.SSCException;
import kr.or.kftc.ssc.callback.OnCompleteListener;
import kr.or.kftc.ssc.vo.SSCCardStatus;
import kr.or.kftc.ssc.vo.SSCKftcServerSession;
import kr.or.kftc.ssc.vo.SSCTranAuthNum;
import kr.or.kftc.ssc.vo.SSCTranInfo;

public class SSCKftcServerManager {
    private final Context context;
    private final SSCCard card = SSCCard.INSTANCE;

    /** The institution code is three digits and the API key is required. */
    public SSCKftcServerManager(Context context, String corpCode, String apiKey) throws SSCException {
        if (corpCode == null || !corpCode.matches("\\d{3}") || apiKey == null || apiKey.trim().isEmpty())
            throw new SSCException(SSCCard.ERR_KEY, "invalid institution code or API key");
        this.context = context;
    }

    public void connect(OnCompleteListener<SSCKftcServerSession> listener) {
        synchronized (card) {
            card.keypadCipherKey = SSCCard.random(16);
            listener.onComplete(new SSCKftcServerSession(card.keypadCipherKey), null);
        }
    }

    public void requestCardStatus(OnCompleteListener<SSCCardStatus> listener) {
        synchronized (card) {
            try {
                card.checkSession();
                String user = card.pinDigest == null ? "01" : card.failCount >= SSCCard.MAX_FAIL ? "02" : "00";
                String userStr = "00".equals(user) ? "normal" : "01".equals(user) ? "no PIN" : "PIN locked";
                listener.onComplete(new SSCCardStatus(user, userStr, card.registered ? "00" : "01",
                        card.registered ? "registered" : "not registered"), null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }

    /** The app registration code the bank gave the user: 6 to 12 digits. */
    public void requestRegCodeConfirm(String regCode, OnCompleteListener<Void> listener) {
        synchronized (card) {
            try {
                card.checkSession();
                if (regCode == null || !regCode.matches("\\d{6,12}"))
                    throw new SSCException(SSCCard.ERR_REG_CODE, "invalid app registration code");
                card.registered = true;
                listener.onComplete(null, null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }

    /** Registers the payment PIN; the answer is the card token that the app then installs. */
    public void requestPinReg(String encPwd, String birthday, OnCompleteListener<String> listener) {
        synchronized (card) {
            try {
                card.checkSession();
                if (!card.registered) throw new SSCException(SSCCard.ERR_NOT_REGISTERED, "app not registered");
                if (encPwd == null || encPwd.isEmpty() || birthday == null || !birthday.matches("\\d{6}|\\d{8}"))
                    throw new SSCException(SSCCard.ERR_PARAM, "PIN or birthday missing");
                card.pinDigest = SSCCard.digest(encPwd);
                card.failCount = 0;
                listener.onComplete(card.newCardToken(), null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }

    public void requestPinConfirm(String encPwd, OnCompleteListener<String> listener) {
        synchronized (card) {
            try {
                card.verifyPin(encPwd);
                listener.onComplete(card.newCardToken(), null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }

    public void requestPinChg(String oldEncPwd, String newEncPwd, OnCompleteListener<String> listener) {
        synchronized (card) {
            try {
                card.verifyPin(oldEncPwd);
                if (newEncPwd == null || newEncPwd.isEmpty()) throw new SSCException(SSCCard.ERR_PARAM, "new PIN missing");
                card.pinDigest = SSCCard.digest(newEncPwd);
                listener.onComplete(card.newCardToken(), null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }

    /** A digest of the app's identity as this device runs it. */
    public String getHashAppUniq() throws SSCException {
        card.checkSession();
        return SSCCard.digest(context.getPackageName() + ":" + context.getApplicationInfo().sourceDir);
    }

    public void requestTranAuthNum(String tranCode, String encPwd, OnCompleteListener<SSCTranAuthNum> listener) {
        synchronized (card) {
            try {
                card.verifyPin(encPwd);
                if (tranCode == null || tranCode.isEmpty()) throw new SSCException(SSCCard.ERR_PARAM, "transaction code missing");
                String authNum = String.format("%06d", SSCCard.RANDOM.nextInt(1000000));
                card.authNums.put(tranCode, authNum);
                listener.onComplete(new SSCTranAuthNum(authNum), null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }

    /** The transaction content: the code, its auth number and a digest binding both to the PIN. */
    public void requestTranInfo(String tranCode, String encPwd, OnCompleteListener<SSCTranInfo> listener) {
        synchronized (card) {
            try {
                card.verifyPin(encPwd);
                String authNum = card.authNums.get(tranCode);
                if (authNum == null) throw new SSCException(SSCCard.ERR_PARAM, "no auth number for " + tranCode);
                listener.onComplete(new SSCTranInfo(tranCode,
                        tranCode + "|" + authNum + "|" + SSCCard.digest(card.pinDigest + tranCode + authNum)), null);
            } catch (SSCException e) {
                listener.onComplete(null, e);
            }
        }
    }
}
