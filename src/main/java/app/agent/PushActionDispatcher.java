/*
 * Turns app and system events into commands for the push agent service. Each public handler builds
 * a fresh Intent whose "action" extra names the event, points it at NTPAgentService (or
 * NTPAgentLauncher for foreground wake-ups) in this package, and passes it to that class's start
 * or stop helper. One lazily created instance is shared. getInstance attaches the first non-null
 * Context, and at that point loads defaults and fetches the IdentityStore and AlarmScheduler that
 * the handlers read. Every handler does nothing until a context is attached, and each wraps its
 * body in do/while(false) so that a break works as an early exit.
 */
package app.agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zalrira.pushagent.agent.NTPAgent;
import com.zalrira.pushagent.agent.NTPAgentLauncher;
import com.zalrira.pushagent.agent.NTPAgentScheduler;
import com.zalrira.pushagent.agent.NTPAgentService;

import message.MsgCodec;
import util.Logger;
import util.StringUtils;
import crypto.Crypto;
import notification.NotificationChannels;

import java.text.SimpleDateFormat;
import java.util.Map;

public class PushActionDispatcher {
    private final static String TAG = "b";
    /**
     * Holder idiom: the instance is built the first time InstanceHolder is touched, and JVM class
     * initialisation makes that happen exactly once.
     */
    private static class InstanceHolder {
        private static final PushActionDispatcher instance = new PushActionDispatcher();
    }
    private PushActionDispatcher() {

    }

    /**
     * Every call tries to attach the given context, but only the first non-null one is kept. Later
     * calls with null or with another Context return the same instance, still bound to its
     * original context.
     */
    public static PushActionDispatcher getInstance(Context context) {
        InstanceHolder.instance.attach(context);
        return InstanceHolder.instance;
    }
    private Context                context         = null;
    /**
     * Supplies the device id (getDID) and the default server value (getDefaultMID). It stays null
     * until attach has run with a non-null context.
     */
    private IdentityStore serverConfig    = null;
    private AlarmScheduler       alarmScheduler  = null;

    /**
     * The context is set before defaults are applied and the stores are fetched, so any later call
     * stops at the context check and repeats none of this work.
     */
    private void attach(Context context) {
        if( null==context ) return;
        if ( null!=this.context ) return;
        this.context = context;

        TimeoutConfig.DefaultSettings.applyDefaults(context);

        serverConfig = IdentityStore.getInstance(context);
        alarmScheduler = AlarmScheduler.getInstance(context);
    }

    //=========================================================

    public void onAlarm(Intent intent) {
        // The alarm type defaults to 1002 when the intent is null or lacks "_alarm_type". Type
        // 1001 stops NTPAgentLauncher only on API 26+ and never starts the service. Every other
        // type replaces the incoming intent with a new one that carries only the alarm action, so
        // extras on the received intent are not forwarded.
        int alarmType = 1002;
        do {
            if( null==context ) break;
            if ( null!=intent ) {
                alarmType = intent.getIntExtra("_alarm_type", 1002);
            }
            Logger.info(TAG, "onACTION_AGENT_ALARM() with type "+alarmType);

            if ( 1001==alarmType ) {
                if ( Build.VERSION.SDK_INT>=26 ){
                    NTPAgentLauncher.stop(context);
                }
                break;
            } else if ( 1003==alarmType ) {
                intent = new Intent();
                intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_ALARM");
                intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            } else {
                intent = new Intent();
                intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_ALARM");
                intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            }
            NTPAgentService.start(context, intent, "com.zalrira.pushagent.cu.ACTION_AGENT_ALARM");
        } while(false);
    }

    //=========================================================

    public void onAgentIniData() {
        // Asks the service to initialise, with serverInit and serverChange both true and the
        // IdentityStore default value as serverIp. Unlike onStart, no server is chosen from extras
        // here.
        do {
            if( null==context ) break;
            Logger.info(TAG, "onACTION_AGENT_INI_DATA()");
            Intent _intent = new Intent();
            _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_INI_DATA");
            _intent.putExtra("serverInit", true);
            _intent.putExtra("serverChange", true);
            _intent.putExtra("serverIp", serverConfig.getDefaultMID());
            _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_INI_DATA");
        } while(false);
    }

    //=========================================================

