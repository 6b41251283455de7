package com.dalvebex.reader.model;

/**
 * The log part of info.json: which reader build produced it and when.
 */
public class LogDataDto {
    public String version = com.dalvebex.reader.BuildConfig.VERSION_NAME;
    public long timestamp = System.currentTimeMillis();
}
