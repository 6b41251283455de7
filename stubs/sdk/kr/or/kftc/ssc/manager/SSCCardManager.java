// Stand-in for the KFTC smart-card SDK's on-device card manager, over the in-memory card record
// (SSCCard): the installed card token, its serial number, the device token and the phone number.
package kr.or.kftc.ssc.manager;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import kr.or.kftc.ssc.SSCException;
import kr.or.kftc.ssc.callback.OnCompleteListener;

public class SSCCardManager {
    private final Context context;
    private final SSCCard card = SSCCard.INSTANCE;

    public SSCCardManager(Context context) throws SSCException {
        if (context == null) throw new SSCException(SSCCard.ERR_DEVICE, "no context");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getPhoneNum() throws SSCException {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null || number.isEmpty()) throw new SSCException(SSCCard.ERR_DEVICE, "no phone number");
            return number;
        } catch (SecurityException e) {
            throw new SSCException(SSCCard.ERR_DEVICE, e.getMessage());
        }
    }

    public void getDeviceToken(OnCompleteListener<String> listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.onComplete(SSCCard.digest(context.getPackageName() + ":" + androidId), null);
    }

    /** Installs the card token that the last PIN registration or confirmation issued. */
    public boolean processCardToken(String cardToken) throws SSCException {
        synchronized (card) {
            if (cardToken == null || cardToken.isEmpty()) throw new SSCException(SSCCard.ERR_PARAM, "card token missing");
            if (!cardToken.equals(card.cardToken)) return false;
            if (card.serialNo == null) card.serialNo = SSCCard.hex(SSCCard.random(8));
            return true;
        }
    }

    public String getSerialNo() throws SSCException {
        synchronized (card) {
            if (card.serialNo == null) throw new SSCException(SSCCard.ERR_NO_CARD, "no card installed");
            return card.serialNo;
        }
    }

    public boolean deleteCard() throws SSCException {
        synchronized (card) {
            boolean had = card.registered || card.serialNo != null;
            card.reset();
            return had;
        }
    }
}
