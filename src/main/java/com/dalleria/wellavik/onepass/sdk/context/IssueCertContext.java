/*
 * Wraps one IssueInfoContext as the only field of a certificate-issue command.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A certificate-issue command.
 */
public class IssueCertContext {

    private static final Gson GSON = new Gson();

    private IssueInfoContext issueInfoContext;

    public void setIssueInfoContext(IssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }

    /**
     * The issue data comes out nested under the key issueInfoContext, or the object is empty when
     * none was set.
     */
    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
