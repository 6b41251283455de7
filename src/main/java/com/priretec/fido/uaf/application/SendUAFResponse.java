/*
 * Collects a UAF response string and up to four optional contexts through setters, in any order.
 * toJSON then builds one JSON object from them. Each context that is set is turned into text by
 * its own toJSON and parsed back into a tree, so it nests as an object. A context that is not set
 * leaves its key out.
 */
package com.priretec.fido.uaf.application;

import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.wellavik.onepass.sdk.context.ReportP7SignContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Sends a UAF response message to the FIDO server: {"uafResponse": "..."}, with what the
 * appended jobs add (platform tokens "SPass", a certificate "bioCert", the custom challenge
 * "customChallenge", a signing report "p7Sign").
 * The static b_10 / decode / decodeString are hidden-string decoders: pass-throughs.
 */
public class SendUAFResponse {

    private String uafResponse;
    private AdditionalSPassResponseContext sPassContext;
    private AdditionalBioCertResponseContext bioCertContext;
    private CustomChallengeContext customChallenge;
    private ReportP7SignContext p7SignContext;

    public void setSPassContext(AdditionalSPassResponseContext sPassContext) {
        this.sPassContext = sPassContext;
    }

    public void setBioCertContext(AdditionalBioCertResponseContext bioCertContext) {
        this.bioCertContext = bioCertContext;
    }

    public void setCustomChallenge(CustomChallengeContext customChallenge) {
        this.customChallenge = customChallenge;
    }

    public void setP7SignContext(ReportP7SignContext p7SignContext) {
        this.p7SignContext = p7SignContext;
    }

    public void setUafResponse(String uafResponse) {
        this.uafResponse = uafResponse;
    }

    public String toJSON() {
        JsonObject obj = new JsonObject();
        // Always written, even when never set; Gson stores a null String as JSON null.
        obj.addProperty("uafResponse", uafResponse);
        // Parsing the context's text back into a tree nests it as an object; addProperty would
        // have embedded it as a quoted string instead. A context whose toJSON output is not valid
        // JSON makes parseString throw.
        if (sPassContext != null) obj.add("SPass", JsonParser.parseString(sPassContext.toJSON()));
        if (bioCertContext != null) obj.add("bioCert", JsonParser.parseString(bioCertContext.toJSON()));
        if (customChallenge != null) obj.add("customChallenge", JsonParser.parseString(customChallenge.toJSON()));
        if (p7SignContext != null) obj.add("p7Sign", JsonParser.parseString(p7SignContext.toJSON()));
        return obj.toString();
    }

    public static String b_10(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
