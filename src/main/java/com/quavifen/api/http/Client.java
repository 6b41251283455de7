/*
 * Sends one HTTP GET or POST request through HttpURLConnection and returns the response body as
 * text. An instance collects the URL, method, headers, form parameters and timeout. execute()
 * hands them to the static execute, which builds and runs the request, and stores the result in
 * response_ for getResponse(). For GET, GetParamMerge encodes the parameters into the query
 * string; for POST, they are written as a form-encoded UTF-8 body. clear() resets an instance so
 * it can be reused for another request.
 */
package com.quavifen.api.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Client
{
    private URL url_ = null;
    private Method method_ = Method.GET;
    private List<NameValuePair> heads_ = null;
    private List<NameValuePair> params_ = null;
    /**
     * Timeout in seconds; a negative value leaves the connection's own timeouts untouched.
     */
    private int timeout_ = -1;
    private int port_ = 80;
    private String response_ = "";
    private static int timer = 0;
    private static boolean connKill = false;
    private static boolean connectiontimeoutFlag = false;
	//========================================================================
    // Constructors...
    //========================================================================
    public Client()
    {
    	heads_ = new ArrayList<NameValuePair>();
    	params_ = new ArrayList<NameValuePair>();
    }
	//========================================================================
    // Public methods
    //========================================================================
    public void clear()
    {
    	if(url_ != null){
    		url_.clear();
    	}

    	method_ = Method.GET;

    	if(heads_ != null){
    		heads_.clear();
    	}

    	if(params_ != null){
    		params_.clear();
    	}

    	timeout_ = -1;
    	response_ = "";
    }

    public void setTimeout(int sec)
    {
    	timeout_ = sec;
    }

    public int getTimeout()
    {
    	return timeout_;
    }

    public void setPort(int port)
    {
    	port_ = port;
    }

    public int getPort()
    {
    	return port_;
    }

    public void setURL(URL url)
    {
    	url_ = url;
    }

    public void setURL(String url) throws MalformedURLException
    {
    	url_ = new URL(url);
    }

    public URL getURL()
    {
    	return url_;
    }

    public void addHead(String key, String value)
    {
    	// Empty keys are ignored and a null key throws. Removing first keeps at most one entry per
    	// header name, so a second addHead with the same key replaces the value.
    	if(key.length()<1){
    		return;
    	}

    	removeHead(key);
    	heads_.add(new BasicNameValuePair(key, value));
    }

    public void removeHead(String key)
    {
    	if(key.length()<1){
    		return;
    	}

    	// Stops at the first match, which is enough because addHead keeps names unique.
    	for(int i=0; i<heads_.size(); i++) {
    		if(key.equals(heads_.get(i).getName())) {
    			heads_.remove(i);
    			break;
    		}
    	}
    }

    public void addParam(String key, String value)
    {
    	if(key.length()<1){
    		return;
    	}

    	removeParam(key);
    	params_.add(new BasicNameValuePair(key, value));
    }

    public void removeParam(String key)
    {
    	if(key.length()<1){
    		return;
    	}

    	for(int i=0; i<params_.size(); i++) {
    		if(key.equals(params_.get(i).getName())) {
    			params_.remove(i);
    			break;
    		}
    	}
    }

    public String execute() throws Exception
    {
    	// url_ must be set before this call, or toString() throws NullPointerException.
    	response_ = execute(url_.toString(), method_, heads_, params_, timeout_, port_);
    	return response_;
    }

    public String getResponse() throws IOException /* if there's no response */
    {
    	// Before any execute, or after clear(), response_ is "" and is returned as is; only an
    	// empty body from execute leaves it null.
    	if(response_ == null){
    		throw new IOException("There's no response");
    	}

    	return response_;
    }

    /*
     * A method execute the GET request directly
     */
    public static String execute(String strurl) throws Exception
    {
    	// A plain GET with no headers, no parameters and no timeout.
    	return execute(strurl, Method.GET, null, null, -1, 0);
    }

    public static String GetParamMerge(String url, List<NameValuePair> params) {
    	if( params != null && params.size() > 0 ) {
    		String qs = URLEncodedUtils.format(params, "utf-8" );
    		if( qs.length() > 1 ) {
    	    	if(url.indexOf('?') >= 0){
    	    		if(!url.endsWith("?") && !url.endsWith("&")){
    	    			url = url + "&";
    	    		}
    	    	}else{
    	    		url = url + "?";
    	    	}

    	    	url = url + qs;
    		}
    	}
    	return url;
    }

    /*
     * A method execute the HTTP request directly
     */
    public static String execute(String strurl, Method method, List<NameValuePair> heads, List<NameValuePair> params, int timeout, int port) throws Exception
    {

    	connectiontimeoutFlag = false;
    	connKill = false;

    	long start = System.currentTimeMillis()/1000;
    	System.out.println("start time :: "+start);

    	java.net.URL url = null;
    	HttpURLConnection conn = null;
    	String type = "";

    	if(method == Method.POST){
    		type = "POST";
		}
    	else if(method == Method.GET){
    		strurl = GetParamMerge(strurl, params);
    		type = "GET";
    	}

    	url = new java.net.URL(strurl);
    	conn = (HttpURLConnection) url.openConnection();
    	// Seconds are multiplied by 1000 for both the connect and read timeouts; in
    	// HttpURLConnection a 0 means wait without limit.
    	if(timeout >= 0){
    		conn.setReadTimeout(timeout*1000);
    		conn.setConnectTimeout(timeout*1000);
    	}
    	conn.setRequestMethod(type);
    	conn.setDoOutput(true);
    	conn.setDoInput(true);
    	conn.setRequestProperty("Accept-Charset", "UTF-8");
    	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    	// Caller headers are set after the defaults, so a Content-Type or Accept-Charset entry in
    	// heads replaces the default value.
    	if(heads != null){
    		for(NameValuePair h : heads){
    			conn.setRequestProperty(h.getName(), h.getValue());
    		}
    	}

    	InputStream is = null;

    	BufferedReader reader = null;
    	StringBuilder sb = new StringBuilder();
    	String line;
    	try {
    		// The body must be written before getInputStream(), which sends the request and waits
    		// for the reply.
    		if(method == Method.POST && params != null && params.size() > 0){
    			OutputStream os = conn.getOutputStream();
    			try {
    				os.write(URLEncodedUtils.format(params, "utf-8").getBytes("UTF-8"));
    			} finally {
    				os.close();
    			}
    		}
    		is = conn.getInputStream();
    		reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    		// readLine drops line terminators, so a multi-line body comes back joined into a
    		// single line.
    		while ((line = reader.readLine()) != null)
    		{
    			sb.append(line);
    		}
    	} finally {
    		// Closing the reader also closes the stream under it; the raw stream is closed
    		// directly only when the reader was never built.
    		if(reader != null){
    			reader.close();
    		} else if(is != null){
    			is.close();
    		}
    		conn.disconnect();
    	}
    	String res = sb.toString();

    	// An empty body is reported as null, not "", so callers must null-check the result.
    	if(res.isEmpty()) {
    		res = null;
    	}
    	return res;
    }
}
