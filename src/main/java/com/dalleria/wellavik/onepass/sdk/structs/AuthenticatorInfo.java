package com.dalleria.wellavik.onepass.sdk.structs;

/** An authenticator the server lists: its AAID, status and description. */
public class AuthenticatorInfo {
    public String aaid;
    public String status;
    public String description;
}
