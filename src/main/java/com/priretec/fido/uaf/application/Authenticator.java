package com.priretec.fido.uaf.application;

/** One authenticator of the discovery answer, known by its AAID. */
public class Authenticator {

    private String aaid;

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }
}
