package com.priretec.fido.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asset of the authenticator: its JSON description and its content encoded as text.
 */
public class AssetData {

    private final JSONObject description;
    private String encodedContent;

    private AssetData(JSONObject description) {
        this.description = description;
    }

    public static AssetData parse(String text) throws JSONException {
        return new AssetData(new JSONObject(text));
    }

    public void setEncodedContent(String encodedContent) {
        this.encodedContent = encodedContent;
    }
}
