/*
 * Plays a ring-back tone on the voice-call stream through one lazily created ToneGenerator per
 * process, and releases it on stop.
 */
package kr.co.cu.onbank.plugins.portsip.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The ring-back tone played while a call is being placed.
 */
public class Ring {
    private static Ring mInstance;

    private ToneGenerator mRingbackPlayer;

    /**
     * The context is accepted but not stored.
     */
    private Ring(Context context) {
    }

    public static synchronized Ring getInstance(Context context) {
        if (mInstance == null) mInstance = new Ring(context.getApplicationContext());
        return mInstance;
    }

    public void startRingBackTone() {
        // Does nothing while a tone is already playing, so repeated calls never start a second
        // generator.
        if (mRingbackPlayer == null) {
            mRingbackPlayer = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            mRingbackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }
    }

    public void stop() {
        if (mRingbackPlayer != null) {
            mRingbackPlayer.stopTone();
            // The generator is released and cleared, so the next start builds a fresh one.
            mRingbackPlayer.release();
            mRingbackPlayer = null;
        }
    }
}
