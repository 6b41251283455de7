/*
 * Runs one request from the host app, from its launch intent through to the result bundle handed
 * back by callback key. start reads the intent and checks a file-access permission. It then sends
 * a service request (mode 6), asks the device server for a job list (every mode except 6 and 8),
 * or, for mode 8, sends nothing. Server replies arrive in the nested handlers. MainResponseHandler
 * parses the job list and then builds a sign or auth result directly (modes 7 and 9), opens a
 * plain-text view, or runs the jobs one by one through handleJobResult and runJob, each finished
 * job reporting back through RegistrationResponseHandler. Every outcome passes through
 * deliverResult, which may upload a log first, optionally after a consent dialog, before
 * signalling resultHandler and answering the app.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import androidx.core.app.ActivityCompat;

import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.OpResponseParser;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.FailAuthContext;
import com.dalleria.wellavik.onepass.sdk.context.JobListContext;
import com.dalleria.wellavik.onepass.sdk.context.LockStatusContext;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestAuthContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestDregContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestRegContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenDeleteContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenSaveContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenSelectContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenStatusContext;
import com.dalleria.wellavik.onepass.sdk.context.SimpleAuthContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.JobListManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorList;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AuthKeyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is reused across requests: start calls reset to drop the per-request job state, but
 * callbackKey, sessionId, requestMode and failAuthContext are only overwritten by a new intent or
 * by the handlers, never cleared by reset.
 */
public class OnePassController {
   private static final String logTag = "OPMainActivity";
   /**
    * Read from the intent by parseIntent. It decides whether showPlainView opens the plain-text
    * activity before the jobs run, and it is passed on to the Authentication job.
    */
   private boolean plainViewRequired = false;
   /**
    * Starts as UTF-8, but parseIntent replaces it with the intent's string extra, which is null
    * when that extra is absent. The value is passed to the Authentication job and to the
    * plain-text view.
    */
   private String charset = "UTF-8";
   /**
    * Assigned in start only after the permission check passes. A result reported before that
    * point, or after release, sees whatever value the field holds then, and deliverResult skips
    * the log upload when it is null.
    */
   Context context = null;
   /**
    * Key under which OnePassManager.ResponseToApp returns the result bundle. parseIntent sets it
    * only when the intent carries the matching extra, so otherwise the value from an earlier
    * request stays.
    */
   String callbackKey;
   /**
    * Static, so every instance shares it. deliverResult and checkPendingLog reassign it from
    * OPLoggerManager, and the consent-dialog listeners and release read it afterwards.
    */
   static OPLoggerManager logger;
   /**
    * The intent passed to start. runJob reads the expected-hash extra from it for Auth-family and
    * p7Sign jobs.
    */
   private Intent startIntent = null;
   /**
    * Optional listener that notifyHandler pings with an empty message just before each result is
    * handed to the app.
    */
   private Handler resultHandler = null;
   private boolean extraFlag = false;
   /**
    * Built by MainResponseHandler from the device server's reply and then read by handleJobResult,
    * sendResult, the build*Result methods, showPlainView and reportLocalAuthFail. reset sets it to
    * null, and so does a failed job result in handleJobResult.
    */
   JobListManager jobList;
   /**
    * Receives the device-path replies. reset replaces it with a new instance so that its
    * serviceAnswered flag starts false for every request.
    */
   private OPHandler mainHandler = new MainResponseHandler(this);
   /**
    * Handed to each job object at construction as its completion handler, so a finished job
    * re-enters handleJobResult through RegistrationResponseHandler.
    */
   private OPHandler responseHandler = new RegistrationResponseHandler(this);
   private OPHandler tokenHandler = new TokenResponseHandler(this);
   private OPHandler tokenSelectHandler = new TokenSelectResponseHandler(this);
   /**
    * The job objects are created lazily in runJob and reused by later jobs in the same request.
    * Only their context is refreshed on reuse, and reset sets all of them back to null.
    */
   RegisterSession regJob;
   /**
    * Passed to the plain-text activity so that its confirm or cancel answer reaches
    * SendResultReceiver.
    */
   ResultReceiver sendReceiver = new SendResultReceiver(this, null);
   Authentication authJob;
   DeregisterOperation deregJob;
   private Pkcs7SignTask signJob;
   /**
    * Set by reportLocalAuthFail just before its request goes out. While it is non-null, the next
    * reply on mainHandler is taken as the answer to that report, and the stored code is returned
    * to the app.
    */
   FailAuthContext failAuthContext = null;
   /**
    * Public and static, so one flag is shared by all instances. handleJobResult sets it true, and
    * it goes false on reset, on a failed job result and on an unknown job name.
    */
   public static boolean jobRunning = false;
   /**
    * Set on every job as its result handler. AuthResponseHandler only logs what arrives here and
    * never advances the job list.
    */
   OPHandler jobHandler = new AuthResponseHandler(this);
   /**
    * Passed to each job as its service transaction id or account id; reset sets it to null before
    * any job starts.
    */
   String svcTrId = null;
   private String extraValue = null;
   /**
    * Guards against a second consent dialog while one is open. showConfirmDialog sets it, and
    * either dialog button clears it.
    */
   private boolean confirmShown = false;
   private AlertDialog confirmDialog = null;
   /**
    * Taken from the intent with -1 as the default. In start, mode 6 sends a service request, mode
    * 8 sends nothing, and every other value, including -1, asks for the job list.
    * MainResponseHandler then treats modes 7 and 9 as requests for a direct result.
    */
   private int requestMode;
   /**
    * 20000 ms, that is 20 seconds.
    */
   public static final int timeoutMillis = 20000;
   public static final String receiverAction = "opmain_receiver";
   /**
    * The same value showPlainView puts into the plain-text activity's intent.
    */
   public static final int plainViewRequestCode = 10001;
   /**
    * Set only when the intent carries the matching extra. reset leaves it alone, so it is passed
    * to the job objects unchanged.
    */
   private String sessionId = null;

