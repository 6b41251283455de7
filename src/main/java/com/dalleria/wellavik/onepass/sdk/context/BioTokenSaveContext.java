package com.dalleria.wellavik.onepass.sdk.context;

/**
 * A bio-token save command.
 * Same fields as TokenSaveContext.
 */
public class BioTokenSaveContext extends TokenSaveContext {
}
