/*
 * Holds one job appended to a main job, as Gson reads it from the job list's JSON.
 * InfoJob.setAppendJobList fills an array of these by matching JSON keys to the field names, so
 * renaming a field changes which key it reads. There are only getters, and a key missing from the
 * JSON leaves its field null (0 for order).
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.wellavik.onepass.sdk.context.IdentityConfirmationContext;
import com.dalleria.wellavik.onepass.sdk.context.InfoSecureChannelContext;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;

/**
 * A job appended to a main job (certificate issue, token save, signing, ...): its name, its
 * transaction texts and what the appended command needs.
 */
public class AppendJob {
    private String job;
    private int order;
    private String transaction;
    private String[] transactionList;
    /**
     * The nested context arrays and objects are built by the same Gson pass, again by their own
     * field names.
     */
    private MultiSignDataContext[] multiSignData;
    private AdditionalCertInfoContext[] certInfo;
    private AdditionalIssueInfoContext issueInfo;
    private InfoSecureChannelContext secureChannel;
    private IdentityConfirmationContext icInfo;

    public String getJob() {
        return job;
    }

    public String getTransaction() {
        return transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    public AdditionalCertInfoContext[] getCertInfo() {
        return certInfo;
    }

    public AdditionalIssueInfoContext getIssueInfo() {
        return issueInfo;
    }

    public InfoSecureChannelContext getSecureChannel() {
        return secureChannel;
    }

    public IdentityConfirmationContext getIcInfo() {
        return icInfo;
    }
}
