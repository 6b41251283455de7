package app.agent;

import android.content.Context;

import crypto.Crypto;
import util.Logger;
import util.StringUtils;

/**
 * Keeps the agent's identifiers in the shared preference file through PrefsStore: the device ID
 * under fet_4000, the MID under fet_3000 with a default under fet_3001, and the push code under
 * PUSHCODE_01. Each of these is encrypted with Crypto before it is written and decrypted on read.
 * The app key (fet_2002) and package name (fet_2001) are stored as plain strings, and the package
 * name is written when the first non-null context arrives. Every accessor goes through
 * PrefsStore.getInstance(this.context), so getInstance must have been given a non-null context
 * first. Decryption and encryption exceptions are logged and never thrown to callers.
 */
public class IdentityStore {
    private static final String logTag = "e";
    /**
     * Set once, from the first non-null context given to getInstance, and never replaced.
     */
    private Context context = null;

    private static class InstanceHolder {
        private static final IdentityStore instance = new IdentityStore();
    }

    private IdentityStore() {

    }

    public static IdentityStore getInstance(Context context) {
        InstanceHolder.instance.setContext4(context);
        return InstanceHolder.instance;
    }

    /**
     * Runs its body only once per process. Writing fet_2001 here is what makes getPackageName
     * return the package name instead of an empty string.
     */
    private void setContext4(Context context) {
        if (null != context && null == this.context) {
            Logger.info(logTag, "setContext(...)");
            this.context = context;
            PrefsStore.getInstance(this.context).putString("fet_2001", this.context.getPackageName());
        }
    }

    /**
     * Returns 0 for a key that was never stored.
     */
    public int getIntValue(String key) {
        return PrefsStore.getInstance(this.context).getInt(key, 0);
    }

    public String getAppKey() {
        return PrefsStore.getInstance(this.context).getString("fet_2002", "");
    }

    /**
     * Adds the fet_1005 offset: a stored 7000 with offset 5 gives 7005. putMID resets the offset
     * when it clears the MID.
     */
    public int getAdjustedInt(String key) {
        return PrefsStore.getInstance(this.context).getInt(key, 0) + PrefsStore.getInstance(this.context).getInt("fet_1005", 0);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns an empty string when nothing is stored or decryption throws, so callers cannot tell
     * "absent" from "unreadable".
     */
    public String getDID() {
        String did = "";
        String didEnc = PrefsStore.getInstance(this.context).getString("fet_4000", "");
        if (!StringUtils.isEmpty(didEnc)) {
            try {
                did = Crypto.decrypt(didEnc);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return did;
    }

    /**
     * An empty or null did clears the stored value instead of encrypting it. hasDID then reports
     * false.
     */
    public void putDID(String did) {
        if (null == this.context) {
            Logger.error(logTag, "putDID(" + did + ") null context");
            return;
        }
        Logger.info(logTag, "putDID(" + did + ")");
        try {
            if (StringUtils.isEmpty(did)) {
               PrefsStore.getInstance(this.context).putString("fet_4000", "");
            } else {
                String didEnc = Crypto.encrypt(did);
                PrefsStore.getInstance(this.context).putString("fet_4000", didEnc);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Falls back to getDefaultMID when fet_3000 is empty or does not decrypt, so a cleared MID
     * still yields the default.
     */
    public String getMID() {
        String midEnc = PrefsStore.getInstance(this.context).getString("fet_3000", "");
        String mid = null;
        if (!StringUtils.isEmpty(midEnc)) {
            try {
                mid = Crypto.decrypt(midEnc);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        if (StringUtils.isEmpty(mid)) {
            mid = this.getDefaultMID();
        }
        return mid;
    }

    /**
     * An empty mid clears PUSHCODE_01, and hasPushCode then reports false. If encryption throws,
     * the previous value is kept.
     */
    public void putPushCode(String mid) {
        if (null == this.context) {
            return;
        }
        Logger.info(logTag, "putMID(" + mid + ")");
        if (StringUtils.isEmpty(mid)) {
            PrefsStore.getInstance(this.context).putString("PUSHCODE_01", "");
        } else {
            try {
                String midEnc = Crypto.encrypt(mid);
                PrefsStore.getInstance(this.context).putString("PUSHCODE_01", midEnc);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Tries fet_3001 first, then a built-in encrypted constant. If both decryptions throw, the
     * result is null.
     */
    public String getDefaultMID() {
        String midEnc = PrefsStore.getInstance(this.context).getString("fet_3001", "");
        String mid = null;
        if (!StringUtils.isEmpty(midEnc)) {
            try {
                mid = Crypto.decrypt(midEnc);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        if (StringUtils.isEmpty(mid)) {
            try {
                mid = Crypto.decrypt("85BB75EEC14F589F913E9ACBBFFCCAA7");
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return mid;
    }

    /**
     * Writes to fet_3000, which getMID reads first. Clearing it makes getMID fall back to the
     * default MID.
     */
    public void putMID(String mid) {
        if (StringUtils.isEmpty(mid)) {
            PrefsStore.getInstance(this.context).putString("fet_3000", "");
            PrefsStore.getInstance(this.context).putInt("fet_1005", 0);
        } else {
            try {
                String midEnc = Crypto.encrypt(mid);
                PrefsStore.getInstance(this.context).putString("fet_3000", midEnc);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Reading and decrypting share one try block. If either throws, the result is an empty string.
     */
    public String getPushCode() {
        String pushcode = "";
        String pushcodeEnc = "";
        try {
            pushcodeEnc = PrefsStore.getInstance(this.context).getString("PUSHCODE_01", "");
            pushcode = Crypto.decrypt(pushcodeEnc);
        } catch (Exception e) {
            Logger.exception(e);
        }
        Logger.info(logTag, "getMID() " + pushcodeEnc + "/" + pushcode);
        return pushcode;
    }

    /**
     * An empty mid stores the same constant getDefaultMID falls back to, in the form that
     * getDefaultMID decrypts.
     */
    public void putDefaultMID(String mid) {
        if (StringUtils.isEmpty(mid)) {
            PrefsStore.getInstance(this.context).putString("fet_3001", "85BB75EEC14F589F913E9ACBBFFCCAA7");
        } else {
            try {
                String midEnc = Crypto.encrypt(mid);
                PrefsStore.getInstance(this.context).putString("fet_3001", midEnc);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    public String getPackageName() {
        return PrefsStore.getInstance(this.context).getString("fet_2001", "");
    }

    /**
     * Checks only that ciphertext is present, not that it decrypts. getDID can still return an
     * empty string when this returns true.
     */
    public boolean hasDID() {
        String didEnc = PrefsStore.getInstance(this.context).getString("fet_4000", "");
        boolean value = !StringUtils.isEmpty(didEnc);
        Logger.info(logTag, "isDID() return " + value);
        return value;
    }

    /**
     * Checks presence only, like hasDID. ServiceWorker.handleCommand uses it to decide whether to
     * request a MID first.
     */
    public boolean hasPushCode() {
        String pushcodeEnc = PrefsStore.getInstance(this.context).getString("PUSHCODE_01", "");
        boolean value = !StringUtils.isEmpty(pushcodeEnc);
        return value;
    }
}
