package com.dalvebex.reader.model;

/**
 * State of the upload chain: the host's certificate (public key) and the times of the tokens.
 */
public class CommProcessorDto {
    private String hostCert;
    private long tsAltToken;
    private long tsCert;

    public String getHostCert() { return hostCert; }
    public void setHostCert(String hostCert) { this.hostCert = hostCert; }
    public long getTsAltToken() { return tsAltToken; }
    public void setTsAltToken(long tsAltToken) { this.tsAltToken = tsAltToken; }
    public long getTsCert() { return tsCert; }
    public void setTsCert(long tsCert) { this.tsCert = tsCert; }
}
