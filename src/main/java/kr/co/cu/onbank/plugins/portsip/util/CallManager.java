/*
 * Keeps one process-wide call line and the speaker state, and forwards speaker and video-window
 * changes to the PortSIP SDK instance passed into each call.
 */
package kr.co.cu.onbank.plugins.portsip.util;

import com.portsip.PortSIPVideoRenderer;
import com.portsip.PortSipSdk;

/**
 * The app's single call line and speaker state, and the video windows it hands to the SDK.
 */
public class CallManager {
    private static CallManager mInstance;

    private final Session currentSession = new Session();
    private boolean speakerOn = true;

    /**
     * Lazily creates the single instance and names its only line on first use; synchronized so
     * concurrent first calls cannot create two instances.
     */
    public static synchronized CallManager Instance() {
        if (mInstance == null) {
            mInstance = new CallManager();
            mInstance.currentSession.lineName = "Line-1";
        }
        return mInstance;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(PortSipSdk sdk, boolean on) {
        // Records the requested value before telling the SDK, so isSpeakerOn reports the last
        // request and starts as true.
        speakerOn = on;
        sdk.setLoudspeakerStatus(on);
    }

    public void setRemoteVideoWindow(PortSipSdk sdk, long sessionId, PortSIPVideoRenderer renderer) {
        sdk.setRemoteVideoWindow(sessionId, renderer);
    }

    public void setConferenceVideoWindow(PortSipSdk sdk, PortSIPVideoRenderer renderer) {
        sdk.setConferenceVideoWindow(renderer);
    }
}
