package com.quavifen.api.http;

import java.net.MalformedURLException;

/**
 * The address a Client calls. clear() empties it; toString() gives it back as text.
 */
public class URL
{
    private String url_;

    public URL(String url) throws MalformedURLException
    {
    	new java.net.URL(url);
    	url_ = url;
    }

    public void clear()
    {
    	url_ = "";
    }

    @Override
    public String toString()
    {
    	return url_;
    }
}
