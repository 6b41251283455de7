/*
 * Runs a periodic JobScheduler job, id 9001, that polls for messages while NTPAgentService is not
 * running. scheduleJob() writes 1 to the persisted _js_status and registers the job once. Each
 * onStartJob() reads that status through getJobStatus(), which turns 1 into 2, so work starts only
 * on the run after the status was promoted. When a push code and DID are stored, startJob()
 * encodes a message request from the push code and runs it as a MessageJob whose listener calls
 * jobFinished. A successful 9001 job with a result sender also broadcasts its result intent to the
 * app.
 */
package com.zalrira.pushagent.agent;

import message.MsgCodec;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import util.DebugToast;
import util.Logger;
import util.StringUtils;

import app.agent.IdentityStore;
import app.agent.PrefsStore;
import app.agent.PushActionDispatcher;
import app.agent.TimeoutConfig;

import pushjob.MessageJob;
import pushjob.SocketJob;

import java.util.List;

public class NTPAgentScheduler extends JobService {
	private static final String TAG = NTPAgentScheduler.class.getSimpleName();

	private Context context;
	private IdentityStore config;
	private PushActionDispatcher actionHandler;
	private SocketJob task;

	/**
	 * Returns the stored _js_status and, if it is 1, stores 2 but still returns 1. Example: right
	 * after scheduleJob() writes 1, the first run sees 1 and skips, and the next run reads 2 and
	 * proceeds. A missing store yields 0.
	 */
	private static int getJobStatus(Context context) {
		int status = 0;
		PrefsStore store = PrefsStore.getInstance(context);
		if (store != null) {
			status =  store.getInt("_js_status", 0);
			if (1 == status) {
				store.putInt("_js_status", 2);
			}
		}
		return status;
	}

	private static void setJobStatus(Context context, int status) {
		PrefsStore store = PrefsStore.getInstance(context);
		if (store != null) {
			store.putInt("_js_status", status);
		}
	}

	/**
	 * 전달된 결과값을 브로드캐스팅 한다.
	 * @param resultIntent
	 */
	private void sendPermissionBroadcast(final Intent resultIntent) {
		// Posted to the main looper. The intent is limited to the app package, setFlags replaces
		// any existing flags with FLAG_INCLUDE_STOPPED_PACKAGES, and receivers must hold
		// <package>.permission.CU.
		if (resultIntent != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			// Always execute this on the main thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						String packageName = config.getPackageName();
						String permission = packageName + ".permission.CU";
						resultIntent.setPackage(packageName);
						resultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						context.sendBroadcast(resultIntent, permission);
					} catch (Exception ex) {
						Logger.exception(ex);
					}

				}
			});
		}
	}

	/**
	 * Job Task Listener
	 */
	private final SocketJob.JobListener listener = new SocketJob.JobListener() {
		@Override
		public void onTaskSuccess(SocketJob cu) {
			Logger.trace(TAG, "onSuccess(" + cu.getJobIdName() + ")");
			DebugToast.show(context, "JOB " + cu.getJobIdName() + " SUCCESS");
			int jobId = cu.getJobId();
			// For job 9001 with a result sender, the result is broadcast before this branch
			// calls jobFinished.
			if (cu.getResultSender() != null && jobId == 9001) {
				Intent result = cu.getResultSender().getIntent();
				// 브로드캐스트로 전달한다.
				sendPermissionBroadcast(result);
				jobFinished(cu.getJobParams(), false);

			} else {
				jobFinished(cu.getJobParams(), false);
			}
		}

		@Override
		public void onTaskFailed(SocketJob cu, int code) {
			Logger.trace(TAG, "onFail(" + cu.getJobIdName() + ", " + code + ")");
			DebugToast.show(context, "JOB " + cu.getJobIdName() + " FAIL - " + code);

			cu.getJobId();

			// A failure ends the job without asking for a reschedule; the code is only logged.
			jobFinished(cu.getJobParams(), false);
		}
	};

	/**
	 * Start my custom task
	 */
	private boolean startJob(JobParameters jobParams, boolean isBG) {
		// Returns true only when a MessageJob was started, which tells the system the job keeps
		// running until the listener calls jobFinished.
		boolean result = false;

		int status = getJobStatus(context);

		String pushCode = config.getPushCode();
		String did = config.getDID();
		if (StringUtils.isEmpty(pushCode) || StringUtils.isEmpty(did) || 2 != status) {
			// 등록 정보가 없거나 실행 상태가 아니면 건너뛴다.
		} else if (isBG
				&& actionHandler != null) {
			Logger.verbose(TAG, "onStartJobMSG_SCHEDULE_BG()");
			DebugToast.show(context, "ON START JOB_MSG_SCHEDULE_BG");
			actionHandler.onScheduled();
		} else {
			// DID 는 넣지 않는다.
			byte[] request = MsgCodec.encodeMessageRequest(pushCode, "");
			// A null or empty encoded request leaves result false, so the job ends at once.
			if (request != null
					&& request.length > 0) {
				Logger.verbose(TAG, "onStartJobMSG_SCHEDULE()");
				DebugToast.show(context, "ON START JOB_MSG_SCHEDULE");
				task = new MessageJob(context, listener, jobParams);
				task.setRequest(request);
				task.start();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Service Job Scheduler 등록
	 */
	public static void scheduleJob(Context context) {
		if (context == null) {
			return;
		}
		try {
			// 등록된 배치가 있으면 그냥 빠져 나간다. - END
			setJobStatus(context, 1);
			// The status is reset to 1 before the pending-job check, so every call makes the next
			// run a skip even when job 9001 is already registered.
			JobScheduler jobScheduler =
					(JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

			List<JobInfo> jobList = jobScheduler.getAllPendingJobs();
			for (JobInfo jobInfo : jobList) {
				if (9001 == jobInfo.getId()) {
					return;
				}
			}

			Logger.info(TAG, "startJobSchedule()", Log.DEBUG);
			DebugToast.show(context, "START JOB SCHEDULE");
			// 등록되지 않았으면 배치 등록 한다.
			ComponentName component = new ComponentName(context.getPackageName(), NTPAgentScheduler.class.getName());
			JobInfo.Builder builder = new JobInfo.Builder(9001, component);
			// 타이머 등록
			long interval = TimeoutConfig.SessionTimeouts.getScheduleReconnectTimeout(context);
			// The period comes from TimeoutConfig; id 9001 is the id onStartJob() and the listener
			// test for.
			builder.setPeriodic(interval);
			jobScheduler.schedule(builder.build());
		} catch (Exception e) {
			Logger.exception(context, e);
		}
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		this.context = getApplicationContext();
		this.config = IdentityStore.getInstance(this.context);
		this.actionHandler = PushActionDispatcher.getInstance(this.context);

		// No work is started while NTPAgentService is running; returning false ends this run.
		if (NTPAgentService.isRunning(context)) {
			// 이미 메시지 수신이 돌고 있으면 패스..
			Logger.trace(TAG, "onStartJob() skip with bg running.", Log.DEBUG);
			DebugToast.show(context, "JOB START SKIP\tBG RUNNING");
			return false;
		}

		// Any job id other than 9001 returns false and does nothing.
		boolean result = 9001 == jobParameters.getJobId()
				? startJob(jobParameters, false) : false;
		return result;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Stops any running MessageJob; false means the system does not reschedule this run.
		if (task != null) task.stop();
		return false;
	}
}
