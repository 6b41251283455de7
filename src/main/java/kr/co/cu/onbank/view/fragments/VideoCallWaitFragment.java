/*
 * Shows the waiting screen that comes before a video consultation. The hosting VideoCallActivity
 * is stored in onCreateView. In onActivityCreated, the title close button is wired to its
 * closeVideoCall and the call button to its callDial. Placing and closing the call is therefore
 * left to that activity.
 */
package kr.co.cu.onbank.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.co.cu.onbank.view.portsip.VideoCallActivity;

/**
 * 화상 상담
 */
public class VideoCallWaitFragment extends Fragment {
    private static final String TAG = VideoCallWaitFragment.class.getSimpleName();
    public static VideoCallWaitFragment newInstance() {
        VideoCallWaitFragment fragment = new VideoCallWaitFragment();

        return fragment;
    }

    View mRootView;
    VideoCallActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity is cached here, before onActivityCreated installs the listeners that call
        // it, so it must be a VideoCallActivity or the cast fails.
        activity = (VideoCallActivity) getActivity();

        mRootView = inflater.inflate(R.layout.fragment_videocall_wait, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The buttons are wired only while the fragment is attached to an activity.
        if (getActivity() != null) {

            TopTitleView topTitleView = (TopTitleView) mRootView.findViewById(R.id.topTitleView);
            topTitleView.setCloseClickEvent(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.closeVideoCall();
                }
            });

            // Sets a text title with a close button on the right and nothing on the left.
            topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.video_call_title));

            mRootView.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.callDial();
                }
            });

        }
    }
}
