/*
 * Worker thread that waits for a path, scans that file with the offline scanner, sends the path
 * and threat name to a handler, then goes idle again.
 */
package com.solrelia.smartmedic.core;

import android.os.Handler;
import android.os.Message;

import com.bitdefender.antimalware.BDOfflineAVScanner;

// One of AVScanThread's workers: scans one file at a time and posts the result to the handler.
final class BDScanThread extends Thread {
    private volatile int status;
    private String path;
    private BDOfflineAVScanner scanner;
    private Handler handler;

    // 0 when idle.
    int getStatus() {
        return status;
    }

    /**
     * run holds this monitor except while waiting, so this call blocks until the worker is idle;
     * notifyAll then wakes it.
     */
    synchronized void scan(String path, BDOfflineAVScanner scanner, String text, int progress, Handler handler) {
        this.path = path;
        this.scanner = scanner;
        this.handler = handler;
        status = 1;
        notifyAll();
    }

    @Override
    public synchronized void run() {
        while (!isInterrupted()) {
            try {
                while (status == 0) {
                    wait();
                }
            } catch (InterruptedException e) {
                return;
            }
            String result;
            try {
                // An infected file gives its threat name; a clean file or a failed scan gives "".
                result = scanner.scanFile(path, 0) == BDOfflineAVScanner.INFECTED ? scanner.getThreatName() : "";
            } catch (Exception e) {
                result = "";
            }
            if (handler != null) {
                // Message what is 0 and obj is {path, result}.
                handler.sendMessage(Message.obtain(handler, 0, new String[]{path, result}));
            }
            // Reset only after posting, so getStatus reads busy until the result is sent.
            status = 0;
        }
    }
}
