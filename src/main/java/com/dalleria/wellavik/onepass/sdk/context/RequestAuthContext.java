package com.dalleria.wellavik.onepass.sdk.context;

/**
 * A service request of the business path (authentication): the service transaction and who asks.
 * Same fields as RequestRegContext.
 */
public class RequestAuthContext extends RequestRegContext {
}
