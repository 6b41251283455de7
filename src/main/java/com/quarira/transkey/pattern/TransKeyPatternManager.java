/*
 * Embeds the pattern view in a caller-supplied ViewGroup rather than a separate screen, and
 * reports results to an ITransKeyActionListener. The constructor creates a TransKeyPatternView,
 * and restoreViewData reads the same intent extras as the activity path to set up the cipher key
 * and the view's appearance. addPatternCtrlView checks the PATTERN license before attaching the
 * view once, and removePatternCtrlView clears and detaches it. When a pattern ends,
 * onPatternDetected builds a result intent, passes it to the listener's cancel() or done()
 * depending on the pattern's size, and schedules ClearPatternTask after a delay.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.CipherConfig;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.KeypadSettings;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.LicenseFeature;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;
import com.quarira.transkey.util.LicenseChecker;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements OnPatternListener {
    private final String tag = this.getClass().getSimpleName();

    private Context context;
    private ViewGroup parentView;
    protected KeypadSettings viewData;
    TransKeyPatternView patternView;

    /**
     * Public, static and overwritten by every restoreViewData call with viewData.vc, so all
     * managers share the delay last loaded.
     */
    public static int CLEAR_PATTERN_DELAY_MILLI = 700;
    /**
     * Guards addView and removeView so the view is attached at most once; adding a view that
     * already has a parent throws IllegalStateException.
     */
    private boolean viewAdded = false;
    private ITransKeyActionListener actionListener;

    /**
     * True from onPatternStart until onPatternDetected; onPatternCleared leaves it unchanged.
     */
    boolean patternInProgress = false;

    /**
     * One Runnable instance is reused for every scheduled clear, built with a reference to this
     * manager.
     */
    private final Runnable clearPatternRunnable = new ClearPatternTask(this);

    /**
     * restoreViewData must run before setTransKeyViewData, since it creates viewData; an intent
     * without extras leaves viewData null.
     */
    public TransKeyPatternManager(Context c, Intent data,
                                  ViewGroup patternKeypadViewGroup) {
        context = c;
        patternView = new TransKeyPatternView(context);
        parentView = patternKeypadViewGroup;
        restoreViewData(data);
        patternView.setTransKeyViewData(viewData);
        patternView.setOnPatternListener(this);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        patternView.setPadding(left, top, right, bottom);
    }

    public void setiTransKeyActionListener(ITransKeyActionListener listener) {
        actionListener = listener;
    }

    /**
     * @return 0 on success, otherwise the negative license check result
     */
    public int addPatternCtrlView(RelativeLayout.LayoutParams params) {
        // The license is checked on every call; a negative code shows a toast, is returned, and
        // the view stays detached.
        LicenseChecker availableFeatures = new LicenseChecker(context,
                viewData.licenseKey);
        int feature = availableFeatures.checkFeature(LicenseFeature.PATTERN);
        if (feature < 0) {
            Toast toast = Toast.makeText(context,
                    PBKDF.decode("") + feature,
                    Toast.LENGTH_LONG);
            toast.show();
            return feature;
        }

        if (!viewAdded) {
            patternView.setLayoutParams(params);
            parentView.addView(patternView);
            viewAdded = true;
        }

        return 0;
    }

    public void removePatternCtrlView() {
        if (viewAdded) {
            // Clearing before detaching means a later re-add starts with an empty pattern.
            patternView.clearPattern();
            parentView.removeView(patternView);
            viewAdded = false;
        }
    }

    /**
     * Key selection follows the same order as the activity: direct mTK_secureKey or a generated
     * key without key material, otherwise the PBKDF2 result with mTK_secureKey as fallback.
     */
    private void restoreViewData(Intent data) {
        Bundle dataBundle = data.getExtras();
        if (dataBundle != null) {
            DebugLogger.debug(tag, PBKDF.decode(""));
            @SuppressWarnings("unused")
            int cryptAlgorithmType = dataBundle.getInt("mTK_cryptType", 0);
            DebugLogger.debug(tag, CipherConfig.decode(""));
            String cryptAlgorithm = dataBundle.getString("mTK_cryptAlgorithm");

            if (cryptAlgorithm == null)
                cryptAlgorithm = "SEED";
            DebugLogger.debug(tag, PBKDF.decode(""));

            TransKeyCipher cipher = new TransKeyCipher(cryptAlgorithm);

            byte[] keyMaterial = (byte[]) dataBundle.getByteArray("");
            byte[] pbkdfSalt = (byte[]) dataBundle.getByteArray("");
            int pbkdfInitialVector = dataBundle.getInt("mTK_Pbkdf_initalVector",
                    0);

            if (keyMaterial == null) {
                byte secureKey[] = (byte[]) dataBundle.getByteArray("mTK_secureKey");
                DebugLogger.debug(tag, CipherConfig.decode("") + secureKey);
                if (secureKey != null)
                    DebugLogger.debug(tag, PBKDF.decode("") + secureKey.length);
                if (secureKey != null) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                byte[] pbkdfKey = null;
                try {
                    // A non-empty salt uses the extra mTK_Pbkdf_initalVector (default 0) as the
                    // third PBKDF2 argument; otherwise the fixed 1024-iteration, empty-salt
                    // overload runs.
                    if (pbkdfSalt != null && pbkdfSalt.length != 0) {
                        pbkdfKey = generateKey(keyMaterial, pbkdfSalt,
                                pbkdfInitialVector);
                    } else {
                        pbkdfKey = generateKey(keyMaterial);
                    }
                } catch (Exception e) {
                    DebugLogger.debug(tag, CipherConfig.decode("")
                            + e.getMessage());
                }
                if (pbkdfKey != null) {
                    cipher.setSecureKey(pbkdfKey);
                } else {
                    byte secureKey[] = (byte[]) dataBundle.getByteArray("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }
            }

            // uiMode is reduced to the night-mode bits so the comparisons below can test
            // UI_MODE_NIGHT_YES.
            viewData = new KeypadSettings(dataBundle);
            viewData.uiMode = getUIMode(this.context);

            DebugLogger.debug(tag, PBKDF.decode("")
                    + viewData.useTalkBack);
            patternView.setTalkBack(viewData.useTalkBack);

            patternView.setTransKeyViewData(viewData);

            // dark mode support
            if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES
                    && viewData.ub) {
                patternView.setBackgroundColor(Color
                        .parseColor(CipherConfig.decode("")));
            }

            patternView.setTransKeyCipher(cipher);

            // dark mode support
            if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES
                    && viewData.ub) {
                viewData.na = Color.parseColor(PBKDF.decode(""));
            }

            patternView.setPatternColor(viewData.na, viewData.hk);
            patternView.setLineColor(viewData.db);

            patternView.setInStealthMode(viewData.t);

            patternView.setDotSizeRatio(viewData.j);

            patternView.setLineSizeRatio(viewData.sb);

            // Overwrites the shared static delay used by onPatternDetected.
            CLEAR_PATTERN_DELAY_MILLI = viewData.vc;
        }
    }

    /**
     * Fixed parameters: empty salt, 1024 iterations, 16-byte key.
     */
    public byte[] generateKey(byte[] password) throws GeneralSecurityException {
        int iterations = 1024;
        int keyLength = 16;

        byte[] pbkdf2 = PBKDF.pbkdf2(HashUtil.getPrf(), password,
                new byte[]{}, iterations, keyLength);

        return pbkdf2;
    }

    /**
     * The third argument goes where PBKDF.pbkdf2 takes its iteration count.
     */
    public byte[] generateKey(byte[] password, byte[] salt, int pbkdfInitalVector)
            throws GeneralSecurityException {
        int keyLength = 16;

        byte[] pbkdf2 = PBKDF.pbkdf2(HashUtil.getPrf(), password, salt,
                pbkdfInitalVector, keyLength);

        return pbkdf2;
    }

    @Override
    public void onPatternStart() {
        DebugLogger.debug(tag, CipherConfig.decode(""));
        patternInProgress = true;
    }

    @Override
    public void onPatternCleared() {
        DebugLogger.debug(tag, CipherConfig.decode(""));
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
        DebugLogger.debug(tag, PBKDF.decode(""));

        // Vibrates per added cell only when viewData.a is set.
        if (viewData.a) {
            Utils.vibrate(context, viewData.dc, viewData.fa);
        }
    }

    /**
     * Builds the same extras as the activity's result intent, from the cipher and settings held by
     * patternView.
     */
    private Intent buildResultIntent() {
        Intent cipherData = new Intent();

        TransKeyCipher cipher = patternView.getTransKeyCipher();
        KeypadSettings viewData = patternView.getTransKeyViewData();

        cipherData.putExtra("mTK_secureKey", cipher.getSecureKey());
        cipherData.putExtra("mTK_dataLength", viewData.inputLength);

        String transKeyCipherData = TransKeyCipher.asHexString(viewData.cipherData);
        cipherData.putExtra("mTK_cipherData", transKeyCipherData);

        byte[] pbkdf2 = cipher.getSecureKey();

        // Keyed with the secure key over the lowercase hex, so the tag is independent of the case
        // asHexString produces.
        byte[] shaHash = HashUtil.hmac(
                transKeyCipherData.toLowerCase(),
                pbkdf2, 16);
        String sha1 = TransKeyCipher.asHexString(shaHash);
        String cipherDataEx = sha1 + transKeyCipherData;
        cipherData.putExtra("mTK_cipherDataEx", cipherDataEx);

        String secureData = CipherConfig.decode("")
                + TransKeyCipher.asHexString(cipher.getSecureKey())
                + TransKeyCipher.asHexString(viewData.cipherData);
        cipherData.putExtra("mTK_secureData", secureData);

        cipherData.putExtra("mTK_secureDataWithTimestamp",
                cipher.getEncHexTimestamp() + secureData);

        // add rsa data format if specified
        if (viewData.rsaPublicKey != null
                && !viewData.rsaPublicKey.equals("")) {
            cipherData.putExtra("mTK_rsa_data_format", RsaSecureKeyBuilder.buildSecureKey(viewData.rsaPublicKey,
                    cipherDataEx, pbkdf2));
        }

        // add dummy data to satisfy min data length
        if (viewData.inputLength > 0 && viewData.inputLength < viewData.maxLength) {
            int totalDummy = (viewData.maxLength - viewData.inputLength);
            for (int i = 0; i < totalDummy; i++) {
                byte[] dummyPadding = new byte[16];
                // add dummy header..
                dummyPadding[0] = 0x00;
                dummyPadding[1] = 0x00;

                if (viewData.sameKeyEncrypt) {
                    final byte[] dummyData = new byte[14];
                    SecureRandomSource randomSource = SecureRandomSource
                            .getInstance();
                    randomSource.nextBytes(dummyData);
                    System.arraycopy(dummyData, 0, dummyPadding, 2,
                            dummyData.length);
                } else {
                    final byte[] dummyData = {};
                    System.arraycopy(dummyData, 0, dummyPadding, 2,
                            dummyData.length);
                }

                // encrypt with user secure key
                byte[] encDummy = cipher.encryptData(dummyPadding, 16);
                String padding = Utils.byteArrayToHex(encDummy);
                transKeyCipherData += padding;
            }
        }

        // Recomputed over the padded string so the prefix of mTK_cipherDataExPadding covers the
        // dummy blocks.
        shaHash = HashUtil.hmac(transKeyCipherData
                .toLowerCase(), pbkdf2, 16);
        sha1 = TransKeyCipher.asHexString(shaHash);
        transKeyCipherData = sha1 + transKeyCipherData;

        cipherData.putExtra("mTK_cipherDataExPadding", transKeyCipherData);
        return cipherData;
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        DebugLogger.debug(tag, CipherConfig.decode(""));
        patternInProgress = false;

        // A pattern shorter than viewData.y is shown as Wrong and still yields a full result
        // intent, passed to cancel() instead of done().
        if (pattern.size() < viewData.y) {
            DebugLogger.debug(tag, PBKDF.decode(""));
            patternView.setDisplayMode(DisplayMode.Wrong);

            if (this.actionListener != null) {
                this.actionListener.cancel(buildResultIntent());
            }
        } else {
            if (this.actionListener != null) {
                this.actionListener.done(buildResultIntent());
            }
        }

        // Both branches schedule the clear, using the delay value current at this moment.
        patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    /**
     * Masking with UI_MODE_NIGHT_MASK leaves UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED.
     */
    public static int getUIMode(Context context) {
        int uiMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        return uiMode;
    }
}
