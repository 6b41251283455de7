/*
 * Runs preview analysis on its own HandlerThread: a preview_raw message without data asks the
 * shared camera for one frame, which comes back as preview_raw carrying the bytes and goes to the
 * activity. chkMessage calls to the activity are limited to one per CHECK_INTERVAL, and
 * statusWatch just starts such a check. quitSynchronously drops pending messages and ends the
 * thread.
 */
package com.alladex.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alladex.ipp.R;

/**
 * 미리보기 분석 루프. 자기 스레드에서 돈다:
 * preview_raw (obj 없음) 다음 프레임을 요청, preview_raw (obj 데이터) activity.previewProc,
 * chkMessage 상태 점검(CHECK_INTERVAL 마다 한 번), surface_change 화면 변경 반영, statusWatch 점검 시작.
 */
public class MessageHandler extends Handler {
    private static final long CHECK_INTERVAL = 100; // ms

    private final CameraActivity activity;
    private final HandlerThread thread;
    private long lastCheck = 0;

    public MessageHandler(CameraActivity activity, String characterSet) {
        this(activity, start());
    }

    private MessageHandler(CameraActivity activity, HandlerThread thread) {
        // Bound to the background looper, so handleMessage and the activity callbacks it makes run
        // off the main thread.
        super(thread.getLooper());
        this.activity = activity;
        this.thread = thread;
    }

    private static HandlerThread start() {
        HandlerThread thread = new HandlerThread("IPPMessageHandler");
        thread.start();
        return thread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.preview_raw) {
            if (msg.obj == null) {
                // The camera callback posts the frame back here with the same what, so it arrives
                // in the else branch below.
                CameraControl.camControl.requestPreviewFrame(this, R.id.preview_raw);
            } else {
                activity.previewProc((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        } else if (msg.what == R.id.chkMessage) {
            long now = System.currentTimeMillis();
            // A check within 100 ms of the last one is postponed to 100 ms after it, e.g. one 30
            // ms later is re-sent after 70 ms; removing queued checks first keeps at most one
            // postponed check waiting.
            if (now - lastCheck < CHECK_INTERVAL) {
                removeMessages(R.id.chkMessage);
                sendEmptyMessageDelayed(R.id.chkMessage, CHECK_INTERVAL - (now - lastCheck));
            } else {
                lastCheck = now;
                activity.check_MsgHandle();
            }
        } else if (msg.what == R.id.surface_change) {
            activity.Do_surfaceChange();
        } else if (msg.what == R.id.statusWatch) {
            sendEmptyMessage(R.id.chkMessage);
        }
    }

    /** 루프를 멈추고 스레드가 끝날 때까지 기다린다. */
    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
        // quitSafely still lets messages already due run; join waits at most 500 ms, so this can
        // return while the thread is still ending.
        thread.quitSafely();
        try {
            thread.join(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
