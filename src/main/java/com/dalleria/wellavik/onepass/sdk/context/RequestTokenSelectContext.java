package com.dalleria.wellavik.onepass.sdk.context;

/**
 * A token-select request of the token path.
 * Same fields as RequestTokenSaveContext.
 */
public class RequestTokenSelectContext extends RequestTokenSaveContext {
}
