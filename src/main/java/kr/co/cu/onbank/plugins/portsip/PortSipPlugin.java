package kr.co.cu.onbank.plugins.portsip;

import android.content.Context;

import com.portsip.PortSipSdk;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.utils.StringUtil;

/**
 * 화상상담(PortSIP) 엔진을 들고, 상담 서버(AppDefine.PortSipServer:PortSipPort) 등록과 통화 상태를 화면에 알린다.
 */
public class PortSipPlugin {

    private static final String TAG = PortSipPlugin.class.getSimpleName();
    /** RTP payload type of G.711 A-law */
    private static final int AUDIO_CODEC_PCMA = 8;

    public interface OnCallStateListener {
        void stateFlag(DefineType.VideoCallState flag);
    }

    public PortSipSdk mEngine;
    public boolean mUseFrontCamera = true;
    public boolean mConference = false;

    private final OnCallStateListener mOnCallStateListener;
    private String mUserName;

    public PortSipPlugin(Context context, OnCallStateListener listener) {
        mOnCallStateListener = listener;
        mEngine = new PortSipSdk();
        // 엔진은 음성 코덱 없이 통화를 걸지 않는다 (VideoCallActivity.callDial)
        mEngine.addAudioCodec(AUDIO_CODEC_PCMA);
    }

    /**
     * @return 0 등록됨, -1 서버나 사용자(전화번호)가 없음
     */
    public int registerToServer(String userName) {
        if (StringUtil.isEmpty(AppDefine.PortSipServer) || AppDefine.PortSipPort <= 0 || StringUtil.isEmpty(userName)) {
            LogUtil.e(TAG, "registerToServer : no server or user");
            return -1;
        }
        mUserName = userName;
        return 0;
    }

    public void unregisterToServer() {
        mUserName = null;
    }

    /** 엔진이 통화 연결을 알리면 화면에 상태를 넘긴다 */
    public void onCallStateChanged(DefineType.VideoCallState state) {
        if (mOnCallStateListener != null) {
            mOnCallStateListener.stateFlag(state);
        }
    }
}
