/*
 * Inflates the settings layout and hands its check box's changes to CheckedToggleListener together
 * with the settings map.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.HashMap;
import java.util.Map;

import kr.co.cu.onbank.R;

// Settings page: a switch whose value goes into the module's settings map.
public final class SettingsFragment extends Fragment {
    /**
     * Static, so one map is shared by every instance and any other reader, and it outlives the
     * fragment; a plain HashMap, not synchronized.
     */
    public static final Map settings = new HashMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vaccine_settings, container, false);
        ((CheckBox) view.findViewById(R.id.vaccine_setting)).setOnCheckedChangeListener(new CheckedToggleListener(this, settings));
        return view;
    }
}
