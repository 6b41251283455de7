package com.dalleria.wellavik.onepass.sdk.context;

/**
 * A service request of the business path (deregistration): the service transaction and who asks.
 * Same fields as RequestRegContext.
 */
public class RequestDregContext extends RequestRegContext {
}
