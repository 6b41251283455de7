/*
 * Holds the ordered job list of one flow and hands the jobs out one at a time, along with session,
 * label, path and transaction values kept as plain fields. parseJobs turns a JSON array into
 * InfoJob objects, ordered by each entry's order field, and returns how many it read. It then
 * resets the cursor so that nextJob starts from the first sorted job. Once every job has been
 * handed out, nextJob keeps returning a new job named "complete". getCurrentJob reports the job
 * most recently returned by nextJob.
 */
package com.dalleria.wellavik.onepass.sdk.data;

import android.content.Context;

import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.OpResponseParser;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;

import org.json.JSONArray;
import org.json.JSONException;

public class JobListManager {

	private static final String TAG = "OPJobListManager";

	/**
	 * Job name given to the InfoJob that nextJob builds once nextIndex has passed the last parsed
	 * job.
	 */
	public final static String JOB_COMPLETE = "complete";

	/**
	 * JSON field names read from each job object in parseJobs; the order field decides both job
	 * order and append-list order.
	 */
	private final String KEY_APPEND_JOB_LISTS = "appendJobLists";
	private final String KEY_JOB = "job";
	private final String KEY_ORDER = "order";
	private final String KEY_FIDO_CLIENT_TYPE = "fidoClientType";
	private final String KEY_TRANSACTION = "transaction";
	private final String KEY_TRANSACTION_LIST = "transactionList";
	private final String KEY_TRANS_TYPE = "transType";
	private final String KEY_SIGN_REQ_DT = "signReqDt";
	private final String KEY_MULTI_SIGN_DATA = "multiSignData";
	private final String KEY_ISSUE_TYPE = "issueType";

	private String sessionId;
	
	private String apiPath;
	private String label;
	private String extraInfo;
	private String mainJob;
	private String transactionType;
	private String signReqDate;
	
	/**
	 * Starts at -1 after reset, so getCurrentJob returns null until nextJob has handed out a job.
	 */
	private int currentIndex;
	private int nextIndex;
	/**
	 * Set only by parseJobs and not cleared by reset, so it keeps the length of the last parsed
	 * array.
	 */
	private int jobCount;
	public InfoJob[] jobs;

	public JobListManager() {
		reset();
	}

	public void setMainJob(String main) {
		mainJob = main;
	}

	public String getMainJob() {
		return mainJob;
	}

	public String getLocalizedMainJob(Context context) {
		return OpResponseParser.getResourceText(mainJob, context);
	}

	public void reset() {
		jobs = null;
		nextIndex = 0;
		currentIndex = -1;
	}
	
	public InfoJob[] getJobs() {
		return jobs;
	}
	
	public int getJobCount() {
		return jobCount;
	}
	
	public void setApiPath(String path) {
		this.apiPath = path;
	}
	
