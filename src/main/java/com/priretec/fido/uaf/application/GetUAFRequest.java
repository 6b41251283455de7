package com.priretec.fido.uaf.application;

import com.google.gson.JsonObject;

/**
 * Asks the FIDO server for a UAF request message: {"op": "Reg"|"Auth"|"Dereg", "context": "..."}.
 */
public class GetUAFRequest {

    private String op;
    private String context;

    public void setOp(String op) {
        this.op = op;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String toJSON() {
        JsonObject obj = new JsonObject();
        obj.addProperty("op", op);
        obj.addProperty("context", context);
        return obj.toString();
    }
}
