package com.dalleria.wellavik.onepass.sdk.context;

/**
 * A certificate-update command.
 * Same fields as IssueCertContext.
 */
public class UpdateCertContext extends IssueCertContext {
}
