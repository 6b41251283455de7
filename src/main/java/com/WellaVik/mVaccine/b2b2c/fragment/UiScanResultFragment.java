/*
 * Builds the result page of the UI scan: it reads the detection list from DBManager and turns each
 * entry map into a package and threat-name pair for ResultAdapter. It also wires the page's
 * select-all box. The hosting UiScanActivity's action button is relabelled so that a tap opens the
 * uninstall screen for each ticked package and then moves the activity to its finish page with the
 * counts.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.cu.onbank.R;

// The detections of the UI scan: the user picks apps and removes them (the system's uninstall screen).
public final class UiScanResultFragment extends Fragment {
    ResultAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vaccine_scan_result, container, false);
        List<String[]> items = new ArrayList<>();
        DBManager db = DBManager.open(getActivity().getApplicationContext(), CommonStrings.get(""), null, 2);
        for (Object o : db.getVList()) {
            Map m = (Map) o;
            // String.valueOf turns a missing key into the text "null" rather than throwing.
            items.add(new String[]{String.valueOf(m.get(LabeledEntry.lookup((Object) ""))), String.valueOf(m.get(CommonStrings.lookup((Object) "")))});
        }
        adapter = new ResultAdapter(items);
        ((ListView) view.findViewById(R.id.vaccine_list)).setAdapter(adapter);
        ((CheckBox) view.findViewById(R.id.vaccine_check_all)).setOnCheckedChangeListener(new ResultCheckAllListener(this, adapter));
        // The cast assumes the fragment is hosted by UiScanActivity; any other host throws
        // ClassCastException here.
        final UiScanActivity activity = (UiScanActivity) getActivity();
        activity.actionButton.setText(R.string.vaccine_cure);
        activity.actionButton.setOnClickListener(v -> {
            List<String> picked = adapter.checkedPackages();
            for (String pkg : picked) {
                // One uninstall request is started per package, all at once, and the user answers
                // each on the system screen, so the count passed on below is of ticked packages,
                // not of confirmed removals.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
            }
            // With nothing ticked the finish page gets STATE_SECOND, otherwise STATE_THIRD. The
            // array holds the row count twice and then the number ticked, e.g. 5, 5, 2 for five
            // detections with two picked.
            activity.setFragment(UiScanActivity.STATE_FINISH, picked.isEmpty() ? UiScanFinishFragment.STATE_SECOND : UiScanFinishFragment.STATE_THIRD,
                    new int[]{adapter.getCount(), adapter.getCount(), picked.size()});
        });
        return view;
    }
}