    public void onBootCompleted() {
        do {
            if ( null==context ) break;
            Logger.info( TAG, "onACTION_BOOT_COMPLETED()" );
            // Rescheduling happens only once a device id is stored; with an empty id nothing is
            // scheduled. API 26+ schedules a job through NTPAgentScheduler, and older versions
            // register an AlarmScheduler alarm 1,800,000 ms ahead.
            String serverMid = serverConfig.getDID();
            if ( !StringUtils.isEmpty(serverMid) ) {
                if ( Build.VERSION.SDK_INT>=26 ) {
                    NTPAgentScheduler.scheduleJob(context);
                } else {
                    alarmScheduler.registerAfter( 1800000L ); // 30 minutes
                }
            }
        } while(false);
    }

    //=========================================================

    public void onConnectivityChange() {
        do {
            if( null==context ) break;
            // NetworkStateListeners calls this only on the second and later switches between
            // Wi-Fi-like and cellular transport. It forwards the system connectivity action string
            // to the service unchanged.
            Logger.info(TAG, "onACTION_CONNECTIVITY_CHANGE()");
            Intent _intent = new Intent();
            _intent.putExtra("action", "android.net.conn.CONNECTIVITY_CHANGE");
            _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(context, _intent, "android.net.conn.CONNECTIVITY_CHANGE");
        } while(false);
    }

    //=========================================================

    public void onPackageReplaced() {
        do {
            if ( null==context ) break;
            Logger.info( TAG, "onACTION_MY_PACKAGE_REPLACED()" );
            // Same rule as onBootCompleted: nothing happens without a stored device id; otherwise
            // a job is scheduled on API 26+ and a 1,800,000 ms alarm on older versions.
            String serverMid = serverConfig.getDID();
            if ( !StringUtils.isEmpty(serverMid) ) {
                if ( Build.VERSION.SDK_INT>=26 ) {
                    NTPAgentScheduler.scheduleJob(context);
                } else {
                    alarmScheduler.registerAfter( 1800000L ); // 30 minutes
                }
            }
        } while(false);
    }

    //=========================================================

