/*
 * Shows a text-entry screen over an optional background image passed in as encoded bitmap bytes.
 * The screen closes on a tap outside the input area, the close button, back, or the
 * keyboard-visibility callback. Every exit hides the keyboard and, 200 ms later, returns the typed
 * text under the "value" extra with RESULT_OK.
 */
package kr.co.cu.onbank.view.custom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import kr.co.cu.commonmodule.customviews.KeyboardSensitiveRelativeLayout;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;

public class KeyPadActivity extends BaseActivity {
    private static final String TAG = KeyPadActivity.class.getSimpleName();

    EditText mEditText;

    KeyboardSensitiveRelativeLayout mLayoutMain;

    Bitmap mBackground;

    /**
     * Set once the keyboard callback first reports true; only after that does a false report close
     * the screen.
     */
    boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_key_pad);

        mEditText = (EditText) findViewById(R.id.customEditText);
        mEditText.setHint(R.string.hint_input_id);
        mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        mLayoutMain = (KeyboardSensitiveRelativeLayout) findViewById(R.id.layoutMain);
        // Closing on a false report is armed only by an earlier true report, so a false report
        // that arrives before any true one does not close the screen.
        mLayoutMain.setKeyboardListener(new KeyboardSensitiveRelativeLayout.OnKeyboardShowHideListener() {
            @Override
            public void onKeyboardShowHide(boolean shouldHide) {
                if (shouldHide) {
                    isLoad = true;
                } else {
                    if (isLoad) {
                        exitKeyPad();
                    }
                }
            }
        });

        mLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitKeyPad();
            }
        });

        // Setting a click listener, even a null one, makes the view clickable, so taps inside the
        // input panel are consumed there instead of reaching the main layout's exit handler.
        findViewById(R.id.customLayout).setOnClickListener(null);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitKeyPad();
            }
        });

        // The extra must hold bytes BitmapFactory can decode; the bitmap is kept so onDestroy can
        // recycle it.
        if (getIntent().hasExtra("background")) {
            byte[] byteArray = getIntent().getByteArrayExtra("background");
            mBackground = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            ((ImageView) findViewById(R.id.backgroundView)).setImageBitmap(mBackground);
        }
    }

    @Override
    public void onBackPressed() {
        exitKeyPad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBackground != null) {
            mBackground.recycle();
        }
    }

    private void exitKeyPad() {
        hideInputKeyboard(mEditText);

        // The 200 ms delay runs after the keyboard hide is requested and before the result is set
        // and the activity finishes; the text is read when the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("value",  mEditText.getEditableText().toString());

                setResult(RESULT_OK, intent);
                finish();
            }
        }, 200);
    }
}
