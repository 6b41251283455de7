/*
 * Runs a portrait pattern-entry screen that turns a drawn pattern into encrypted output for the
 * caller. onCreate reads the launching intent's extras to pick a cipher algorithm (SEED when none
 * is given) and to set its secure key: taken from mTK_secureKey, freshly generated, or derived by
 * PBKDF2 from supplied key material. It then copies display settings from a KeypadSettings built
 * from the same extras into the pattern view and the base activity's fields, and checks the
 * PATTERN license. When a completed pattern is long enough, buildResultIntent packs the key and
 * the view's cipher data into hex and HMAC-prefixed extras, which go to viewData.lb or back
 * through setResult.
 */
package com.quarira.transkey.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quarira.transkey.KeypadFactory;
import com.quarira.transkey.KeypadSettings;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.PatternStatus;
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

public class TransKeyPatternActivity extends BasePatternActivity implements OnPatternListener {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Equal to Activity.RESULT_FIRST_USER, so a caller can tell an exit through the action button
     * apart from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_ABORTED = RESULT_FIRST_USER;

    /**
     * Both fields are assigned only when the intent carries extras; onPatternCellAdded,
     * finishWithResult and finishCancelled read viewData without a null check.
     */
    KeypadSettings viewData;
    TransKeyCipher cipher;

