/*
 * Carries one job of the server's job list. The plain fields come in through setters, while the
 * appended jobs and multi-signature data are parsed from JSON with a shared Gson instance, and
 * readers go through the getters. The certificate info and issue info have getters only, so
 * nothing in this class fills them.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;
import com.google.gson.Gson;

import org.json.JSONArray;

/**
 * One job of the server's job list (Reg, Auth, Dereg, p7Sign, ...): its main job, its transaction
 * texts, its appended jobs and what its certificate jobs need.
 */
public class InfoJob {

    /**
     * Gson instances hold no per-call state, so one shared instance serves every parse in this
     * class.
     */
    private static final Gson GSON = new Gson();

    private String job;
    private String mainJob;
    private String fidoClientType;
    private String issueType;
    private String transaction;
    private String[] transactionList;
    private String transType;
    private byte[] signReqDt;
    private MultiSignDataContext[] multiSignData;
    private AppendJob[] appendJobList;
    private AdditionalCertInfoContext[] certInfo;
    private AdditionalIssueInfoContext issueInfo;

    public String getJob() { return job; }
    public void setJob(String job) { this.job = job; }
    public String getMainJob() { return mainJob; }
    public void setMainJob(String mainJob) { this.mainJob = mainJob; }
    public void setFidoClientType(String fidoClientType) { this.fidoClientType = fidoClientType; }
    public String getIssueType() { return issueType; }
    public void setIssueType(String issueType) { this.issueType = issueType; }
    public String getTransaction() { return transaction; }
    public void setTransaction(String transaction) { this.transaction = transaction; }
    public String[] getTransactionList() { return transactionList; }
    public void setTransactionList(String[] transactionList) { this.transactionList = transactionList; }
    public String getTransType() { return transType; }
    public void setTransType(String transType) { this.transType = transType; }
    public byte[] getSignReqDt() { return signReqDt; }
    public void setSignReqDt(byte[] signReqDt) { this.signReqDt = signReqDt; }
    public MultiSignDataContext[] getMultiSignData() { return multiSignData; }
    public AppendJob[] getAppendJobList() { return appendJobList; }
    public AdditionalCertInfoContext[] getCertInfo() { return certInfo; }
    public AdditionalIssueInfoContext getIssueInfo() { return issueInfo; }

    /** The appended jobs, from the job list's JSON array (already in their order). */
    public void setAppendJobList(JSONArray list) {
        // Serialises the org.json array back to text and lets Gson map each element to an
        // AppendJob by field name. A null list throws, and malformed elements throw Gson's parse
        // exception, leaving the previous list in place.
        this.appendJobList = GSON.fromJson(list.toString(), AppendJob[].class);
    }

    /** The data of a multi-signature job, from its JSON array. */
    public void setMultiSignDataFromJSON(String json) {
        // Gson returns null for a null string, which clears the field. Text that does not parse as
        // an array of MultiSignDataContext throws and keeps the old value.
        this.multiSignData = GSON.fromJson(json, MultiSignDataContext[].class);
    }
}