   /**
    * Returns true without checking anything unless ServerEndpoints.isVerifyCert() is on and the
    * device runs API 23 or higher. The list of denied permissions is built only for logging, and
    * the caller sees just the boolean.
    */
   private boolean hasPermissions(Context context, String[] permissions) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), new StringBuilder().insert(0, Pkcs7SignTask.unmaskString("")).append(permissions).toString());
      boolean ret = true;
      if (ServerEndpoints.isVerifyCert() && Build.VERSION.SDK_INT >= 23) {
         List<String> permNotGrantedList = new ArrayList<>();
         String[] needPermissions = permissions;

         for (String permission : needPermissions) {
            // checkSelfPermission returns 0 for PERMISSION_GRANTED, so any other value counts as
            // not granted.
            if (ActivityCompat.checkSelfPermission(context, permission) != 0) {
               permNotGrantedList.add(permission);
            }
         }

         if (permNotGrantedList.size() > 0) {
            String permNotGrantedMsg = null;

            for (String permNotGranted : permNotGrantedList) {
               permNotGrantedMsg = (new StringBuilder()).insert(0, permNotGrantedMsg).append(permNotGranted).toString();
               permNotGrantedMsg = (new StringBuilder()).insert(0, permNotGrantedMsg).append(MetadataStatement.decodeString("")).toString();
            }

            OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
            OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), permNotGrantedMsg);
            ret = false;
         }
      }

      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      return ret;
   }

   /**
    * The intent must be non-null and carry extras, because parseIntent logs its extras before
    * anything else. The context is stored only after the permission check, so the 6023 denial is
    * reported without the new context.
    */
   public void start(Intent intent, Context context) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(Build.VERSION.SDK_INT).toString());
      // Runs before the permission check so that callbackKey and requestMode are known even when
      // the request is refused.
      this.parseIntent(intent);
      String permFileAccess;
      // API 30 and above uses a different file-access permission name from older releases.
      if (Build.VERSION.SDK_INT >= 30) {
         permFileAccess = MetadataStatement.decodeString("");
      } else {
         permFileAccess = Pkcs7SignTask.unmaskString("");
      }

      OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(permFileAccess).toString());
      String[] needPermissions = new String[]{permFileAccess};
      // This check uses the context passed in, not this.context, which is still the previous
      // request's value or null at this point.
      if (!this.hasPermissions(context, needPermissions)) {
         OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         this.notifyResult(6023, MetadataStatement.decodeString(""));
         OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      } else {
         this.context = context;
         this.startIntent = intent;
         // Re-checks the stored context because the caller may pass null. Without this check,
         // requestBizCheck and the job code would fail on it later.
         if (this.context == null) {
            this.notifyResult(6105, Pkcs7SignTask.unmaskString(""));
         } else {
            // Clears the previous request's jobs and handler state before any network call, so a
            // stale jobList or a used mainHandler cannot take this request's replies.
            this.reset((Intent)null);
            if (this.requestMode == 6) {
               this.dispatchServiceRequest(intent);
            } else if (this.requestMode != 8) {
               this.requestBizCheck();
            }

            OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         }
      }
   }

   /**
    * Sends the auth code, device id, package name and a flag to the device server and asks for the
    * job list. The operation name depends on the mode: 7 and 9 each have their own, and every
    * other mode uses bizReqCheck. The reply goes to mainHandler, and the method returns 0 on every
    * path.
    */
   private int requestBizCheck() {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      JobListContext req = new JobListContext();
      req.setTrId(OPDataManager.getAuthCode());
      req.setDeviceMac(OPDataManager.getDeviceId(this.context));
      // The flag keeps its default unless an app id is set, RaonUtil.isSamsungDevice() is true and
      // RaonUtil.isSupportedSamsungPass() accepts the context. Only then is the alternative value
      // sent.
      String isSpass = MetadataStatement.decodeString("");
      if (AdditionalSPassResponseContext.getAppId() != null) {
         if (RaonUtil.isSamsungDevice()) {
            if (RaonUtil.isSupportedSamsungPass(this.context)) {
               isSpass = Pkcs7SignTask.unmaskString("");
            }
         } else {
            OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         }
      } else {
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      }

      req.setIsSpass(isSpass);
      req.setOsKind("");
      req.setSdkVersion("");
      req.setPackageNm(this.context.getPackageName());
      String json = req.toJSON();
      if (this.requestMode == 7) {
         RaonHttpRequest.response(this.context, ServerEndpoints.getDeviceUrl(), MetadataStatement.decodeString(""), json, this.mainHandler);
      } else if (this.requestMode == 9) {
         RaonHttpRequest.response(this.context, ServerEndpoints.getDeviceUrl(), Pkcs7SignTask.unmaskString(""), json, this.mainHandler);
      } else {
         RaonHttpRequest.response(this.context, ServerEndpoints.getDeviceUrl(), "bizReqCheck", json, this.mainHandler);
      }

      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      return 0;
   }

   /**
    * Only logs and returns an empty string; its return value is not used by handleJobResult.
    */
   private String onJobComplete(boolean jobComplete) {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      return "";
   }

   /**
    * Called once to start the job list and again each time a job reports success. Each call takes
    * the next job from jobList: a "complete" entry sends the final result, and any other entry
    * runs that job. For example, with the list [Auth, complete], the first call runs Auth, Auth's
    * success calls back here, and the second call reaches "complete" and sends the result.
    */
   private int handleJobResult(int resultCode, Bundle info) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(resultCode).toString());
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(info != null ? info.keySet() : null).toString());
      setJobRunning(true);
      // Any code other than 1200 ends the whole request with 6017 and drops the job list, so no
      // later job runs. The return value is -1.
      if (resultCode != 1200) {
         OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         this.jobList.reset();
         this.jobList = null;
         OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         int resId = RaonUtil.getResourceID(MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""), this.context);
         this.notifyResult(6017, this.context.getString(resId));
         OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         return -1;
      } else if (this.jobList != null && this.jobList.getJobCount() > 0) {
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(this.jobList.getJobCount()).toString());
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(this.jobList.getNextIndex()).toString());
         // A null job or one with an empty name returns 0 without running anything or notifying
         // the app.
         InfoJob job = this.jobList.nextJob();
         if (job != null && !job.getJob().isEmpty()) {
            if ("complete".equals(job.getJob())) {
               if ("".equals(this.jobList.getMainJob()) || "".equals(this.jobList.getMainJob())) {
                  this.onJobComplete(true);
               }

               // info is the bundle from the last job's success message, so its signed data and
               // token extras reach sendResult and are copied into the app's bundle.
               this.sendResult(this.jobList.getLocalizedMainJob(this.context), this.jobList.getMainJob(), info);
            } else {
               this.runJob(job);
            }
         }

         OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         return 0;
      } else {
         // Reached when jobList is null or empty, and reported as 6018 with return value -2.
         OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         int resId = RaonUtil.getResourceID(MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""), this.context);
         this.notifyResult(6018, this.context.getString(resId));
         OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         return -2;
      }
   }

   /**
    * Chooses a job object by name and starts it. Each object reports completion to responseHandler
    * and progress to jobHandler. A null or empty job name only logs a warning, and nothing is
    * reported to the app in that case.
    */
   private void runJob(InfoJob job) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      if (job != null && job.getJob() != null && !job.getJob().isEmpty()) {
         String jobName = job.getJob();
         // Map the job name to the handler index below
         int jobIndex = -1;
         // The first switch narrows by hashCode and then confirms with equals, because different
         // strings can share a hash. Only a confirmed match sets jobIndex, and anything else stays
         // -1 and reaches the default branch.
         switch(jobName.hashCode()) {
         case -1506034603:
            if (jobName.equals("tokenSelect")) {
               jobIndex = 3;
            }
            break;
         case -1035131868:
            if (jobName.equals("p7Sign")) {
               jobIndex = 8;
            }
            break;
         case -92491478:
            if (jobName.equals(MetadataStatement.decodeString(""))) {
               jobIndex = 5;
            }
            break;
         case 82036:
            if (jobName.equals("Reg")) {
               jobIndex = 0;
            }
            break;
         case 2052552:
            if (jobName.equals("Auth")) {
               jobIndex = 1;
            }
            break;
         case 65921107:
            if (jobName.equals("Dereg")) {
               jobIndex = 4;
            }
            break;
         case 141445910:
            if (jobName.equals("tokenSave")) {
               jobIndex = 2;
            }
            break;
         case 561373974:
            if (jobName.equals(MetadataStatement.decodeString(""))) {
               jobIndex = 7;
            }
            break;
         case 1521052882:
            if (jobName.equals(Pkcs7SignTask.unmaskString(""))) {
               jobIndex = 6;
            }
            break;
         default:
            break;
         }

         switch(jobIndex) {
         case 0:
            if (this.regJob == null) {
               // The auth code and device id are captured only when the object is first created.
               // Later jobs reuse it and refresh only the context and handlers.
               this.regJob = new RegisterSession(this.context, OPDataManager.getAuthCode(), OPDataManager.getDeviceId(this.context), this.responseHandler);
            } else {
               this.regJob.setContext(this.context);
            }

            this.regJob.setResultHandler(this.jobHandler);
            this.regJob.setSvcTrId(this.svcTrId);
            this.regJob.setSessionId(this.sessionId);
            this.regJob.startRegistration(job);
            return;
         // Auth, tokenSave and tokenSelect all run on the one Authentication object, so settings
         // made for one of them, such as the expected hashes, remain on it for the next.
         case 1:
         case 2:
         case 3:
            if (this.authJob == null) {
               this.authJob = new Authentication(this.context, OPDataManager.getAuthCode(), OPDataManager.getDeviceId(this.context), this.responseHandler);
            } else {
               this.authJob.setContext(this.context);
            }

            this.authJob.setResultHandler(this.jobHandler);
            this.authJob.setCharset(this.charset);
            this.authJob.setPlainViewRequired(this.plainViewRequired);
            this.authJob.setSvcTrId(this.svcTrId);
            this.authJob.setSessionId(this.sessionId);
            if (this.startIntent != null && this.startIntent.hasExtra(Pkcs7SignTask.unmaskString(""))) {
               Object[] hashValues = (Object[])this.startIntent.getSerializableExtra(MetadataStatement.decodeString(""));
               // Arrays.copyOf with byte[][].class copies the serialized Object[] into a typed
               // array. Every element must be a byte[], or an ArrayStoreException is thrown.
               byte[][] byteHashes = (byte[][])Arrays.copyOf(hashValues, hashValues.length, byte[][].class);
               this.authJob.setExpectedHashes(byteHashes);
            }

            this.authJob.start(job);
            return;
         case 4:
            if (this.deregJob == null) {
               this.deregJob = new DeregisterOperation(this.context, OPDataManager.getAuthCode(), OPDataManager.getDeviceId(this.context), this.responseHandler);
            } else {
               this.deregJob.setContext(this.context);
            }

            this.deregJob.setHandler(this.jobHandler);
            this.deregJob.setAccountId(this.svcTrId);
            this.deregJob.setSessionId(this.sessionId);
            this.deregJob.requestDeregistration(job);
            return;
         case 5:
         case 6:
            break;
         case 7:
            // The simple-auth request replies on mainHandler, so its reply is parsed as a job
            // list, the same as a bizReqCheck reply.
            this.requestSimpleAuth();
            return;
         case 8:
            if (this.signJob == null) {
               this.signJob = new Pkcs7SignTask(this.context, this.responseHandler);
            } else {
               this.signJob.setContext(this.context);
            }

            if (this.startIntent != null && this.startIntent.hasExtra(Pkcs7SignTask.unmaskString(""))) {
               Object[] hashValues = (Object[])this.startIntent.getSerializableExtra(MetadataStatement.decodeString(""));
               byte[][] byteHashes = (byte[][])Arrays.copyOf(hashValues, hashValues.length, byte[][].class);
               this.signJob.setExpectedHashes(byteHashes);
            }

            this.signJob.performSign(job);
            break;
         // An unrecognised job name stops the chain: jobRunning is cleared and 6045 goes to the
         // app.
         default:
            OnePassLogger.e("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(job.getJob()).toString());
            setJobRunning(false);
            this.notifyResult(6045, Pkcs7SignTask.unmaskString(""));
            break;
         }

         OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      } else {
         OnePassLogger.w("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      }
   }

   /**
    * Clears only the per-request job state. context, callbackKey, requestMode, sessionId and
    * failAuthContext are left as they are. The new MainResponseHandler resets the first-reply
    * tracking used in mode 6.
    */
   private void reset(Intent intent) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      this.jobList = null;
      this.regJob = null;
      this.authJob = null;
      this.deregJob = null;
      this.signJob = null;
      this.svcTrId = null;
      this.mainHandler = new MainResponseHandler(this);
      setJobRunning(false);
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
   }

   /**
    * Calls a static no-argument method on each key-manager class through reflection and swallows
    * every exception, so a class that cannot be loaded does not stop the rest of the release. The
    * static logger must already be set by deliverResult or checkPendingLog before logger.release()
    * runs.
    */
   public void release() {
      OnePassLogger.d("OPMainActivity", "release", Pkcs7SignTask.unmaskString(""));

      // Release key managers through reflection when they are present
      try {
         Class<?> keyManagerClass = Class.forName("com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager");
         if (keyManagerClass != null) {
            Method method = keyManagerClass.getMethod(MetadataStatement.decodeString(""));
            if (method != null) {
               // The receiver argument is ignored when the reflected method is static, so passing
               // the Class object works.
               method.invoke(keyManagerClass);
            }
         }
      } catch (Exception e) {
      }

      try {
         Class<?> keyManagerClass = Class.forName(Pkcs7SignTask.unmaskString(""));
         if (keyManagerClass != null) {
            Method method = keyManagerClass.getMethod(MetadataStatement.decodeString(""));
            if (method != null) {
               method.invoke(keyManagerClass);
            }
         }
      } catch (Exception e) {
      }

      OPDataManager.setPathList((String[])null);
      OPDataManager.setCurrentInfo((AuthenticatorList)null);
      logger.release();
      // After this, deliverResult finds no context and skips the log-upload path for any late
      // result.
      this.context = null;
      OnePassLogger.d("OPMainActivity", "release", Pkcs7SignTask.unmaskString(""));
   }

   /**
    * Returns null when parsing fails. deliverResult then creates an empty bundle, so the app still
    * receives resultCode and resultMsg.
    */
   private Bundle parseLockStatus(String json) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      Bundle result = null;

      try {
         LockStatusContext ctx = LockStatusContext.fromJSON(json);
         result = ctx.toBundle((Bundle)null);
      } catch (Exception e) {
         OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(e.getMessage()).toString());
      }

      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      return result;
   }

   /**
    * Builds the final success bundle. It copies each known result extra only when present, so
    * absent keys are never written as null. It then applies the main job's token step, and any
    * failure in that step replaces code 1200 and the message before deliverResult.
    */
   private void sendResult(String jobCode, String jobType, Bundle resultExtras) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      Bundle bundle = new Bundle();
      bundle.putString(MetadataStatement.decodeString(""), jobCode);
      bundle.putString(Pkcs7SignTask.unmaskString(""), jobType);
      String msg = MetadataStatement.decodeString("");
      int resultCode = 1200;
      if (resultExtras != null) {
         if (resultExtras.getByteArray("p7SignedData") != null) {
            bundle.putByteArray("p7SignedData", resultExtras.getByteArray("p7SignedData"));
         }

         if (resultExtras.getSerializable("p7SignedDataList") != null) {
            bundle.putSerializable("p7SignedDataList", resultExtras.getSerializable("p7SignedDataList"));
         }

         if (resultExtras.getByteArray("PDFSignedData") != null) {
            bundle.putByteArray("PDFSignedData", resultExtras.getByteArray("PDFSignedData"));
         }

         if (resultExtras.getSerializable("PDFSignedDataList") != null) {
            bundle.putSerializable("PDFSignedDataList", resultExtras.getSerializable("PDFSignedDataList"));
         }

         if (resultExtras.getByteArray("RValue") != null) {
            bundle.putByteArray("RValue", resultExtras.getByteArray("RValue"));
         }

         if (resultExtras.getString("JsonWebToken") != null) {
            bundle.putString("JsonWebToken", resultExtras.getString("JsonWebToken"));
         }

         if (resultExtras.getString("sessionKey") != null) {
            bundle.putString("sessionKey", resultExtras.getString("sessionKey"));
         }

         if (resultExtras.getString("multiSignData") != null) {
            bundle.putString("multiSignData", resultExtras.getString("multiSignData"));
         }

         if (resultExtras.getParcelableArray("multiSignDataParcelable") != null) {
            bundle.putParcelableArray("multiSignDataParcelable", resultExtras.getParcelableArray("multiSignDataParcelable"));
         }

         if (resultExtras != null && resultExtras.getString("") != null) {
            bundle.putString("", resultExtras.getString(""));
         }

         if (resultExtras != null && resultExtras.getString("") != null) {
            bundle.putString("", resultExtras.getString(""));
         }
      }

      try {
         // One main job returns the decrypted secure token. With key version 2 the raw bytes are
         // returned; otherwise they are turned into a String with the platform's default charset.
         // A missing or empty token yields 6035, while the bundle keeps the extras already copied.
         if (Pkcs7SignTask.unmaskString("").equals(this.jobList.getMainJob())) {
            if (resultExtras != null) {
               AuthKeyManager keyManager = new AuthKeyManager(this.context);
               String secureToken = resultExtras.getString("securetoken");
               if (secureToken != null && !secureToken.isEmpty()) {
                  if (keyManager.getKeyVersion() == 2) {
                     byte[] secureTokenBytes = keyManager.decryptBytes(secureToken);
                     bundle.putByteArray("securetoken", secureTokenBytes);
                  } else {
                     String token = new String(keyManager.decryptBytes(secureToken));
                     bundle.putString("securetoken", token);
                  }
               } else {
                  OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
                  msg = MetadataStatement.decodeString("");
                  resultCode = 6035;
               }
            }
         } else if ("".equals(this.jobList.getMainJob())) {
            AuthKeyManager keyManager = new AuthKeyManager(this.context);
            keyManager.updateToken(AuthKeyManager.getAccountId(), OPDataManager.getAuthRequest(), OPDataManager.getUserToken(), OPDataManager.getTransactionId(), PhoneInfo.getDeviceId(this.context));
         }
      } catch (OPException e) {
         OnePassLogger.e("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(e.getMessage()).toString());
         resultCode = e.getCode();
         msg = e.getMessage();
      } catch (Exception e) {
         OnePassLogger.e("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(e.getMessage()).toString());
         resultCode = 6039;
         msg = e.getMessage();
      }

      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(resultCode).toString());
      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(msg).toString());
      this.deliverResult(resultCode, msg, bundle);
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
   }

   private void onError(String tag, int code, String msg) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(code).toString());
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(msg).toString());
      this.notifyResult(code, msg);
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
   }

   /**
    * A result with no extra data: deliverResult still creates a bundle holding resultCode and
    * resultMsg.
    */
   final void notifyResult(int code, String msg) {
      this.deliverResult(code, msg, (Bundle)null);
   }

   /**
    * Needs jobList with a current job. Setting failAuthContext before the request makes
    * MainResponseHandler answer the app with this code, whatever the server replies.
    */
   private void reportLocalAuthFail(int code, String aaid) {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(code).toString());
      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(aaid).toString());
      this.failAuthContext = new FailAuthContext();
      this.failAuthContext.setTrId(OPDataManager.getAuthCode());
      this.failAuthContext.setJob(this.jobList.getCurrentJob().getJob());
      this.failAuthContext.setDeviceMac(PhoneInfo.getDeviceId(this.context));
      this.failAuthContext.setPackageNm(OPDataManager.getDeviceName());
      this.failAuthContext.setAaid(aaid);
      this.failAuthContext.setResultCode(code);
      this.failAuthContext.setResultMsg(RaonResultCode.getErrorMessage(code, this.context));
      String reqBody = this.failAuthContext.toJSON();
      RaonHttpRequest.response(this.context, ServerEndpoints.getDeviceUrl(), "reportLocalAuthFail", reqBody, this.mainHandler);
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
   }

   /**
    * Every result passes through here. It converts the code with RaonResultCode.getTypedCode and
    * falls back to the localized message for that code when msg is null or empty. When a log
    * upload is due, it returns early and the app is answered later by the upload callback or a
    * dialog button.
    */
   private void deliverResult(int code, String msg, Bundle bundle) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(msg).toString());
      if (this.context == null) {
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      }

      if (bundle != null) {
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(bundle.keySet().toString()).toString());
      }

      int typedCode = RaonResultCode.getTypedCode(code);
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(typedCode).append(MetadataStatement.decodeString("")).append(code).append(Pkcs7SignTask.unmaskString("")).toString());
      if (msg == null || msg.isEmpty()) {
         msg = RaonResultCode.getErrorMessage(code, this.context);
      }

      if (bundle == null) {
         bundle = new Bundle();
      }

      bundle.putInt("resultCode", typedCode);
      bundle.putString("resultMsg", msg);
      if (this.context != null) {
         logger = OPLoggerManager.getInstance(this.context, MetadataStatement.decodeString(""));
         // The !confirmShown test stops a second dialog or upload while one is already pending for
         // an earlier result.
         if (logger.getIsSendLog() && !this.confirmShown) {
            OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
            if (logger.getIsConfirmDialog()) {
               OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(this.confirmShown).toString());
               this.showConfirmDialog(bundle);
               OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
            } else {
               logger.setModuleName(Pkcs7SignTask.unmaskString(""));
               logger.sendLogFileWhihServer(new LogSendCallback(this, bundle));
               OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
            }

            return;
         }
      }

      // The resultHandler ping goes before the bundle is handed to the app, in this path and in
      // every deferred path below.
      this.notifyHandler();
      OnePassManager.ResponseToApp(this.callbackKey, bundle);
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
   }

   public boolean isConfirmShown() {
      return this.confirmShown;
   }

   public void dismissConfirmDialog() {
      if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
         this.confirmDialog.dismiss();
      }

   }

   /**
    * The dialog cannot be cancelled, so the user must press one of the two buttons, and each
    * button delivers the pending bundle.
    */
   private void showConfirmDialog(Bundle bundle) {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setMessage(logger.getAgreeMsg());
      builder.setPositiveButton(logger.getPositiveString(), new ConfirmOkListener(this, bundle));
      builder.setNegativeButton(logger.getNegativeString(), new ConfirmCancelListener(this, bundle));
      builder.setCancelable(false);
      this.confirmDialog = builder.create();
      this.confirmDialog.show();
      this.confirmShown = true;
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
   }

   /**
    * Returns true after reporting code 3, the same code onCancel uses, when log collection and
    * sending are on, an earlier upload has not succeeded and a log file exists.
    * MainResponseHandler stops there without running any job.
    */
   final boolean checkPendingLog() {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      if (OPLoggerManager.GetIsCollectLog()) {
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         logger = OPLoggerManager.getInstance(Pkcs7SignTask.unmaskString(""));
         logger.setDeviceId(OPDataManager.getDeviceId(this.context));
         // Only in this send mode are the server's base URL and device name passed to the logger
         // before the upload test.
         if (logger.getSendMode().equals("")) {
            OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
            logger.setSendSvcInfo(ServerEndpoints.getBaseUrl(), OPDataManager.getDeviceName());
         }

         if (logger.getIsSendLog() && !logger.isLogSendSucceed() && logger.getIsFileExist()) {
            OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
            this.notifyResult(3, RaonResultCode.getErrorMessage(3, this.context));
            OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
            return true;
         }
      }

      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      return false;
   }

   /**
    * Writes the static field, so the value is visible to every instance.
    */
   private void setJobRunning(boolean isRunning) {
      jobRunning = isRunning;
   }

   private void requestSimpleAuth() {
      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), "");
      SimpleAuthContext req = new SimpleAuthContext(this.context);
      req.setTrId(OPDataManager.getAuthCode());
      String json = req.toJSON();
      RaonHttpRequest.response(this.context, ServerEndpoints.getBizUrl(), MetadataStatement.decodeString(""), json, this.mainHandler);
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
   }

   /**
    * Copies the request settings from the intent's extras into fields. requestMode defaults to -1,
    * and plainViewRequired and extraFlag default to false. callbackKey and sessionId change only
    * when their extras are present.
    */
   private void parseIntent(Intent intent) {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(intent.getExtras().toString()).toString());
      if (intent != null && intent.hasExtra(Pkcs7SignTask.unmaskString(""))) {
         this.callbackKey = intent.getStringExtra(MetadataStatement.decodeString(""));
      }

      this.requestMode = intent.getIntExtra(Pkcs7SignTask.unmaskString(""), -1);
      this.plainViewRequired = intent.getBooleanExtra(MetadataStatement.decodeString(""), false);
      this.charset = intent.getStringExtra(Pkcs7SignTask.unmaskString(""));
      this.extraValue = intent.getStringExtra(MetadataStatement.decodeString(""));
      this.extraFlag = intent.getBooleanExtra(Pkcs7SignTask.unmaskString(""), false);
      if (intent.hasExtra(MetadataStatement.decodeString(""))) {
         this.sessionId = intent.getStringExtra(Pkcs7SignTask.unmaskString(""));
      }

      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(this.callbackKey).toString());
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(this.requestMode).toString());
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
   }

   /**
    * Sends a single service or token request built from the intent's extras. The intent must carry
    * the request-type extra, because its hashCode is taken without a null check.
    */
   private void dispatchServiceRequest(Intent intent) {
      OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), "");
      String reqType = null;
      if (intent.hasExtra(MetadataStatement.decodeString(""))) {
         reqType = intent.getStringExtra(Pkcs7SignTask.unmaskString(""));
      }

      String caFID = null;
      if (intent.hasExtra(MetadataStatement.decodeString(""))) {
         caFID = intent.getStringExtra(Pkcs7SignTask.unmaskString(""));
         // Setting the base URL before reading serviceUrl makes even the device URL follow the
         // value from the intent.
         ServerEndpoints.setBaseUrl(caFID);
      }

      String serviceUrl = ServerEndpoints.getDeviceUrl();
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(this.callbackKey).toString());
      int requestIndex = -1;
      switch(reqType.hashCode()) {
      case 49:
         if (reqType.equals("")) {
            requestIndex = 0;
         }
         break;
      case 50:
         if (reqType.equals("")) {
            requestIndex = 1;
         }
         break;
      case 51:
         if (reqType.equals("")) {
            requestIndex = 2;
         }
         break;
      case 52:
         if (reqType.equals("")) {
            requestIndex = 3;
         }
         break;
      case 53:
         if (reqType.equals("")) {
            requestIndex = 4;
         }
         break;
      case 54:
         if (reqType.equals("")) {
            requestIndex = 5;
         }
         break;
      case 56:
         if (reqType.equals("")) {
            requestIndex = 6;
         }
         break;
      case 57:
         if (reqType.equals(MetadataStatement.decodeString(""))) {
            requestIndex = 7;
         }
         break;
      case 1567:
         if (reqType.equals(Pkcs7SignTask.unmaskString(""))) {
            requestIndex = 8;
         }
         break;
      case 1568:
         if (reqType.equals(MetadataStatement.decodeString(""))) {
            requestIndex = 9;
         }
      }

      // Indexes 0 to 2 build registration, release and auth requests for the biz URL. Indexes 6 to
      // 9 build token save, select, status and delete requests for the token URL. Indexes 3 to 5
      // and an unmatched type leave reqBody null, which ends in 6028.
      String reqBody = null;
      switch(requestIndex) {
      case 0:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         RequestRegContext reg = new RequestRegContext();
         reg.setSvcTrId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         reg.setSiteId(intent.getStringExtra(MetadataStatement.decodeString("")));
         reg.setSvcId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         reg.setLoginId(intent.getStringExtra(MetadataStatement.decodeString("")));
         reg.setTranData(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         reg.setVerifyType(intent.getStringExtra(MetadataStatement.decodeString("")));
         reg.setAppId(OnePassManager.GetAppID(this.context));
         reg.setDeviceId(OnePassManager.GetDeviceID(this.context));
         reqBody = reg.toJSON();
         serviceUrl = ServerEndpoints.getBizUrl();
         reqType = "requestServiceRegist";
         break;
      case 1:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         RequestDregContext dereg = new RequestDregContext();
         dereg.setSvcTrId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         dereg.setSiteId(intent.getStringExtra(MetadataStatement.decodeString("")));
         dereg.setSvcId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         dereg.setLoginId(intent.getStringExtra(MetadataStatement.decodeString("")));
         dereg.setTranData(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         dereg.setVerifyType(intent.getStringExtra(MetadataStatement.decodeString("")));
         dereg.setAppId(OnePassManager.GetAppID(this.context));
         dereg.setDeviceId(OnePassManager.GetDeviceID(this.context));
         reqBody = dereg.toJSON();
         serviceUrl = ServerEndpoints.getBizUrl();
         reqType = "requestServiceRelease";
         break;
      case 2:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         RequestAuthContext auth = new RequestAuthContext();
         auth.setSvcTrId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         auth.setSiteId(intent.getStringExtra(MetadataStatement.decodeString("")));
         auth.setSvcId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         auth.setLoginId(intent.getStringExtra(MetadataStatement.decodeString("")));
         auth.setTranData(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         auth.setVerifyType(intent.getStringExtra(MetadataStatement.decodeString("")));
         auth.setAppId(OnePassManager.GetAppID(this.context));
         auth.setDeviceId(OnePassManager.GetDeviceID(this.context));
         reqBody = auth.toJSON();
         serviceUrl = ServerEndpoints.getBizUrl();
         reqType = "requestServiceAuth";
         break;
      case 3:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         break;
      case 4:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         break;
      case 5:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         break;
      case 6:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         RequestTokenSaveContext save = new RequestTokenSaveContext();
         save.setSvcTrId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         save.setSiteId(intent.getStringExtra(MetadataStatement.decodeString("")));
         save.setSvcId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         save.setLoginId(intent.getStringExtra(MetadataStatement.decodeString("")));
         save.setVerifyType(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         save.setDeviceMac(PhoneInfo.getDeviceId(this.context));
         save.setPackageNms(OPDataManager.getDeviceName());
         save.setSdkVersion("");
         save.setOsKind("");
         reqBody = save.toJSON();
         serviceUrl = ServerEndpoints.getTokenUrl();
         reqType = "requestTokenUpdate";
         break;
      case 7:
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         RequestTokenSelectContext select = new RequestTokenSelectContext();
         select.setSvcTrId(intent.getStringExtra(MetadataStatement.decodeString("")));
         select.setSiteId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         select.setSvcId(intent.getStringExtra(MetadataStatement.decodeString("")));
         select.setLoginId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         select.setVerifyType(intent.getStringExtra(MetadataStatement.decodeString("")));
         select.setDeviceMac(PhoneInfo.getDeviceId(this.context));
         select.setPackageNms(OPDataManager.getDeviceName());
         select.setSdkVersion("");
         select.setOsKind("");
         reqBody = select.toJSON();
         serviceUrl = ServerEndpoints.getTokenUrl();
         reqType = "requestTokenSelect";
         break;
      case 8:
         OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         RequestTokenStatusContext trStatus = new RequestTokenStatusContext();
         trStatus.setSiteId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         trStatus.setSvcId(intent.getStringExtra(MetadataStatement.decodeString("")));
         trStatus.setLoginId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         trStatus.setDeviceId(PhoneInfo.getDeviceId(this.context));
         trStatus.setTokenSN(AuthKeyManager.getAccountId());
         trStatus.setSdkVersion("");
         trStatus.setOsKind("");
         reqBody = trStatus.toJSON();
         serviceUrl = ServerEndpoints.getTokenUrl();
         reqType = "checkTokenStatus";
         break;
      case 9:
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         RequestTokenDeleteContext delete = new RequestTokenDeleteContext();
         String tokenSN = intent.getExtras().getString(MetadataStatement.decodeString(""));
         delete.setSiteId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         delete.setSvcId(intent.getStringExtra(MetadataStatement.decodeString("")));
         delete.setLoginId(intent.getStringExtra(Pkcs7SignTask.unmaskString("")));
         delete.setVerifyType(intent.getStringExtra(MetadataStatement.decodeString("")));
         delete.setDeviceMac(OPDataManager.getDeviceId(this.context));
         delete.setTokenSN(tokenSN);
         delete.setPackageNm(OPDataManager.getDeviceName());
         delete.setSdkVersion("");
         delete.setOsKind("");
         reqBody = delete.toJSON();
         serviceUrl = ServerEndpoints.getTokenUrl();
         reqType = "deleteTokens";
      }

      // A request goes out only when both the body and the base-URL extra are non-empty; either
      // one missing is reported as 6028.
      if (reqBody != null && !reqBody.isEmpty()) {
         if (caFID != null && !caFID.isEmpty()) {
            OnePassLogger.i("OPMainActivity", Pkcs7SignTask.unmaskString(""), (new StringBuilder()).insert(0, MetadataStatement.decodeString("")).append(caFID).toString());
            // the token requests (save, select, status, delete) are answered by the token server
            RaonHttpRequest.response(this.context, serviceUrl, reqType, reqBody, requestIndex == 7 ? this.tokenSelectHandler
                    : requestIndex >= 6 ? this.tokenHandler : this.mainHandler);
            OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         } else {
            OnePassLogger.e("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
            this.notifyResult(6028, (String)null);
            OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         }

      } else {
         OnePassLogger.e("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         this.notifyResult(6028, (String)null);
         OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      }
   }

   /**
    * Handles the first reply in mode 6. A result code other than the success value goes straight
    * to the app. On success, the auth code from resultData is stored and requestBizCheck runs, and
    * its reply then reaches MainResponseHandler as the job list. A missing key throws
    * JSONException, which is reported as 6020.
    */
   final void handleResponse(String response) {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(response).toString());

      try {
         JSONObject resultJson = new JSONObject(response);
         String resultCode = resultJson.getString("resultCode");
         String resultMsg = resultJson.getString("resultMsg");
         if (!"".equals(resultCode)) {
            this.notifyResult(Integer.valueOf(resultCode), resultMsg);
            return;
         }

         JSONObject trData = resultJson.getJSONObject("resultData");
         OPDataManager.setAuthCode(trData.getString(""));
         this.requestBizCheck();
      } catch (JSONException e) {
         OnePassLogger.e("OPMainActivity", MetadataStatement.decodeString(""), (new StringBuilder()).insert(0, Pkcs7SignTask.unmaskString("")).append(e.getMessage()).toString());
         this.notifyResult(6020, e.getMessage());
      }

      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
   }

   /**
    * Answers mode 7 without running jobs, returning the plain data to be signed. All jobs are
    * scanned in order and the last match wins. For example, with [p7Sign carrying A, Auth whose
    * append job p7Sign carries B], plainData ends as B.
    */
   final void buildP7SignResult() {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      InfoJob[] jobs = this.jobList.getJobs();
      String plainData = null;
      String[] plainDataList = null;
      String multiSignDataString = null;

      for (InfoJob job : jobs) {
         if ("p7Sign".equals(job.getJob())) {
            plainData = job.getTransaction();
            plainDataList = job.getTransactionList();
            if (job.getMultiSignData() != null) {
               JsonArray array = new JsonArray();
               MultiSignDataContext[] multiSignDatas = job.getMultiSignData();

               for (MultiSignDataContext ctx : multiSignDatas) {
                  array.add(ctx.toJsonObject());
               }

               multiSignDataString = array.toString();
            }
         } else if ("Auth".equals(job.getJob())) {
            for (AppendJob appendJob : job.getAppendJobList()) {
               if ("p7Sign".equals(appendJob.getJob())) {
                  plainData = appendJob.getTransaction();
               }
            }
         }
      }

      Bundle result = new Bundle();
      result.putString("", OPDataManager.getAuthCode());
      if (plainData != null && !plainData.isEmpty()) {
         // The transaction text is Base64URL-decoded, so the app receives raw bytes; an empty or
         // null value leaves the key absent.
         result.putByteArray("plainData", Base64URLHelper.decode(plainData));
      }

      if (plainDataList != null) {
         // Each list entry is decoded on its own into a byte[][] and stored as a Serializable.
         byte[][] decodedList = new byte[plainDataList.length][];

         for (int i = 0; i < plainDataList.length; ++i) {
            decodedList[i] = Base64URLHelper.decode(plainDataList[i]);
         }

         result.putSerializable("plainDataList", decodedList);
      }

      if (multiSignDataString != null) {
         result.putString("multiSignData", multiSignDataString);
      }

      this.deliverResult(1200, MetadataStatement.decodeString(""), result);
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
   }

   /**
    * Answers mode 9 with the first Auth job's transaction. No Auth job gives 6079 with no data. An
    * empty transaction also gives 6079, but the bundle still carries the auth code.
    */
   final void buildAuthResult() {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      InfoJob[] jobs = this.jobList.getJobs();
      String transaction = null;

      for (InfoJob job : jobs) {
         if ("Auth".equals(job.getJob())) {
            transaction = job.getTransaction();
            break;
         }
      }

      if (transaction == null) {
         OnePassLogger.w("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
         this.notifyResult(6079, Pkcs7SignTask.unmaskString(""));
         OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      } else {
         Bundle result = new Bundle();
         result.putString("", OPDataManager.getAuthCode());
         int resultCode;
         String resultMsg;
         if (transaction != null && !transaction.isEmpty()) {
            byte[] decoded = Base64URLHelper.decode(transaction);
            resultCode = 1200;
            result.putByteArray("transactionContent", decoded);
            resultMsg = MetadataStatement.decodeString("");
         } else {
            resultCode = 6079;
            resultMsg = Pkcs7SignTask.unmaskString("");
         }

         this.deliverResult(resultCode, resultMsg, result);
         OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      }
   }

   /**
    * Returns false when the view is not required or there is no p7Sign job, and the caller then
    * runs the jobs at once. Otherwise it opens the view with the last p7Sign job's data and
    * returns true, and the jobs start only when the view answers SendResultReceiver.
    */
   final boolean showPlainView() {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      if (!this.plainViewRequired) {
         OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
         return false;
      } else {
         boolean isP7SignPlain = false;
         InfoJob p7signJob = null;
         InfoJob[] jobs = this.jobList.getJobs();

         for (InfoJob job : jobs) {
            if ("p7Sign".equals(job.getJob())) {
               isP7SignPlain = true;
               p7signJob = job;
            }
         }

         if (isP7SignPlain && p7signJob != null) {
            Intent intent = new Intent(this.context, OPPlainViewActivity.class);
            intent.putExtra(MetadataStatement.decodeString(""), 10001);
            intent.putExtra("plainData", p7signJob.getTransaction());
            intent.putExtra("plainDataList", p7signJob.getTransactionList());
            intent.putExtra(Pkcs7SignTask.unmaskString(""), this.charset);
            intent.addFlags(603979776);
            intent.putExtra(MetadataStatement.decodeString(""), RaonUtil.GetReceiverForSending(this.sendReceiver));
            this.context.startActivity(intent);
            OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
            return true;
         } else {
            OnePassLogger.i("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
            OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
            return false;
         }
      }
   }

   public void setResultHandler(Handler handler) {
      this.resultHandler = handler;
   }

   /**
    * Sends an empty message with what 0, and does nothing when no handler was set.
    */
   final void notifyHandler() {
      OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      if (this.resultHandler != null) {
         this.resultHandler.sendEmptyMessage(0);
         OnePassLogger.d("OPMainActivity", Pkcs7SignTask.unmaskString(""), MetadataStatement.decodeString(""));
      }
   }

   /**
    * The host reports a user cancel as code 3 with its localized message.
    */
   public void onCancel() {
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
      this.notifyResult(3, RaonResultCode.getErrorMessage(3, this.context));
      OnePassLogger.d("OPMainActivity", MetadataStatement.decodeString(""), Pkcs7SignTask.unmaskString(""));
   }

   /** Replies of the device path: the job list (bizReqCheck), a service request's answer, a reported local failure. */
   static class MainResponseHandler extends OPHandler {
      private final OnePassController owner;
      /**
       * Becomes true after the first reply in mode 6, so the second reply, the bizReqCheck answer,
       * is parsed as the job list. A fresh handler from reset starts at false.
       */
      private boolean serviceAnswered = false;

      MainResponseHandler(OnePassController owner) {
         this.owner = owner;
      }

      @Override
      public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
         if (owner.failAuthContext != null) {
            int code = owner.failAuthContext.getResultCode();
            // Cleared before notifying so that a later reply is not taken as the answer to the
            // same failure report.
            owner.failAuthContext = null;
            owner.notifyResult(code, null);
            return;
         }
         if (container == null || container.getStatusCode() != 200) {
            owner.notifyResult(6021, container == null ? null : container.getMessage());
            return;
         }
         if (owner.requestMode == 6 && !serviceAnswered) {
            serviceAnswered = true;
            owner.handleResponse(container.getData());
            return;
         }
         try {
            owner.jobList = OpResponseParser.parseServiceConfig(container.getData(), owner.context);
         } catch (OPException e) {
            owner.notifyResult(e.getCode(), e.getMessage());
            return;
         }
         // A pending unsent log ends the request before any result is built or any job runs.
         if (owner.checkPendingLog()) return;
         if (owner.requestMode == 7) {
            owner.buildP7SignResult();
         } else if (owner.requestMode == 9) {
            owner.buildAuthResult();
         } else if (!owner.showPlainView()) {
            owner.handleJobResult(1200, null);
         }
      }
   }

   /** A job's result (bundle "RESULT"): on to the next job, else the error goes to the app. */
   static class RegistrationResponseHandler extends OPHandler {
      private final OnePassController owner;

      RegistrationResponseHandler(OnePassController owner) {
         this.owner = owner;
      }

      @Override
      public void handleMessage(Message msg) {
         Bundle bundle = msg.getData();
         int result = bundle.getInt("RESULT", 6000);
         if (result == 1200) {
            owner.handleJobResult(1200, bundle);
         } else {
            owner.setJobRunning(false);
            owner.notifyResult(result, bundle.getString(Pkcs7SignTask.unmaskString("")));
         }
      }
   }

   /** A job's progress notes: logged. */
   static class AuthResponseHandler extends OPHandler {
      private final OnePassController owner;

      AuthResponseHandler(OnePassController owner) {
         this.owner = owner;
      }

      @Override
      public void handleMessage(Message msg) {
         // Progress bundles are only logged; moving to the next job happens only in
         // RegistrationResponseHandler.
         OnePassLogger.i(logTag, "job", String.valueOf(msg.getData()));
      }
   }

   /** The token server's answer to a token request: its lock status, else its error. */
   static class TokenResponseHandler extends OPHandler {
      final OnePassController owner;

      TokenResponseHandler(OnePassController owner) {
         this.owner = owner;
      }

      @Override
      public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
         if (container == null || container.getStatusCode() != 200) {
            owner.notifyResult(6021, container == null ? null : container.getMessage());
            return;
         }
         try {
            JSONObject reply = new JSONObject(container.getData());
            String resultCode = reply.getString("resultCode");
            String resultMsg = reply.optString("resultMsg");
            if (!"".equals(resultCode)) {
               owner.notifyResult(Integer.valueOf(resultCode), resultMsg);
               return;
            }
            // A resultData that cannot be parsed yields a null bundle, and the app then receives
            // only resultCode and resultMsg.
            owner.deliverResult(1200, resultMsg, owner.parseLockStatus(reply.optString("resultData")));
         } catch (JSONException e) {
            owner.notifyResult(6020, e.getMessage());
         }
      }
   }

   /** The token server's answer to a token selection: the same as a token request. */
   static class TokenSelectResponseHandler extends TokenResponseHandler {
      TokenSelectResponseHandler(OnePassController owner) {
         super(owner);
      }
   }

   /** The plain-text view's answer: on with the jobs when confirmed, else the cancel goes to the app. */
   static class SendResultReceiver extends ResultReceiver {
      private final OnePassController owner;

      SendResultReceiver(OnePassController owner, Handler handler) {
         // Constructed with a null Handler, so onReceiveResult runs on whichever thread calls send
         // instead of being posted to a looper.
         super(handler);
         this.owner = owner;
      }

      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
         int result = resultData == null ? 3 : resultData.getInt("RESULT", 3);
         if (result == 1200) {
            owner.handleJobResult(1200, null);
         } else {
            owner.notifyResult(result, resultData == null ? null : resultData.getString("resultMsg"));
         }
      }
   }

   /** After the log upload: the result goes to the app. */
   static class LogSendCallback implements OPLoggerManager.SendCallback {
      private final OnePassController owner;
      private final Bundle bundle;

      LogSendCallback(OnePassController owner, Bundle bundle) {
         this.owner = owner;
         this.bundle = bundle;
      }

      @Override
      public void onComplete(boolean succeeded) {
         owner.notifyHandler();
         OnePassManager.ResponseToApp(owner.callbackKey, bundle);
      }
   }

   /** The user agrees to send the log: it is sent, then the result goes to the app. */
   static class ConfirmOkListener implements DialogInterface.OnClickListener {
      private final OnePassController owner;
      private final Bundle bundle;

      ConfirmOkListener(OnePassController owner, Bundle bundle) {
         this.owner = owner;
         this.bundle = bundle;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         // Cleared before the upload starts, so a result reported after this can show the dialog
         // again.
         owner.confirmShown = false;
         logger.setModuleName(Pkcs7SignTask.unmaskString(""));
         logger.sendLogFileWhihServer(new LogSendCallback(owner, bundle));
      }
   }

   /** The user declines: no log goes, the result goes to the app. */
   static class ConfirmCancelListener implements DialogInterface.OnClickListener {
      private final OnePassController owner;
      private final Bundle bundle;

      ConfirmCancelListener(OnePassController owner, Bundle bundle) {
         this.owner = owner;
         this.bundle = bundle;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         // Declining delivers the same bundle at once, without any upload.
         owner.confirmShown = false;
         owner.notifyHandler();
         OnePassManager.ResponseToApp(owner.callbackKey, bundle);
      }
   }
}
