package com.dalleria.wellavik.onepass.sdk.context;

/**
 * A bio-token select command.
 * Same fields as TokenSelectContext.
 */
public class BioTokenSelectContext extends TokenSelectContext {
}
