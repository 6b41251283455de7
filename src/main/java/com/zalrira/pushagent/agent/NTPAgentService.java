/*
 * Runs the background push session. It takes commands from intents, sends requests through a
 * ServiceWorker, and reacts to each response code by broadcasting the result to the app package
 * and issuing the next request. start() registers the alarm and, unless paused, starts the
 * service; onCreate wires the IdentityStore, the ResponseDispatcher listener, the worker and the
 * network monitor, and onDestroy releases them. onStartCommand applies a server reset or server
 * change from the extras, flushes the queue when needed, sends a pending DID fallback and passes
 * the command to the worker, then on API 26+ schedules job 9001. Error and sleep responses stop
 * this service and the foreground launcher.
 */
package com.zalrira.pushagent.agent;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import util.DebugToast;
import util.Logger;
import util.StringUtils;

import network2.NetworkMonitor;

import app.agent.AlarmScheduler;
import app.agent.IdentityStore;
import app.agent.PrefsStore;
import app.agent.ResponseDispatcher;
import app.agent.ServiceWorker;

import app.pushagent.DeviceIdCommand;
import app.pushagent.PushCommand;

import model.MsgData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NTPAgentService extends Service {
    public static final String TAG = NTPAgentService.class.getSimpleName();

    private Context context;
    private AlarmScheduler alarm;
    private IdentityStore factory;
    /**
     * Shared ResponseDispatcher singleton; onCreate sets this service's listener on it and
     * onDestroy clears it.
     */
    private ResponseDispatcher response;
    /**
     * Sends the requests whose responses come back through responseListener.
     */
    private ServiceWorker request;

    // PushService 시작 여부 판단
    private static boolean enabled(Context context) {
        // Starting is allowed unless the SERVICE_IS_PAUSE preference is true; a missing key counts
        // as not paused.
        boolean enabled = false;
        enabled = !PrefsStore.getInstance(context).getBoolean("SERVICE_IS_PAUSE", false);
        return enabled;
    }

    /**
     * True when the running-service list holds an entry whose package and class both match this
     * service; the first match ends the scan.
     */
    public static boolean isRunning(Context context) {
        boolean isRunning = false;
        String packageName = context.getPackageName();
        // NTPAgentService class name
        String className = NTPAgentService.class.getName();

        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            String sp = info.service.getPackageName();
            String sc = info.service.getClassName();
            if (packageName.equals(sp) && className.equals(sc)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Called at the end of onDestroy to run the two status trace hooks.
     */
    private void restart() {
        // 서비스 정보 UI 반영
        traceProcessStatus(context);
        tracePowerStatus(context);
    }

    public static void traceProcessStatus(Context context) {
    }

    public static void tracePowerStatus(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugToast.show(getApplicationContext(), "CREATE BACKGROUND");

        this.context = getApplicationContext();
        try {
            alarm = AlarmScheduler.getInstance(context);
            factory = IdentityStore.getInstance(this.context);
            response = ResponseDispatcher.getInstance();
            // From here on, responses are routed to responseListener, which drives the request
            // chain.
            response.setOnResponseListener(responseListener);
            request = new ServiceWorker(this);

            // Network Monitor 등록 시작
            NetworkMonitor.getInstance(this.context).registerReceiver2();
        } catch (Exception e) {
            Logger.exception(context, e);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown unregisters the network receiver, detaches the listener so later responses no
        // longer reach this instance, and stops the worker.
        super.onDestroy();
        Logger.debug(TAG, "onDestroy()", Log.DEBUG);
        DebugToast.show(context, "DESTROY BACKGROUND");

        // Network Monitor 등록 해지
        NetworkMonitor.getInstance(context).unregisterReceiver2();
        // 응답 리스너 해지
        response.setOnResponseListener(null);
        // 레퀘스트 정지
        request.stop();

        this.restart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug(TAG, "onLowMemory()", Log.DEBUG);
        DebugToast.show(context, "LOWMEMORY BACKGROUND");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand()", Log.DEBUG);
        if (intent != null) {
            // Records the command time under lstSvcSucTime as a 14-digit local timestamp, pairing
            // with lstSvcReqTime written by start().
            String d = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            PrefsStore.getInstance(context).putString("lstSvcSucTime", d);

            Bundle bundle = intent.getExtras();
            // Without extras, action stays empty and every flag stays false, so only the DID
            // fallback and handleCommand run.
            String action = "";
            String remotedata = "";
            boolean serverInit = false;    // 메시지 스토어 데이터 초기화 여부
            boolean serverChange = false;    // 서버 변경 여부
            String serverIp = "";        // 서버 Ip
            boolean wakeUp = false;
            byte[] msgAck = null;

            if (bundle != null) {
                action = bundle.getString("action");
                if (StringUtils.isEmpty(action)) {
                    action = "com.zalrira.pushagent.cu.ACTION_AGENT_UNKNOWN";
                }
                // 등록 메시지인 경우 서버 초기화, 서버 변경
                serverInit = bundle.getBoolean("serverInit", false); // 메시지 데이터 저장소 초기화 여부
                // serverInit clears the DID and the stored PUSHCODE_01 so registration starts
                // over.
                if (serverInit) {
                    factory.putDID("");
                    // clear pushcode
                    PrefsStore.getInstance(context).putString("PUSHCODE_01", null);
                }

                serverChange = bundle.getBoolean("serverChange", false);
                serverIp = bundle.getString("serverIp");
                if (StringUtils.isEmpty(serverIp)) {
                    serverIp = "";
                }

                // A change is applied only for a non-empty serverIp that differs from the default
                // MID: the MID is cleared, the default MID becomes serverIp, and the push code and
                // DID are cleared. Example: serverChange true with serverIp equal to the current
                // default MID resets serverChange to false, so no flush follows unless wakeUp is
                // set.
                if (serverChange) {
                    if (!StringUtils.isEmpty(serverIp)
                            && !serverIp.equals(factory.getDefaultMID())) {
                        // 서버변경
                        factory.putMID("");
                        factory.putDefaultMID(serverIp);
                        // clear pushcode
                        PrefsStore.getInstance(context).putString("PUSHCODE_01", null);
                        factory.putDID("");
                    } else {
                        serverChange = false;
                    }
                }

                wakeUp = bundle.getBoolean("wakeUp", false);
                remotedata = bundle.getString("remoteData");
                if (StringUtils.isEmpty(remotedata)) {
                    remotedata = "";
                }

                //msg ReceiveNAck 를 위해 msg 저장
                msgAck = bundle.getByteArray("msgAck");

                Logger.verbose(TAG, "-- action : " + action, 1);
                Logger.verbose(TAG, "-- serverInit : " + serverInit);
                Logger.verbose(TAG, "-- serverChange : " + serverChange);
                Logger.verbose(TAG, "-- serverIp : " + serverIp);
                Logger.verbose(TAG, "-- wakeUp : " + wakeUp, Log.VERBOSE);
            }

            // Pending requests are dropped on a server change or a wakeup, before the new command
            // is handed to the worker.
            if (serverChange || wakeUp) {
                // 기존 큐 정리
                request.flushQueue();
            }

            // 수신 상태라면 DID fallback 회신
            _onRSP_TYPE_DID_FALLBACK();
            // The DID fallback above is always attempted before the command reaches the worker.
            request.handleCommand(remotedata, msgAck, action);
        }

        // OS 버전에 따라서 다르게 동작
        if (Build.VERSION.SDK_INT >= 26) {
            // 서비스 스케줄러 등록
            NTPAgentScheduler.scheduleJob(context);
        }
        // The API 26+ job scheduling above runs even for a null intent; START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.debug(TAG, "onTaskRemoved()", Log.DEBUG);
        DebugToast.show(context, "TASKREMOVED BACKGROUND");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug(TAG, "onTrimMemory()", Log.DEBUG);
        DebugToast.show(context, "TRIMMEMORY BACKGROUND");
    }

    /**
     * Cancels the AlarmScheduler alarm before stopping the service named by the intent; errors are
     * logged.
     */
    public static void stop(Context context, Intent intent, String action) {
        try {
            if (AlarmScheduler.getInstance(context) != null) {
                AlarmScheduler.getInstance(context).unregister();
            }
            Logger.trace(TAG, "stop(...) with " + action);
            DebugToast.show(context, "STOP BACKGROUND\t" + action);
            context.stopService(intent);
        } catch (Exception ex) {
            Logger.exception(context, ex);
        }
    }

    public static void start(Context context, Intent intent, String action) {
        try {
            // The alarm is registered even when the service is paused; only startService is gated
            // by enabled(). Errors are logged, not thrown.
            AlarmScheduler ts = AlarmScheduler.getInstance(context.getApplicationContext());
            if (ts != null) {
                // 알람 등록
                ts.register();
            }

            // PushService 시작.
            if (enabled(context)) {
                Logger.trace(TAG, "start(...) with " + action);
                DebugToast.show(context, "START BACKGROUND\t" + action);
                // 서비스 정보 UI 반영
                traceProcessStatus(context);
                tracePowerStatus(context);

                String d = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                // Request time, compared with lstSvcSucTime written when onStartCommand actually
                // runs.
                PrefsStore.getInstance(context).putString("lstSvcReqTime", d);
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger.exception(context, e);
        }
    }

    /**
     * Receiver 에서 결과에 따른 콜벡 이벤트 등록
     */
    private final ResponseDispatcher.OnResponseListener responseListener =
            new ResponseDispatcher.OnResponseListener() {
                @Override
                public void onResponse(PushCommand command) {
                    // code selects the handler, and the channel value is passed on as that
                    // handler's result code.
                    int code = command.getCode();
                    int errCode = command.getChannel();

                    Logger.trace(TAG, "onResponse() type:" + code + ", code:" + errCode);
                    Logger.trace(TAG, "onResponse() package:" + factory.getPackageName());

                    Intent intent = command.createIntent();

                    // Codes not listed are ignored. The chain: 1600 leads to requestMID, 1800 to
                    // requestDID, 1100 with 200 to requestMessage, 1200 to requestRead or
                    // requestMessage, and 1400 to requestMessage; 1000 and 1700 stop the service.
                    switch (code) {
                        case 1000:
                            _onRSP_TYPE_ERROR(errCode, intent);
                            break;
                        case 1700:
                            _onRSP_TYPE_SLEEP(errCode, intent);
                            break;
                        case 1800:
                            _onRSP_TYPE_MID(errCode, intent);
                            break;
                        case 1100:
                            _onRSP_TYPE_DID(errCode, intent);
                            break;
                        case 1600:
                            _onRSP_TYPE_INIT(errCode, intent);
                            break;
                        case 1200:
                            _onRSP_TYPE_MSG(errCode, intent);
                            break;
                        case 1400:
                            _onRSP_TYPE_MSG_READ(errCode, intent);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * 1000 : ERROR
     */
    private void _onRSP_TYPE_ERROR(int code, Intent intent) {
        // As in the other handlers, the result goes only to the app package, with
        // FLAG_INCLUDE_STOPPED_PACKAGES replacing its flags, and only to receivers holding
        // <package>.permission.CU.
        if (intent != null) {
            String packageName = factory.getPackageName();
            String permission = packageName + ".permission.CU";
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, permission);
            Logger.debug(TAG, "=====> "+ packageName +"/"+ permission);
        }
        // 서비스 종료
        stopSelf();

        // On API 26+ the foreground launcher is stopped as well, which also cancels its foreground
        // alarm.
        if (Build.VERSION.SDK_INT >= 26) {
            NTPAgentLauncher.stop(context);
        }
        // 마지막 에러 정보 백업
        try {
            // Stored as at least four uppercase hex digits: 500 becomes 01F4, and a negative code
            // such as -1 becomes FFFFFFFF.
            String errcode = String.format("%04X", code);
            PrefsStore.getInstance(context).putString("lstTskErrCode", errcode);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * 1100 : DEVICE_ID <br>
     * 결과를 브로드캐스트 후 성공(200)이면 수신 레퀘스트 실행
     */
    private void _onRSP_TYPE_DID(int code, Intent intent) {
        if (intent != null) {
            String packageName = factory.getPackageName();
            String permission = packageName + ".permission.CU";
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, permission);
            Logger.debug(TAG, "=====> "+ packageName +"/"+ permission);
        }

        // Any other code ends the chain here, after the broadcast.
        if (code == 200) {
            // 수신 레퀘스트 실행
            request.requestMessage();
        }
    }

    /**
     * 1200 : MESSAGE
     */
    private void _onRSP_TYPE_MSG(int code, Intent intent) {
        // On API 26+ the foreground launcher is stopped before the result is broadcast.
        if (Build.VERSION.SDK_INT >= 26) {
            NTPAgentLauncher.stop(context);
        }


        if (intent != null) {
            String packageName = factory.getPackageName();
            String permission = packageName + ".permission.CU";
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, permission);
            Logger.debug(TAG, "=====> "+ packageName +"/"+ permission);
        }
        // 수신 메시지 읽음 레퀘스트 실행
        if (100 == code) {
            // The read request gets the same intent that was just broadcast, with its package and
            // flags already set.
            request.requestRead(intent);
        } else {
            // 메시지가 올 수도 있으므로 수신 레퀘스트 실행
            request.requestMessage();
        }
    }

    /**
     * 1400 : MESSAGE_READ
     */
    private void _onRSP_TYPE_MSG_READ(int code, Intent intent) {
        // The read result is broadcast, then messages are requested again whatever the code.
        if (intent != null) {
            String packageName = factory.getPackageName();
            String permission = packageName + ".permission.CU";
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, permission);
            Logger.debug(TAG, "=====> "+ packageName +"/"+ permission);
        }
        // 수신 레퀘스트 실행
        request.requestMessage();
    }

    /**
     * 1600 : INITIALIZE_DATA
     */
    private void _onRSP_TYPE_INIT(int code, Intent intent) {
        if (intent != null) {
            String packageName = factory.getPackageName();
            String permission = packageName + ".permission.CU";
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, permission);
            Logger.debug(TAG, "=====> "+ packageName +"/"+ permission);
        }
        // 반드시 초기화 처리를 한다.
        factory.putPushCode("");
        // Cleared before the MID request. The chain then runs 1800 → requestDID → 1100 → (200)
        // requestMessage.
        factory.putDID("");

        request.requestMID(); // MID 레퀘스트 실행
    }

    /**
     * 1800 : MESSAGE_ID
     */
    private void _onRSP_TYPE_MID(int code, Intent intent) {
        // DID 레퀘스트 실행
        request.requestDID();
    }

    /**
     * 1700 : SLEEP
     */
    private void _onRSP_TYPE_SLEEP(int code, Intent intent) {
        if (intent != null) {
            String packageName = factory.getPackageName();
            String permission = packageName + ".permission.CU";
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, permission);
            Logger.debug(TAG, "=====> "+ packageName +"/"+ permission);
        }
        // 서비스 종료
        stopSelf();

        if (Build.VERSION.SDK_INT >= 26) {
            NTPAgentLauncher.stop(context);
        }
    }

    /**
     * Runs only when a DID is stored and the _ack_svc_dvcid preference is not yet true. It then
     * sends a DeviceIdCommand carrying the DID through the response dispatcher, and does not set
     * that preference itself.
     */
    private void _onRSP_TYPE_DID_FALLBACK() {
        if (!factory.hasDID()) return;  // DID가 없으면 진행 안함

        // 수신 상태 - DID fallback 회신
        PrefsStore store = PrefsStore.getInstance(context);
        boolean ackSvcDvcId = store.getBoolean("_ack_svc_dvcid", false);
        if (!ackSvcDvcId) {
            Logger.warn(TAG, "_onRSP_TYPE_DID_FALLBACK()");
            MsgData msgData = new MsgData();
            msgData.dvcId = factory.getDID();
            response.send(new DeviceIdCommand(msgData));
        }
    }
}
