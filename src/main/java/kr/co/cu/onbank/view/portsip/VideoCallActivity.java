/*
 * Runs a video consultation call. On creation it reads an optional phone number extra, builds a
 * PortSipPlugin with a call-state listener, shows the video fragment and dials at once. Dialing
 * registers with the server, checks the shared CallManager session and the audio codecs, adds a
 * device-based header, places a video call and records the new session in that shared session
 * object. Back press, errors and normal ends all go through callHangup, which ends the call
 * according to its state, resets the session and unregisters before the activity finishes.
 */
package kr.co.cu.onbank.view.portsip;

import android.os.Bundle;
import android.view.View;

import com.portsip.PortSipSdk;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.portsip.PortSipPlugin;
import kr.co.cu.onbank.plugins.portsip.util.CallManager;
import kr.co.cu.onbank.plugins.portsip.util.Ring;
import kr.co.cu.onbank.plugins.portsip.util.Session;
import kr.co.cu.onbank.utils.DeviceUtil;
import kr.co.cu.onbank.view.fragments.VideoCallFragment;

public class VideoCallActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = VideoCallActivity.class.getName();
    VideoCallFragment videoCallFragment;


    private PortSipSdk portSipSdk;
    private PortSipPlugin portSipPlugin;

    private String phoneNo = "";
    /**
     * Set when the listener reports VideoCalling and never cleared. returnResult uses it to choose
     * RESULT_OK over RESULT_CANCELED.
     */
    private boolean isCallConnectedSucc = false;
    //PortSip Call State Listener
    private PortSipPlugin.OnCallStateListener onCallStateListener = new PortSipPlugin.OnCallStateListener() {

        @Override
        public void stateFlag(DefineType.VideoCallState flag) {
            LogUtil.i(TAG, "stateFlag : " + flag);
            // Only VideoCalling is acted on; other states are just logged. The fragment must
            // already exist here, which onCreate ensures by creating it before dialing.
            if (flag == DefineType.VideoCallState.VideoCalling) {
                isCallConnectedSucc = true;
                videoCallFragment.initVideoCall();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendJavaScriptGA(DefineType.GAScreenCode.VideoCall.getScreenCode());

        if (getIntent().hasExtra("phoneno")) {
            phoneNo = getIntent().getStringExtra("phoneno");
        }

        // The plugin and its engine must be set before callDial, which uses both.
        portSipPlugin = new PortSipPlugin(this ,onCallStateListener);
        portSipSdk = portSipPlugin.mEngine;

        videoCallFragment = VideoCallFragment.newInstance();
        showFragment(videoCallFragment);

        callDial();
    }

    @Override
    public void onBackPressed() {
        closeVideoCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // If the activity is destroyed without finishing, the call is hung up here. The finishing
        // paths have already hung up in closeVideoCall.
        if (!isFinishing()) callHangup();
        super.onDestroy();
    }

    private int registerToServer() {
        return portSipPlugin.registerToServer(phoneNo);
    }

    private void unRegisterToServer() {
        portSipPlugin.unregisterToServer();
    }


    //화상상담요청 함수
    public void callDial() {
        // First Register To Server
        int nRet = registerToServer();
        // Any nonzero registration code counts as failure and ends the activity with
        // RESULT_CANCELED.
        if (nRet != 0) {
            showTips("registerServer failure");
            returnError();
            return;
        }
        Session currentLine = CallManager.Instance().getCurrentSession();

        CallManager.Instance().setSpeakerOn(portSipSdk, CallManager.Instance().isSpeakerOn());

        // The current session is unmuted using its existing session ID, before the busy check
        // below.
        portSipSdk.muteSession(currentLine.sessionID, false, false,
                false, false);
        currentLine.bMute = false;
        String videoCallNum = AppDefine.VideoCallNum;

        // A line that is not idle ends the attempt rather than replacing the call on it.
        if (!currentLine.IsIdle()) {
            showTips("Current line is busy now, please switch a line.");
            returnError();
            return;
        }

        if (portSipSdk.isAudioCodecEmpty()) {
            showTips("Audio Codec Empty," + "add audio codec at first");
            returnError();
            return;
        }

        String uuid = DeviceUtil.getDeviceID(this) + "_sbank";
        LogUtil.e(TAG,"uuid : "+uuid);
        // The header is attached with the session ID held before dialing. The ID returned by call
        // replaces it only afterwards.
        portSipSdk.addSipMessageHeader(currentLine.sessionID, "ALL", 1,"X-CUbank-Uuid", uuid);

        long sessionId = portSipSdk.call(videoCallNum, true, true);

        // Zero or a negative value from call means no call was placed, so the session fields are
        // left unchanged.
        if (sessionId <= 0) {
            // Call failure
            showTips("Call failure");
            returnError();
            return;
        }

        portSipSdk.sendVideo(sessionId, true);

        currentLine.remote = videoCallNum;
        currentLine.sessionID = sessionId;
        currentLine.state = Session.CALL_STATE_FLAG.TRYING;
        currentLine.hasVideo = true;

        showTips(currentLine.lineName + ": Calling...");
    }


    //화상상담종료 함수
    public void callHangup() {
        Session currentLine = CallManager.Instance().getCurrentSession();
        Ring.getInstance(this).stop();

        // An INCOMING call is rejected with SIP 486 (Busy Here), while CONNECTED and TRYING calls
        // are hung up. Any other state skips straight to reset and unregister.
        switch (currentLine.state) {
            case INCOMING:
                portSipSdk.rejectCall(currentLine.sessionID, 486);
                showTips(currentLine.lineName + ": Rejected call");
                break;
            case CONNECTED:
            case TRYING:
                portSipSdk.hangUp(currentLine.sessionID);
                showTips(currentLine.lineName + ": Hang up");
                break;
            default:
                break;
        }

        currentLine.Reset();
        unRegisterToServer();
    }

    private void showTips(String tips) {
        LogUtil.e(TAG, "showTips : " + tips);
    }


    //화상상담 종료
    public void closeVideoCall() {
        // Back press, returnError and returnResult all end here, so each one hangs up, closes the
        // fragments and finishes.
        callHangup();
        closeFragmentAll();
        finish();
    }

    //화상상담 에러발생 종료
    public void returnError() {
        setResult(RESULT_CANCELED);
        closeVideoCall();
    }

    //화상상담 정상 종료 : 상담원연결 && 상담종료
    public void returnResult() {

        // A call that never reached VideoCalling is reported as cancelled even when it ends
        // normally.
        if (isCallConnectedSucc)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);

        closeVideoCall();
    }

    public PortSipSdk getPortSipSdk() {
        return portSipSdk;
    }

    public boolean getUseFrontCamera() {
        // The camera choice is stored on the plugin itself, so the getter and setter read and
        // write it there directly.
        return portSipPlugin.mUseFrontCamera;
    }

    public void setUseFrontCamera(boolean value) {
        portSipPlugin.mUseFrontCamera = value;
    }

    public boolean getConference() {
        return portSipPlugin.mConference;
    }
}
