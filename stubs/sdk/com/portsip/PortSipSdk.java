// Stand-in for the PortSIP VoIP SDK (a native SIP/WebRTC engine and a SIP server, not rebuilt).
// It keeps the call-side state the app sets (sessions, headers, mute, video windows, camera,
// speaker) so the app's code runs, but places no real call and sends no media.
package com.portsip;

import java.util.HashMap;
import java.util.Map;

public class PortSipSdk {
    /** Sessions this engine placed: id → callee. */
    private final Map<Long, String> sessions = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private final Map<Long, PortSIPVideoRenderer> remoteWindows = new HashMap<>();
    private long nextSessionId = 1;
    private int audioCodecs;
    private int videoDeviceId;
    private boolean displayLocalVideo, loudspeaker;
    private PortSIPVideoRenderer localWindow, conferenceWindow;

    public void addAudioCodec(int codec) {
        audioCodecs++;
    }

    public boolean isAudioCodecEmpty() {
        return audioCodecs == 0;
    }

    public long addSipMessageHeader(long sessionId, String methods, int msgType, String name, String value) {
        headers.put(name, value);
        return 0;
    }

    /** A new session id for the callee, or a negative error for an empty number. */
    public long call(String callee, boolean sendSdp, boolean videoCall) {
        if (callee == null || callee.isEmpty()) return -1;
        long id = nextSessionId++;
        sessions.put(id, callee);
        return id;
    }

    public int hangUp(long sessionId) {
        return sessions.remove(sessionId) != null ? 0 : -1;
    }

    public int rejectCall(long sessionId, int code) {
        return sessions.remove(sessionId) != null ? 0 : -1;
    }

    public int muteSession(long sessionId, boolean muteIncomingAudio, boolean muteOutgoingAudio,
            boolean muteIncomingVideo, boolean muteOutgoingVideo) {
        return sessions.containsKey(sessionId) ? 0 : -1;
    }

    public int sendVideo(long sessionId, boolean send) {
        return sessions.containsKey(sessionId) ? 0 : -1;
    }

    public int setVideoDeviceId(int deviceId) {
        videoDeviceId = deviceId;
        return 0;
    }

    public int displayLocalVideo(boolean state) {
        displayLocalVideo = state;
        return 0;
    }

    public void setLocalVideoWindow(PortSIPVideoRenderer renderer) {
        localWindow = renderer;
    }

    public int setRemoteVideoWindow(long sessionId, PortSIPVideoRenderer renderer) {
        if (renderer == null) remoteWindows.remove(sessionId);
        else remoteWindows.put(sessionId, renderer);
        return 0;
    }

    public void setConferenceVideoWindow(PortSIPVideoRenderer renderer) {
        conferenceWindow = renderer;
    }

    public int setLoudspeakerStatus(boolean enable) {
        loudspeaker = enable;
        return 0;
    }
}