    /**
     * A non-null value sends onCreate down the PBKDF2 key-derivation path instead of using
     * mTK_secureKey directly.
     */
    private byte[] keyMaterial = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // isInStealthMode() returns false here; when extras exist the value is replaced by
        // viewData.t further down.
        patternView.setInStealthMode(isInStealthMode());
        patternView.setOnPatternListener(this);
        actionButton.setContentDescription(LicenseChecker.xorDecode(""));
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Sets RESULT_ABORTED and finishes directly, without consulting viewData.lb as
                // finishWithResult and finishCancelled do.
                finishAborted();
            }
        });

        Bundle data = getIntent().getExtras();
        if (data != null) {
            DebugLogger.debug(tag, PopupWindows.decode(""));

            int cryptAlgorithmType = data.getInt("mTK_cryptType", 0);
            DebugLogger.debug(tag, LicenseChecker.xorDecode(""));

            String cryptAlgorithm = data.getString("mTK_cryptAlgorithm");

            if (cryptAlgorithm == null)
                cryptAlgorithm = "SEED";
            DebugLogger.debug(tag, PopupWindows.decode(""));

            cipher = new TransKeyCipher(cryptAlgorithm);

            keyMaterial = (byte[]) data.getByteArray("");
            byte[] pbkdfSalt = (byte[]) data.getByteArray("");
            int pbkdfInitialVector = data.getInt("mTK_Pbkdf_initalVector", 0);

            // Key choice: with no key material, use mTK_secureKey if present, else generate one;
            // with key material, use the PBKDF2 result, falling back to mTK_secureKey if
            // derivation threw or gave null.
            if (keyMaterial == null) {
                byte secureKey[] = (byte[]) data.getByteArray("mTK_secureKey");
                DebugLogger.debug(tag, LicenseChecker.xorDecode("") + secureKey);
                if (secureKey != null)
                    DebugLogger.debug(tag, PopupWindows.decode("") + secureKey.length);
                if (secureKey != null) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                byte[] pbkdfKey = null;

                try {
                    // A non-empty salt selects the overload that passes pbkdfInitialVector, 0 when
                    // the extra is absent, where PBKDF2 takes its iteration count; a null or
                    // zero-length salt uses a fixed 1024 iterations with an empty salt.
                    if (pbkdfSalt != null && pbkdfSalt.length != 0) {
                        pbkdfKey = generateKey(keyMaterial, pbkdfSalt,
                                pbkdfInitialVector);
                    } else {
                        pbkdfKey = generateKey(keyMaterial);
                    }
                } catch (Exception e) {
                    DebugLogger.debug(tag, LicenseChecker.xorDecode("") + e.getMessage());
                }

                if (pbkdfKey != null) {
                    cipher.setSecureKey(pbkdfKey);
                } else {
                    // This fallback passes whatever the extra holds to setSecureKey and does not
                    // generate a key when it is absent.
                    byte secureKey[] = (byte[]) data.getByteArray("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }
            }

            viewData = new KeypadSettings(data);
            // getUIMode keeps only the night-mode bits, so the equality tests against
            // UI_MODE_NIGHT_YES below are meaningful.
            viewData.uiMode = getUIMode(this.appContext);

            patternView.setTransKeyViewData(viewData);
            patternView.setTalkBack(viewData.useTalkBack);
            patternView.setTransKeyCipher(cipher);

            // viewData.na must be replaced before setPatternColor reads it on the next statement.
            if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES
                    && viewData.ub) {
                viewData.na = Color.parseColor(PopupWindows.decode(""));
            }
            patternView.setPatternColor(viewData.na, viewData.hk);
            patternView.setLineColor(viewData.db);
            patternView.setInStealthMode(viewData.t);
            patternView.setDotSizeRatio(viewData.j);
            patternView.setLineSizeRatio(viewData.sb);

            // These are fields of BasePatternActivity; textColor later serves as the minimum cell
            // count in onPatternDetected.
            PATTERN_CLEAR_DELAY = viewData.vc;
            textColor = viewData.y;
            defaultMessage = viewData.lc;
            errorMessage = viewData.f;
            normalColor = viewData.de;
            errorColor = viewData.m;

            infoText.setText(defaultMessage);

            // The night-mode override runs after setText but before setTextColor, so the first
            // color shown is already the overridden one.
            if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES
                    && viewData.ub) {
                normalColor = Color.parseColor(LicenseChecker.xorDecode(""));
            }
            infoText.setTextColor(normalColor);

            // The resource behind contentId must yield an AnimationDrawable background, otherwise
            // the cast throws ClassCastException; the other branch looks the drawable up by name,
            // and getIdentifier returns 0 when nothing matches.
            if (viewData.h) {
                logoView.setBackgroundResource(contentId);
                AnimationDrawable frameAnimation = (AnimationDrawable) logoView
                        .getBackground();
                frameAnimation.start();
            } else {
                int id = appContext.getResources().getIdentifier(PopupWindows.decode(""),
                        LicenseChecker.xorDecode(""), appContext.getPackageName());
                logoView.setBackgroundResource(id);
            }

            // The license check runs after all UI setup; a negative code is returned as
            // RESULT_CANCELED with the code appended to the mTK_errorMessage extra, also shown in
            // a toast.
            LicenseChecker availableFeatures = new LicenseChecker(appContext,
                    viewData.licenseKey);
            int feature = availableFeatures.checkFeature(LicenseFeature.PATTERN);
            if (feature < 0) {
                Intent errorData = new Intent();
                errorData.putExtra("mTK_errorMessage",
                        PopupWindows.decode("") + feature);
                setResult(RESULT_CANCELED, errorData);
                Toast toast = Toast.makeText(appContext,
                        LicenseChecker.xorDecode("") + feature,
                        Toast.LENGTH_LONG);
                toast.show();
                finish();
            }
        }
    }

    /**
     * Returns true whatever the pattern holds.
     */
    protected boolean handleTooShortPattern(List<Cell> pattern) {

        return true;
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {

        // Fewer cells than textColor (copied from viewData.y) leaves the screen open with
        // TOO_SHORT status; e.g. with textColor 4, a 3-cell pattern returns here and a 4-cell one
        // finishes.
        if (pattern.size() < textColor) {
            KeypadFactory.attachKeypad(patternView, PopupWindows.decode(""));
            DebugLogger.debug(tag, LicenseChecker.xorDecode(""));
            updateStatus(PatternStatus.TOO_SHORT);
            return;
        }

        KeypadFactory.attachKeypad(patternView, PopupWindows.decode(""));
        finishWithResult();
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
        // Vibrates once per added cell when viewData.a is set, passing viewData.dc and viewData.fa
        // to Utils.vibrate.
        if (viewData.a) {
            Utils.vibrate(appContext, viewData.dc, viewData.fa);
        }
    }

    protected boolean isInStealthMode() {

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPatternStart() {
        // Cancels any clear still scheduled from the previous attempt so it cannot wipe the
        // pattern now being drawn, and resets the display to Correct.
        removePendingClear();
        patternView.setDisplayMode(DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        removePendingClear();
    }

    /**
     * Reads the cipher and settings back from patternView, the same objects onCreate handed to it;
     * the extras carry the raw key, hex cipher data, an HMAC-prefixed form, a key-plus-data string
     * and a timestamped variant.
     */
    private Intent buildResultIntent() {
        Intent data = new Intent();

        TransKeyCipher cipher = patternView.getTransKeyCipher();
        KeypadSettings viewData = patternView.getTransKeyViewData();

        data.putExtra("mTK_secureKey", cipher.getSecureKey());
        data.putExtra("mTK_dataLength", viewData.inputLength);

        String transKeyCipherData = TransKeyCipher.asHexString(viewData.cipherData);
        data.putExtra("mTK_cipherData", transKeyCipherData);

        byte[] pbkdf2 = cipher.getSecureKey();
        // The HMAC is taken over the lowercase hex and keyed with the secure key, so its tag does
        // not depend on the case asHexString produces.
        byte[] shaHash = HashUtil.hmac(transKeyCipherData.toLowerCase(),
                pbkdf2,
                16);
        String sha1 = TransKeyCipher.asHexString(shaHash);

        String cipherDataEx = sha1 + transKeyCipherData;
        data.putExtra("mTK_cipherDataEx", cipherDataEx);

        String secureData = PopupWindows.decode("")
                + TransKeyCipher.asHexString(cipher.getSecureKey())
                + TransKeyCipher.asHexString(viewData.cipherData);
        data.putExtra("mTK_secureData", secureData);

        data.putExtra("mTK_secureDataWithTimestamp",
                cipher.getEncHexTimestamp() + secureData);

        // add rsa data format if specified
        if (viewData.rsaPublicKey != null
                && !viewData.rsaPublicKey.equals("")) {
            data.putExtra("mTK_rsa_data_format", RsaSecureKeyBuilder.buildSecureKey(
                    viewData.rsaPublicKey, cipherDataEx, pbkdf2));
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
                    System.arraycopy(dummyData, 0, dummyPadding, 2, dummyData.length);
                } else {
                    final byte[] dummyData = {};
                    System.arraycopy(dummyData, 0, dummyPadding, 2, dummyData.length);
                }

                // encrypt with user secure key
                byte[] encDummy = cipher.encryptData(dummyPadding, 16);
                String padding = Utils.byteArrayToHex(encDummy);
                transKeyCipherData += padding;
            }
        }

        // Recomputed over the padded string, so the prefix of mTK_cipherDataExPadding covers the
        // dummy blocks; with no padding it equals cipherDataEx.
        shaHash = HashUtil.hmac(transKeyCipherData.toLowerCase(),
                pbkdf2,
                16);
        sha1 = TransKeyCipher.asHexString(shaHash);
        transKeyCipherData = sha1 + transKeyCipherData;
        data.putExtra("mTK_cipherDataExPadding", transKeyCipherData);
        return data;
    }

    /**
     * With viewData.lb set, the result goes to its done() and the activity neither sets a result
     * nor finishes; otherwise RESULT_OK carries the intent and the activity closes.
     */
    protected void finishWithResult() {
        Intent data = buildResultIntent();

        if (viewData.lb != null) {
            viewData.lb.done(buildResultIntent());
        } else {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Mirrors finishWithResult: cancel(null) on viewData.lb, otherwise a plain RESULT_CANCELED and
     * finish.
     */
    protected void finishCancelled() {
        if (viewData.lb != null) {
            viewData.lb.cancel(null);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    protected void finishAborted() {

        setResult(RESULT_ABORTED);
        finish();
    }

    /**
     * Derives a 16-byte key with HashUtil's PRF, an empty salt and 1024 iterations.
     */
    public byte[] generateKey(byte[] password) throws GeneralSecurityException {
        int iterations = 1024;
        int keyLength = 16;

        byte[] pbkdf2 = PBKDF.pbkdf2(HashUtil.getPrf(), password,
                new byte[]{}, iterations, keyLength);

        return pbkdf2;
    }

    /**
     * The third argument is passed in PBKDF.pbkdf2's iteration-count position; the key is again 16
     * bytes.
     */
    public byte[] generateKey(byte[] password, byte[] salt, int pbkdfInitalVector)
            throws GeneralSecurityException {
        int keyLength = 16;

        byte[] pbkdf2 = PBKDF.pbkdf2(HashUtil.getPrf(), password, salt,
                pbkdfInitalVector, keyLength);

        return pbkdf2;
    }

    /**
     * Masking with UI_MODE_NIGHT_MASK yields UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED.
     */
    public static int getUIMode(Context context) {
        int uiMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        return uiMode;
    }
}
