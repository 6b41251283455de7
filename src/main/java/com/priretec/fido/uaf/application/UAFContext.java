package com.priretec.fido.uaf.application;

import com.google.gson.JsonObject;

/**
 * The context of a GetUAFRequest: who asks (appID), for which device or service (origin) and
 * from which app (facetID).
 */
public class UAFContext {

    public static class ClientInfo {
        private String appID;
        private String origin;
        private String facetID;

        public void setAppID(String appID) { this.appID = appID; }
        public void setOrigin(String origin) { this.origin = origin; }
        public void setFacetID(String facetID) { this.facetID = facetID; }
    }

    private final ClientInfo clientInfo = new ClientInfo();

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public String toJSON() {
        JsonObject obj = new JsonObject();
        obj.addProperty("appID", clientInfo.appID);
        obj.addProperty("origin", clientInfo.origin);
        obj.addProperty("facetID", clientInfo.facetID);
        return obj.toString();
    }
}
