/*
 * Holds one barcode number in a process-wide singleton and clears it after a timeout.
 * initBarcodeNumber stores the number and restarts a delayed Handler message. When that message
 * fires, or when onExpired gets a success or expired result, the number is reset to empty and any
 * registered listener is told the result. An error result still reaches the listener but keeps the
 * number and the running timer.
 */
package kr.co.cu.onbank.plugins.zeropay;

import android.os.Handler;
import android.os.Message;

public class BarcodeManager {

    private static BarcodeManager instance = new BarcodeManager();

    /**
     * Timeout in milliseconds, 60000 by default; setMaxTime affects only timers started after the
     * call.
     */
    private int MAX_TIMER = 60 * 1000;
    private String barcodeNumber = "";
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onExpired(OnBarcodeProcess.RESULT_EXPIRED);
        }
    };
    private OnBarcodeProcess onBarcodeProcess = null;

    public interface OnBarcodeProcess{
        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;
        int RESULT_EXPIRED = 2;

        void OnBarcodeProcess(int result);
    }

    private BarcodeManager(){

    }

    public static BarcodeManager getInstance(){
        return instance;
    }

    public void setMaxTime(int maxtime){
        MAX_TIMER = maxtime;
    }

    public void initBarcodeNumber(String number){
        barcodeNumber = number;
        // Removing any pending message first means each new number gets a full fresh timeout
        // instead of expiring on an earlier number's schedule.
        timerHandler.removeMessages(0);
        timerHandler.sendEmptyMessageDelayed(0, MAX_TIMER);
    }

    public void onExpired(int result){
        if(OnBarcodeProcess.RESULT_SUCCESS == result || OnBarcodeProcess.RESULT_EXPIRED == result) {
            timerHandler.removeMessages(0);
            barcodeNumber = "";
        }
        if(onBarcodeProcess != null)
        onBarcodeProcess.OnBarcodeProcess(result);
    }

    public boolean isGeneratedBarcode(){
        return !"".equals(barcodeNumber);
    }

    public byte[] getBarcodeNumberByByte(){
        return barcodeNumber.getBytes();
    }

    public void setOnBarcodeProcess(OnBarcodeProcess process){
        onBarcodeProcess = process;
    }

}
