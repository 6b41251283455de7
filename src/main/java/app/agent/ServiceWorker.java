/*
 * Runs the agent's network requests on one background HandlerThread created in the constructor.
 * Each request method first checks that the thread is alive, then posts a Runnable. The Runnable
 * builds a payload with MsgCodec, wraps it in a Request subclass and adds it to the shared
 * RequestQueue. handleCommand picks which request to make from the stored identity, the payload
 * and the action. When a DID or MID payload cannot be built, the failure is reported to the main
 * thread as an ErrorCommand with code 995 through ResponseDispatcher. After stop(), once the
 * thread has exited, later calls return at the liveness check.
 */
package app.agent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalrira.pushagent.agent.NTPAgent;

import message.MsgCodec;
import app.connection.DidRequest;
import app.connection.KeepAliveClient;
import app.connection.MidRequest;
import app.connection.PushClient;
import app.connection.WakeupPushClient;
import app.connection.Request;
import app.device.DeviceInfo;
import app.pushagent.ErrorCommand;
import app.pushagent.MessageInfoCommand;
import app.queue.RequestQueue;
import util.DebugToast;
import util.Logger;
import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceWorker {
    private static final String logTag = "g";
    private Context appContext = null;
    private Service service = null;
    private IdentityStore identityStore = null;
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;
    private ResponseDispatcher responseDispatcher = null;
    private RequestQueue requestSender = null;

    /**
     * HandlerThread.getLooper() blocks until the new thread has prepared its looper, so
     * workerHandler is usable as soon as the constructor returns.
     */
    public ServiceWorker(Service service) {
        this.appContext = service.getApplicationContext();
        this.service = service;
        this.identityStore = IdentityStore.getInstance(this.appContext);
        this.responseDispatcher = ResponseDispatcher.getInstance();
        this.requestSender = RequestQueue.getInstance(this.appContext);
        this.workerThread = new HandlerThread("ThreadService");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    @Deprecated
    public void requestRead(final Intent msgIntent) {
        // This guard appears in every method. It returns without posting when the worker thread
        // has finished, for example after stop().
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == msgIntent) {
                        return;
                    }
                    Bundle messageBundle = msgIntent.getExtras();
                    if (null == messageBundle) {
                        return;
                    }
                    // getLong returns 0 when msgid is missing. For example, 255 is formatted as
                    // "0x000000ff".
                    Long gid = messageBundle.getLong("msgid");
                    String pid = String.format("0x%08x", gid);
                    String did = identityStore.getDID();
                    // The timestamp uses the device's local time zone and has 14 digits, for
                    // example 20240101093000.
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    Logger.info(logTag, "requestRead(intent)");
                    Logger.debug(logTag, "requestRead : gid = " + gid);
                    Logger.debug(logTag, "requestRead : pid = " + pid);
                    Logger.debug(logTag, "requestRead : did = " + did);
                    Logger.debug(logTag, "requestRead : timestamp = " + timestamp);
                    // invoked through a null codec reference
                    byte[] rdata = ((MsgCodec) null).buildReadAck(pid, did, timestamp, "", 0);
                    Request request = new KeepAliveClient(appContext);
                    request.setData(rdata);
                    requestSender.add(request);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * Nothing goes to the network. When str_gid is non-empty, a fixed MessageInfoCommand goes to
     * the main-thread listener; its content does not depend on str_gid.
     */
    @Deprecated
    public void requestMessageData(final String str_gid) {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (StringUtils.isEmpty(str_gid)) {
                        return;
                    }
                    Logger.info(logTag, "requestMSG(msgData)");
                    MessageInfoCommand messageInfo = new MessageInfoCommand(100, 1200, null);
                    responseDispatcher.send(messageInfo);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * Order matters: the push code must exist before a DID is requested, because requestDID sends
     * it. Whichever is missing gets requested, and this command is dropped, not retried. A null
     * action throws at trim() and is only logged.
     */
    public void handleCommand(final String str_gid, final byte[] rdata, final String action) {
        try {
            if (!this.identityStore.hasPushCode()) {
                requestMID();
                return;
            } else if (!this.identityStore.hasDID()) {
                requestDID();
                return;
            } else if (rdata != null) {
                sendPacket(rdata);
            } else if (!StringUtils.isEmpty(str_gid)) {
                requestMessageData(str_gid);
            } else {
                // Every action other than the wakeup action, compared case-insensitively after
                // trimming, leads to an ordinary message request.
                if ("com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP".equalsIgnoreCase(action.trim())) {
                    requestWakeup();
                } else {
                    requestMessage();
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Queues rdata unchanged through KeepAliveClient, with no encoding or length check. A null
     * array is ignored on the worker thread.
     */
    public void sendPacket(final byte[] rdata) {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rdata != null) {
                        Request request = new KeepAliveClient(appContext);
                        request.setData(rdata);
                        requestSender.add(request);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * The flush runs on the worker thread, after any requests posted before it.
     */
    public void flushQueue() {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != requestSender) {
                    requestSender.flush();
                }
            }
        });
    }

    /**
     * The stored push code is sent as the random code. An empty app key stops the request with
     * only a log line. Invalid parameters, or an encoded payload of 20 bytes or less, are reported
     * as error 995. A 21-byte payload is queued.
     */
    public void requestDID() {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String randomCode = identityStore.getPushCode();
                    String aid = identityStore.getAppKey();
                    String imsi = NTPAgent.DEVICE.getIMSI(appContext);
                    String imei = NTPAgent.DEVICE.getIMEI(appContext);
                    if (StringUtils.isEmpty(aid)) {
                        Logger.error(logTag, "requestDID() aid is empty!!");
                        return;
                    }
                    if (MsgCodec.isValidDidParams(randomCode, aid)) {
                        Logger.info(logTag, "requestDID()");
                        byte[] rdata = MsgCodec.encodeDidRequest(randomCode, aid, imsi, imei);
                        if (rdata == null || 20 >= rdata.length) {
                            Logger.error(logTag, "requestDID() encode error!");
                            ErrorCommand errorCommand = new ErrorCommand(995);
                            responseDispatcher.send(errorCommand);
                            return;
                        }
                        Request request = new DidRequest(appContext);
                        request.setData(rdata);
                        requestSender.add(request);
                    } else {
                        Logger.error(logTag, "requestDID() invalid param!");
                        ErrorCommand errorCommand = new ErrorCommand(995);
                        responseDispatcher.send(errorCommand);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * With no IMSI, the request is encoded with flag 0 and an empty IMSI; otherwise with flag 1
     * and the IMSI. The serial number is sent in both cases.
     */
    public void requestMID() {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String imsi = NTPAgent.DEVICE.getIMSI(appContext);
                    String serialno = DeviceInfo.getInstance().getSerialNo(appContext);
                    byte[] rdata = null;
                    if (imsi == null) {
                        rdata = MsgCodec.encodeMidRequest(0, "", serialno);
                    } else {
                        rdata = MsgCodec.encodeMidRequest(1, imsi, serialno);
                    }
                    // Unlike requestDID, any non-empty payload is accepted here. Only a null or
                    // zero-length payload is reported as error 995.
                    if (rdata == null || 0 >= rdata.length) {
                        Logger.error(logTag, "requestMID() skip with empty!");
                        ErrorCommand errorCommand = new ErrorCommand(995);
                        responseDispatcher.send(errorCommand);
                        return;
                    }
                    Logger.info(logTag, "requestMID()");
                    Request request = new MidRequest(appContext);
                    request.setData(rdata);
                    requestSender.add(request);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * Sends nothing without a push code. Uses PushClient; requestWakeup sends the same payload
     * through WakeupPushClient.
     */
    public void requestMessage() {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String str_mid = identityStore.getPushCode();
                    String str_aid = identityStore.getAppKey();
                    if (StringUtils.isEmpty(str_mid)) {
                        return;
                    }
                    // The payload depends only on the push code; the second argument is always
                    // empty.
                    byte[] rdata = MsgCodec.encodeMessageRequest(str_mid, "");
                    if (rdata == null || 0 >= rdata.length) {
                        return;
                    }
                    Logger.info(logTag, "requestMSG()");
                    DebugToast.show(appContext, "REQUEST MESSAGE");
                    Request request = new PushClient(appContext);
                    request.setData(rdata);
                    requestSender.add(request);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * Builds the same payload as requestMessage but queues it through WakeupPushClient. The log
     * line is written before the push code is checked, and an exception also shows a debug toast.
     */
    public void requestWakeup() {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                byte[] response = null;
                try {
                    String str_mid = identityStore.getPushCode();
                    Logger.info(logTag, "requestWakeup()");
                    if (StringUtils.isEmpty(str_mid)) {
                        return;
                    }
                    Logger.debug(logTag, "str_mid : " + str_mid);
                    response = MsgCodec.encodeMessageRequest(str_mid, "");
                    if (response == null || 0 >= response.length) {
                        return;
                    }
                    Request request = new WakeupPushClient(appContext);
                    request.setData(response);
                    requestSender.add(request);
                    DebugToast.show(appContext, "APPEND WAKEUP");
                } catch (Exception e) {
                    DebugToast.show(appContext, "APPEND WAKEUP EXCEPTION");
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * Posts a final flush and then stops the worker thread.
     */
    public void stop() {
        if (null == this.workerHandler) {
            return;
        } else if (!this.workerHandler.getLooper().getThread().isAlive()) {
            return;
        }
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != requestSender) {
                    requestSender.flush();
                }
            }
        });
        if (null != this.workerThread) {
            if (19 <= Build.VERSION.SDK_INT) {
                // quitSafely lets messages that are already due, including the flush just posted,
                // run before the looper exits. quit() below API 19 discards pending messages.
                this.workerThread.quitSafely();
            } else {
                this.workerThread.quit();
            }
            // workerHandler is kept, so later calls reach its looper's thread and stop at the
            // liveness check once that thread has ended.
            this.workerThread = null;
        }
    }
}
