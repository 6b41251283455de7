/*
 * Runs the video consultation screen. onActivityCreated gets the PortSipSdk from
 * VideoCallActivity, picks the camera, sets the scaling on both renderers, and attaches them to
 * the current call through updateVideo, while a connecting animation plays. The title close button
 * and the hang-up button both run hangup(), which detaches every video window before the activity
 * returns its result. initVideoCall hides the calling overlay and stops the animation, so it
 * depends on onActivityCreated having already set those fields.
 */
package kr.co.cu.onbank.view.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.portsip.PortSIPVideoRenderer;
import com.portsip.PortSipSdk;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.plugins.portsip.util.CallManager;
import kr.co.cu.onbank.plugins.portsip.util.Session;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.co.cu.onbank.view.portsip.VideoCallActivity;

/**
 * 화상 상담
 */
public class VideoCallFragment extends Fragment {
    private static final String TAG = VideoCallFragment.class.getSimpleName();
    public static VideoCallFragment newInstance() {
        VideoCallFragment fragment = new VideoCallFragment();

        return fragment;
    }

    View mRootView;
    VideoCallActivity activity;
    private View layoutCalling;
    private ImageView ivConnect;
    private AnimationDrawable animConnect;

    //Video
    private PortSipSdk portSipSdk;
    private PortSIPVideoRenderer remoteRenderScreen = null;
    private PortSIPVideoRenderer localRenderScreen = null;
    /**
     * One aspect-fill scaling is applied to both the local and the remote renderer.
     */
    private PortSIPVideoRenderer.ScalingType scalingType = PortSIPVideoRenderer.ScalingType.SCALE_ASPECT_FILL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_videocall, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            activity = (VideoCallActivity) getActivity();

            TopTitleView topTitleView = (TopTitleView) mRootView.findViewById(R.id.topTitleView);
            topTitleView.setCloseClickEvent(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 전화 끊기
                    hangup();
                }
            });
            topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.video_call_title));


            mRootView.findViewById(R.id.btnHangup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 전화 끊기
                    hangup();
                }
            });


            layoutCalling = (View) mRootView.findViewById(R.id.layoutCalling);
            ivConnect = (ImageView) mRootView.findViewById(R.id.ivConnect);

            localRenderScreen = mRootView.findViewById(R.id.local_video_view);
            remoteRenderScreen = mRootView.findViewById(R.id.remote_video_view);

            ivConnect.setBackgroundResource(R.drawable.anim_video_connect);
            animConnect = (AnimationDrawable) ivConnect.getBackground();
            animConnect.start();


            //Video
            portSipSdk = activity.getPortSipSdk();
            // Takes the camera choice from the activity and sets the device id before any window
            // is attached in updateVideo.
            SetCamera(portSipSdk, activity.getUseFrontCamera());

            localRenderScreen.setScalingType(scalingType);
            remoteRenderScreen.setScalingType(scalingType);
            updateVideo(portSipSdk);
        }
    }

    /**
     * Video is detached before returnResult, so the renderers are released while the activity
     * still exists.
     */
    private void hangup() {
        stopVideo(portSipSdk);
        activity.returnResult();
    }

    /**
     * The front camera maps to video device id 1, and any other choice maps to 0.
     */
    private void SetCamera(PortSipSdk portSipSdk, boolean useFrontCamera) {

        if (!useFrontCamera) {
            portSipSdk.setVideoDeviceId(0);
        } else {
            portSipSdk.setVideoDeviceId(1);
        }

    }

    /**
     * Does nothing when no SDK is held. Otherwise it stops local display, clears the local window,
     * and clears the current session's remote window if there is one, then the conference window.
     */
    private void stopVideo(PortSipSdk portSipSdk) {

        Session currentLine = CallManager.Instance().getCurrentSession();

        if (portSipSdk != null) {
            portSipSdk.displayLocalVideo(false);
            portSipSdk.setLocalVideoWindow(null);

            if (currentLine != null) {
                CallManager.Instance().
                        setRemoteVideoWindow(portSipSdk, currentLine.sessionID, null);
            }

            CallManager.Instance().setConferenceVideoWindow(portSipSdk, null);
        }
    }

    /**
     * A conference sends all remote video to the single remote renderer. Otherwise windows are
     * attached only for a session that is not idle, has an id other than -1, and carries video;
     * any other case detaches them.
     */
    public void updateVideo(PortSipSdk portSipSdk) {

        CallManager am = CallManager.Instance();

        if (activity.getConference()) {
            am.setConferenceVideoWindow(portSipSdk, remoteRenderScreen);
        } else {

            Session currentLine = CallManager.Instance().getCurrentSession();
            if (currentLine != null && !currentLine.IsIdle() && currentLine.sessionID != -1 && currentLine.hasVideo) {
                am.setRemoteVideoWindow(portSipSdk, currentLine.sessionID, remoteRenderScreen);
                portSipSdk.setLocalVideoWindow(localRenderScreen);
                // Shows local preview and starts sending video only after both windows are
                // attached.
                portSipSdk.displayLocalVideo(true);
                portSipSdk.sendVideo(currentLine.sessionID, true);
            } else {
                portSipSdk.displayLocalVideo(false);
                if (currentLine != null) {
                    am.setRemoteVideoWindow(portSipSdk, currentLine.sessionID, null);
                }
                portSipSdk.setLocalVideoWindow(null);
            }
        }
    }

    /**
     * Hides the calling overlay and stops the connecting animation; both fields are set in
     * onActivityCreated.
     */
    public void initVideoCall() {
        layoutCalling.setVisibility(View.GONE);
        animConnect.stop();
    }
}
