package com.quavifen.api;

import java.util.Map;

/**
 * The queue server's last answer: its code, how many seconds to wait before asking again (TTL)
 * and how many entries it lets in per second (TPS).
 */
public class Response
{
    private final String code_;
    private final int ttl_;
    private final int tps_;

    Response(Map<String, String> reply)
    {
    	code_ = reply.containsKey("code") ? reply.get("code") : "";
    	ttl_ = Quavifen.toInt(reply.get("ttl"));
    	tps_ = Quavifen.toInt(reply.get("tps"));
    }

    public String getCode() { return code_; }
    public int getTTL() { return ttl_; }
    public int getTPS() { return tps_; }
}
