/*
 * Final screen of a scan flow, whose layout and text depend on a stage and an array of scan counts
 * passed in its arguments. newInstance packs both into a Bundle, and onCreate reads them back.
 * onCreateView looks up every view, string array and image by name through
 * UiScanActivity.getResourceId. It then shows either a three-button or a two-button layout for the
 * stage and fills it with the matching counts. finishWithResult closes the activity with a result
 * code chosen by stage.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.solrelia.smartmedic.VLog;

public final class UiScanFinishFragment extends Fragment {

    private static final String KEY_STATE = "";
    private static final String KEY_COUNTS = "";

    /**
     * Stage values double as indexes into the string arrays and into imageNames, so they must stay
     * 0, 1 and 2.
     */
    public static final int STATE_FIRST = 0;
    public static final int STATE_SECOND = 1;
    public static final int STATE_THIRD = 2;

    /**
     * Stays at the first stage when no arguments were supplied.
     */
    private int stage = STATE_FIRST;
    /**
     * Read at indexes 0, 1 and 2, so a supplied array needs at least three entries.
     */
    private int [] scanCounts;
    Context context;

    final String logTag = UiScanResultFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        if (getArguments() != null) {
            stage = getArguments().getInt(KEY_STATE);
            scanCounts = getArguments().getIntArray(KEY_COUNTS);
        }

        // A third count below one, for example {4, 2, 0}, cancels notification 123456; any
        // positive value leaves it showing.
        if(scanCounts[2] < 1){
            NotificationFactory.cancel(getActivity(), 123456);
        }
    }

    // Sets the result code for the current stage and closes the activity.
    final void finishWithResult() {
        // The result code is 1000, 1010 or 1100 for the first, second and third stage; any other
        // stage leaves the activity open with no result set.
        switch (stage) {
            case STATE_FIRST:
                getActivity().setResult(1000);
                getActivity().finish();
                break;

            case STATE_SECOND:
                getActivity().setResult(1010);
                getActivity().finish();
                break;

            case STATE_THIRD:
                getActivity().setResult(1100);
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    /**
     * Use this instead of the constructor so that onCreate finds the stage and counts in the
     * arguments.
     */
    public static UiScanFinishFragment newInstance(int state, int[] counts){
        UiScanFinishFragment fragment = new UiScanFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state);
        bundle.putIntArray(KEY_COUNTS, counts);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Resolves a string-array resource by name at run time and returns its contents.
     */
    private String[] getStrings(Context context, String key){
        int id = UiScanActivity.getResourceId(context, LabeledEntry.decode((Object) ""), key);
        return context.getResources().getStringArray(id);
    }

    /**
     * Image resource names, one per stage, picked by stage in onCreateView.
     */
    private String [] imageNames = {
            LabeledEntry.decode((Object) ""),
            LabeledEntry.decode((Object) ""),
            LabeledEntry.decode((Object) "")
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at run time, so a missing resource surfaces
        // only when this runs.
        View view = inflater.inflate(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")), container, false);

        ImageView scanningAnimation = (ImageView) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));
        TextView body = (TextView) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));
        // The body text is the stage-th item of a string array, so that array needs an entry for
        // every stage.
        body.setText(getStrings(container.getContext(), LabeledEntry.decode((Object) ""))[stage]);
        scanningAnimation.setImageResource(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), imageNames[stage]));

        LinearLayout firstStateLayout = (LinearLayout) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));
        LinearLayout threeButtonLayout = (LinearLayout) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));

        TextView threebtnInfo = (TextView) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));
        TextView threebtnContent = (TextView) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));

        TextView btnContent = (TextView) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));
        TextView txtRmlContent = (TextView) view.findViewById(UiScanActivity.getResourceId(container.getContext(), LabeledEntry.decode((Object) ""), LabeledEntry.decode((Object) "")));

        VLog.log(logTag, LabeledEntry.decode((Object) "") + stage);

        // The first-stage layout and the activity's action button each get a listener that holds
        // this fragment.
        firstStateLayout.setOnClickListener(new FinishFragmentClickListener(this));

        ((UiScanActivity)getActivity()).actionButton.setOnClickListener(new FinishFragmentSecondClickListener(this));

        // Example: with counts {5, 3, 1}, the second stage shows 3 in the three-button layout,
        // while the third stage shows 3 and 1 in the two-button layout.
        switch (stage) {
            case STATE_FIRST:
                threeButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threebtnInfo.setText(getStrings(container.getContext(), LabeledEntry.decode((Object) ""))[stage]);
                threebtnContent.setText((scanCounts[0]) + LabeledEntry.decode((Object) ""));
                break;

            case STATE_SECOND:
                threeButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threebtnInfo.setText(getStrings(container.getContext(), LabeledEntry.decode((Object) ""))[stage]);
                threebtnContent.setText((scanCounts[1]) + LabeledEntry.decode((Object) ""));
                break;

            case STATE_THIRD:
                threeButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                btnContent.setText( scanCounts[1] + LabeledEntry.decode((Object) "") );
                txtRmlContent.setText( scanCounts[2] + LabeledEntry.decode((Object) "") );
                break;

            default:
                break;
        }

        return view;
    }

    // Another name of finishWithResult, used by the button listeners.
    final void handleClick() {
        finishWithResult();
    }
}
