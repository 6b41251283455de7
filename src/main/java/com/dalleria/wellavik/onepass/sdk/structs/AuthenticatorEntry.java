package com.dalleria.wellavik.onepass.sdk.structs;

/**
 * An authenticator of the job list: its AAID, type, description, key id and value, and the
 * certificate policy (OID name and info) its bio-certificate is issued under.
 */
public class AuthenticatorEntry {
    public String aaid;
    public String type;
    public String description;
    public String keyId;
    public String value;
    public String oidName;
    public String oidInfo;
}
