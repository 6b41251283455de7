/*
 * Start screen of the module. Three buttons launch ScanActivity, UiScanActivity or
 * BackgroundScanActivity through small listener classes, all under the same request code. A menu
 * view is shown by its button and hidden again through hideMenu. When any scan returns,
 * onActivityResult shows its result code in a dialog. The settings fragment is added on first
 * creation only.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.fragment.SettingsFragment;

import kr.co.cu.onbank.R;

// The module's own start screen: full scan, UI scan, and a menu with the background scan; it shows
// the result code each scan gives back.
public final class MainActivity extends Activity {
    /**
     * Shared by all three scans, so the dialog cannot tell which scan returned, only the code it
     * gave.
     */
    static final int REQUEST_SCAN = 100;
    View menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccine_main);
        menu = findViewById(R.id.vaccine_menu);
        findViewById(R.id.vaccine_scan_full).setOnClickListener(new FullScanClickListener(this));
        findViewById(R.id.vaccine_scan_ui).setOnClickListener(new ScanUiClickListener(this));
        findViewById(R.id.vaccine_menu_action).setOnClickListener(new MainActionClickListener(this));
        findViewById(R.id.vaccine_menu_button).setOnClickListener(v -> menu.setVisibility(View.VISIBLE));
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard the restored one for a new instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.vaccine_settings_container, new SettingsFragment()).commit();
        }
    }

    void scan_full() {
        startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
    }

    void scan_ui() {
        startActivityForResult(new Intent(this, UiScanActivity.class), REQUEST_SCAN);
    }

    void hideMenu() {
        menu.setVisibility(View.GONE);
    }

    void runAction() {
        startActivityForResult(new Intent(this, BackgroundScanActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to the superclass. A scan that finishes without calling
        // setResult reports RESULT_CANCELED, which is 0.
        if (requestCode == REQUEST_SCAN) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.vaccine_result_code, resultCode))
                    .setPositiveButton(R.string.vaccine_ok, new DismissDialogListener(this)).show();
        }
    }
}
