/*
 * Switch listener that records the toggle state in a shared settings map. It stores one value when
 * the switch is checked and a decoded value when it is unchecked, always under the same decoded
 * key.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.KeyDecoder;

import java.util.Map;

final class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment entry;
    final Map settings;

    CheckedToggleListener(SettingsFragment entry, Map settings) {
        super();
        this.entry = entry;
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        String value=checked ? "":DeviceIdStore.decode("");
        // Each toggle overwrites the same entry, so only the latest state remains in the map.
        settings.put(KeyDecoder.decodeOf((Object) ""), value);
    }

}