	public String getApiPath() {
		return apiPath;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setTransactionType(String tt) {
		this.transactionType = tt;
	}
	
	public String getTransactionType() {
		return transactionType;
	}
	
	public void setSignReqDate(String srd){
		this.signReqDate = srd;
	}
	
	public String getSignReqDate() {
		return signReqDate;
	}

	public void setSessionId(String sid) {
		sessionId = sid;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the job at currentIndex, which nextJob sets just before it advances nextIndex.
	 */
	public InfoJob getCurrentJob() {
		if (jobs != null && jobs.length > 0 && currentIndex >= 0) {
			return jobs[currentIndex];
		} else {
			return null;
		}
	}

	public int getNextIndex() {
		return nextIndex;
	}
	
	/**
	 * With jobCount 2, successive calls return jobs[0], jobs[1] and then a fresh "complete" job on
	 * every later call, while currentIndex stays at 1; with jobCount 0 it returns null.
	 */
	public InfoJob nextJob() {
		OnePassLogger.d(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
		InfoJob job = new InfoJob();
		if(jobCount <= nextIndex) {
			if(jobCount == 0) {
				OnePassLogger.w(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
				OnePassLogger.d(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
				return null;
			} else { // 작업이 완료 되었다고 받은 이후 또 다시 다음 작업을 받는 경우는 작업완료로 보내야 한다.
				OnePassLogger.i(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
				job.setJob(JOB_COMPLETE);
			}
		} else {
			// currentIndex records the job being returned, and the post-increment moves nextIndex
			// on to the following job.
			currentIndex = nextIndex;
			job = jobs[nextIndex++];
		}

		if(job != null) {
			OnePassLogger.i(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode("") + job.getJob());
		}
		OnePassLogger.d(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
		return job;
	}

	/**
	 * On an empty array jobs becomes null and 0 is returned without resetting the cursor, so
	 * nextJob then returns null because jobCount is 0.
	 */
	public int parseJobs(JSONArray jsonJobs) {
		OnePassLogger.d(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
		String j = null;

		jobs = null;
		jobCount = jsonJobs.length();
		if (jobCount <= 0) {
			OnePassLogger.d(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
			return jobCount;
		}
		
		// Rewinds the cursor so that a newly parsed list is handed out from its first job.
		reset();

		try {
			JSONArray sortedArray = new JSONArray();
			sortedArray = RaonUtil.sortJsonArray(jsonJobs, KEY_ORDER);

			int sortedCount = sortedArray.length();
			jobs = new InfoJob[sortedCount];
			OnePassLogger.i(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode("") + sortedCount);
			for (int i = 0; i < sortedCount; i++) {
				InfoJob job = new InfoJob();

				// Copies the main job at parse time, so setMainJob must come before parseJobs for
				// the jobs to carry it.
				job.setMainJob(mainJob);
				// set job
				j = sortedArray.getJSONObject(i).getString(KEY_JOB);
				job.setJob(j);
				if(sortedArray.getJSONObject(i).has(KEY_FIDO_CLIENT_TYPE)) {
					job.setFidoClientType(sortedArray.getJSONObject(i).getString(KEY_FIDO_CLIENT_TYPE));
				}
				if(sortedArray.getJSONObject(i).has(KEY_ISSUE_TYPE)) {
					job.setIssueType(sortedArray.getJSONObject(i).getString(KEY_ISSUE_TYPE));
				}
				if(sortedArray.getJSONObject(i).has(KEY_APPEND_JOB_LISTS)) {
					JSONArray appendJobList = sortedArray.getJSONObject(i).getJSONArray(KEY_APPEND_JOB_LISTS);
					// Append lists are sorted by the same order field as the top-level jobs.
					JSONArray sortedAppendJobList = RaonUtil.sortJsonArray(appendJobList, KEY_ORDER);
					job.setAppendJobList(sortedAppendJobList);
				}

				if(sortedArray.getJSONObject(i).has(KEY_TRANSACTION)) {
					job.setTransaction(sortedArray.getJSONObject(i).getString(KEY_TRANSACTION));
				}

				if(sortedArray.getJSONObject(i).has(KEY_TRANSACTION_LIST)) {
					JSONArray array = sortedArray.getJSONObject(i).getJSONArray(KEY_TRANSACTION_LIST);
					String[] list = new String[array.length()];
					for(int j1 = 0; j1 < list.length; j1++) {
						// optString converts each entry to a string instead of throwing for
						// entries that are not strings.
						list[j1] = array.optString(j1);
					}
					job.setTransactionList(list);
				}

				if(sortedArray.getJSONObject(i).has(KEY_TRANS_TYPE)) {
					job.setTransType(sortedArray.getJSONObject(i).getString(KEY_TRANS_TYPE));
				}

				if(sortedArray.getJSONObject(i).has(KEY_SIGN_REQ_DT)) {
					// Stored as bytes in the platform default charset.
					job.setSignReqDt(sortedArray.getJSONObject(i).getString(KEY_SIGN_REQ_DT).getBytes());
				}

				if(sortedArray.getJSONObject(i).has(KEY_MULTI_SIGN_DATA)) {
					job.setMultiSignDataFromJSON(sortedArray.getJSONObject(i).getString(KEY_MULTI_SIGN_DATA));
				}

				jobs[i] = job;
			}

		} catch (JSONException e) {
			OnePassLogger.e(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode("") + e.getMessage());
			// Reports failure through a count of 0, which makes nextJob return null; jobs keeps
			// the array with only the entries filled before the error.
			jobCount = 0;
		}
		OnePassLogger.d(TAG, AttestationCertificateChain.decode(""), TrustedFacets.decode(""));
		return jobCount;
	}

}