    public void onPause() {
        do {
            if( null==context ) break;
            Logger.info(TAG, "onACTION_AGENT_PAUSE()");
            // The pause flag is written to PrefsStore before the stop request. onResume clears it
            // again, while onScheduled sends a resume without touching it.
            PrefsStore.getInstance(context).putBoolean("SERVICE_IS_PAUSE", true);
            Intent _intent = new Intent();
            _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_PAUSE");
            _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.stop(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_PAUSE");
        } while(false);
    }

    //=========================================================

    public void onReadMsg(Intent intent) {
        do {
            if( null==context ) break;
            if( null==intent ) {
                Logger.error(TAG, "onACTION_AGENT_READ_MSG(null) null param!");
                break;
            }
            Logger.info(TAG, "onACTION_AGENT_READ_MSG(intent)");
            // Stays null unless every step succeeds. The service is contacted only when an ack was
            // built, so a missing push id, invalid params or any exception during parsing lead to
            // no request at all.
            byte[] newRspByte = null;
            try {
                do {
                    // Inputs come from query parameters of the intent's data URI; for example, a
                    // query of pushid=42 yields txNo "42".
                    Uri _uri = Uri.parse(intent.getDataString());
                    String txNo = _uri.getQueryParameter("pushid");
                    if ( StringUtils.isEmpty(txNo) ) {
                        Logger.error(TAG, "onACTION_AGENT_READ_MSG() invalid push id!");
                        break;
                    }
                    String legacyIp = _uri.getQueryParameter("legacyip");
                    String legacyPort = _uri.getQueryParameter("legacyport");
                    // Without legacyip, both legacy values fall back to the fixed pair that
                    // onReceiveMsg always uses. If legacyip is present but legacyport is absent,
                    // legacyPort stays null when it reaches the validator.
                    if ( StringUtils.isEmpty(legacyIp) ) {
                        legacyIp = "255.255.255.255";
                        legacyPort = "0";
                    }
                    String devID = serverConfig.getDID();
                    // A 14-digit timestamp in the default time zone: year, month, day, hour,
                    // minute, second. For example, a time of 15:07:09 gives 150709 as its last six
                    // digits.
                    String dateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                    // All five values are validated as strings; only after that is the port
                    // converted with StringUtils.toInt for the ack.
                    boolean isValid = MsgCodec.isValidParams(txNo, devID, dateTime, legacyIp, legacyPort);
                    if ( isValid ) {
                        newRspByte = MsgCodec.buildReadAck(txNo, devID, dateTime, legacyIp, StringUtils.toInt(legacyPort));
                    } else {
                        Logger.error(TAG, "onACTION_AGENT_READ_MSG() invalid params!");
                    }
                } while(false);
            } catch(Exception e) {
                Logger.logException(e);
            }
            if ( null!=newRspByte ) {
                Intent _intent = new Intent();
                _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_READ_MSG");
                _intent.putExtra("msgAck", newRspByte);
                _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
                NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_READ_MSG");
            }
        } while(false);
    }

    //=========================================================

    public void onRegistration() {
        do {
            if( null==context ) break;
            // A plain forward with no extras besides the action.
            Logger.info(TAG, "onACTION_AGENT_REGISTRATION()");
            Intent _intent = new Intent();
            _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_REGISTRATION");
            _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_REGISTRATION");
        } while(false);
    }

    //=========================================================

    public void onReceiveMsg(Intent intent) {
        do {
            if( null==context ) break;
            if( null==intent ) {
                Logger.error(TAG, "onACTION_AGENT_RECEIVE_MSG(null) null param!");
                break;
            }
            Logger.info(TAG, "onACTION_AGENT_RECEIVE_MSG(intent)");
            // Same flow as onReadMsg with two differences: the legacy address and port are always
            // the fixed defaults, whatever the URI holds, and the ack comes from buildReceiveAck
            // with an extra argument of 1.
            byte[] newRspByte = null;
            try {
                do {
                    Uri _uri = Uri.parse(intent.getDataString());
                    String txNo = _uri.getQueryParameter("pushid");
                    if ( StringUtils.isEmpty(txNo) ) {
                        Logger.error(TAG, "onACTION_AGENT_READ_MSG() invalid push id!");
                        break;
                    }
                    String legacyIp = "255.255.255.255";
                    String legacyPort = "0";
                    String devID = serverConfig.getDID();
                    String dateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                    boolean isValid = MsgCodec.isValidParams(txNo, devID, dateTime, legacyIp, legacyPort);
                    if ( isValid ) {
                        newRspByte = MsgCodec.buildReceiveAck(txNo, devID, dateTime, legacyIp, StringUtils.toInt(legacyPort), 1);
                    } else {
                        Logger.error(TAG, "onACTION_AGENT_RECEIVE_MSG() invalid params!");
                    }
                } while(false);
            } catch(Exception e) {
                Logger.logException(e);
            }
            if ( null!=newRspByte ) {
                Intent _intent = new Intent();
                _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_RECEIVE_MSG");
                _intent.putExtra("msgAck", newRspByte);
                _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
                NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_RECEIVE_MSG");
            }
        } while(false);
    }

    //=========================================================

    public void onResume() {
        do {
            if( null==context ) break;
            Logger.info(TAG, "onACTION_AGENT_RESUME()");
            // Clearing the flag is what separates this from onScheduled, which sends the same
            // action and wakeUp extra but leaves the stored pause flag as it is.
            PrefsStore.getInstance(context).putBoolean("SERVICE_IS_PAUSE", false);
            Intent _intent = new Intent();
            _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_RESUME");
            _intent.putExtra("wakeUp", true);
            _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_RESUME");
        } while(false);
    }

    //=========================================================

    public void onStart(Intent intent) {
        do {
            if( null==context ) break;
            Logger.info(TAG, "onACTION_AGENT_START()");
            // An explicit serverIp extra wins and marks a server change. Without it, changetype 1
            // or 2 selects one of two built-in values through Crypto.decrypt, and any other
            // changetype (default 0) sends serverChange false with an empty serverIp. A null
            // intent throws inside this try and is only printed, so no request is sent.
            try {
                do {
                    String appId = intent.getStringExtra("appId");
                    // An empty appId aborts before anything is stored or sent.
                    if ( StringUtils.isEmpty(appId) ) {
                        Logger.warn(TAG, "onACTION_AGENT_START() skipped with empty appName");
                        break;
                    }
                    boolean isChangeSvr = true;
                    String serverMid = intent.getStringExtra("serverIp");
                    if ( StringUtils.isEmpty(serverMid) ) {
                        int changetype = intent.getIntExtra("changetype", 0);
                        if ( 1==changetype ) {
                            serverMid = Crypto.decrypt( "85BB75EEC14F589F913E9ACBBFFCCAA7" );
                        } else if ( 2==changetype ) {
                            serverMid = Crypto.decrypt( "CAB67FFA92C2AE013DF6FBA1A39A787A" );
                        } else {
                            isChangeSvr = false;
                            serverMid = "";
                        }
                    }
                    // appId is written under fet_2002 before the start request is issued.
                    PrefsStore.getInstance(context).putString("fet_2002", appId);
                    Intent _intent = new Intent();
                    _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_START");
                    _intent.putExtra("serverChange", isChangeSvr);
                    _intent.putExtra("serverIp", serverMid);
                    _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
                    NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_START");
                } while(false);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } while(false);
    }

    //=========================================================

    public void onScheduled() {
        do {
            if( null==context ) break;
            // Wakes the service with the resume action and wakeUp set, but leaves the pause flag
            // unchanged, unlike onResume.
            Logger.info(TAG, "onACTION_AGENT_SCHEDULED()");
            Intent _intent = new Intent();
            _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_RESUME");
            _intent.putExtra("wakeUp", true);
            _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_RESUME");
        } while(false);
    }

    //=========================================================

    public void onWakeup(Intent intent) {
        do {
            if( null==context ) break;
            Logger.info(TAG, "onACTION_AGENT_WAKEUP(intent)");
            try {
                do {
                    // Requires both appId and a non-empty remoteData JSON string. The only field
                    // read from the JSON is useFG, which defaults to "N" when absent or empty.
                    String appId = intent.getStringExtra("appId");
                    if ( StringUtils.isEmpty(appId) ) {
                        Logger.error(TAG, "onACTION_AGENT_WAKEUP() skipped with empty appName");
                        break;
                    }
                    String msgData = intent.getStringExtra("remoteData");
                    if ( StringUtils.isEmpty(msgData) ) {
                        Logger.warn(TAG, "onACTION_AGENT_WAKEUP() skipped with empty msgData");
                        break;
                    }
                    Map map = NTPAgent.convertJson2Map(msgData);
                    // A useFG value that is not a String raises ClassCastException; like any
                    // failure here, it is caught below and nothing is sent.
                    String _useFG = (String) map.get("useFG");
                    if ( StringUtils.isEmpty(_useFG) ) _useFG = "N";
                    Logger.error(TAG, "onACTION_AGENT_WAKEUP() _useFG: "+_useFG);
                    // serverChange starts false here, whereas in onStart it starts true. It
                    // becomes true for an explicit serverIp or for changetype 1 or 2, so in every
                    // case the resulting extras match onStart's.
                    boolean isChangeSvr = false;
                    String serverMid = intent.getStringExtra("serverIp");
                    if ( StringUtils.isEmpty(serverMid) ) {
                        int changetype = intent.getIntExtra("changetype", 0);
                        if ( 1==changetype ) {
                            serverMid = Crypto.decrypt( "85BB75EEC14F589F913E9ACBBFFCCAA7" );
                            isChangeSvr = true;
                        } else if ( 2==changetype ) {
                            serverMid = Crypto.decrypt( "CAB67FFA92C2AE013DF6FBA1A39A787A" );
                            isChangeSvr = true;
                        } else {
                            serverMid = "";
                        }
                    } else {
                        isChangeSvr = true;
                    }
                    PrefsStore.getInstance(context).putString("fet_2002", appId);
                    Intent _intent = new Intent();
                    _intent.putExtra("action", "com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP");
                    _intent.putExtra("serverChange", isChangeSvr);
                    _intent.putExtra("serverIp", serverMid);
                    _intent.putExtra("wakeUp", true);
                    // The JSON payload itself is not forwarded; the service receives an empty
                    // remoteData.
                    _intent.putExtra("remoteData", "");
                    // The launcher is used only on API 26+ when useFG equals Y in any letter case.
                    // The notification channel is created first because a foreground service on
                    // those versions needs a channel for its notification. Otherwise the plain
                    // service handles the wake-up.
                    if ( Build.VERSION.SDK_INT>=26 && _useFG.equalsIgnoreCase("Y") ) {
                        NotificationChannels.createChannel(context);
                        _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentLauncher.class.getName()));
                        NTPAgentLauncher.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP");
                    } else {
                        _intent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
                        NTPAgentService.start(context, _intent, "com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP");
                    }
                } while(false);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } while(false);
    }

}
