/*
 * Inflates the scanning layout and starts a ScanTask, handing it the status text and the two icons
 * it updates as the scan runs.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.cu.onbank.R;

// The scanning page of the UI scan screen: runs ScanTask, which shows its progress here.
public final class UiScanningFragment extends Fragment {
    final String TAG = UiScanningFragment.class.getSimpleName();
    ScanTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vaccine_scanning, container, false);
        task = new ScanTask(this, (TextView) view.findViewById(R.id.vaccine_status),
                (ImageView) view.findViewById(R.id.vaccine_icon), (ImageView) view.findViewById(R.id.vaccine_icon2));
        // Runs each time the view is created, so a recreated view starts a fresh task, and the
        // field keeps only the newest one.
        task.execute();
        return view;
    }
}
