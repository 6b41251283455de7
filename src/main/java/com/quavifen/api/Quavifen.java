/*
 * Runs one queue session at a time. BEGIN replaces any current session and starts a worker whose
 * loop polls the check command and turns each answer's code into an event. The worker keeps the
 * returned key for later calls, updates the shared wait data, and shows or hides the dialog
 * through a main-thread handler. A session ends on a final code, on failed calls, on dialog
 * cancel, or through END, which also sends the end command on its own thread when a key was given.
 */
package com.quavifen.api;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.quavifen.api.http.Client;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Waiting queue before a service. BEGIN asks the queue server for an entry of the service and
 * action and keeps asking, TTL seconds apart, while it has to wait; the listener hears every
 * answer on the queue's own thread. The wait dialog shows while waiting and cancelling it stops
 * the wait. END gives the entry back.
 *
 * Wire format: GET {protocol}://{host}:{port}/quavifen/check?service=..&action=..&key=.. and
 * /quavifen/end?key=..; the answer is one form-encoded line
 * code=..&key=..&ttl=..&tps=..&wait=..&next=.. where code is 200 enter, 201 wait, 202 bypass,
 * 203 queue not used, 204 express entry, 400 blocked, 401 address blocked.
 */
public class Quavifen
{
    public interface Listener
    {
    	void quavifenMessage(Quavifen currentQuavifen, EvnetCode code);
    }

    public enum EvnetCode
    {
    	Success, NotUsed, Bypass, ErrorBypass, ExpressNumber,
    	Continue, ContinueInterval,
    	Block, IpBlock,
    	Stop;

    	public boolean isContinue() { return this == Continue || this == ContinueInterval; }
    	/**
    	 * Relies on declaration order: the five constants up to ExpressNumber count as success, so
    	 * a constant added before them changes this result.
    	 */
    	public boolean isSuccess() { return ordinal() <= ExpressNumber.ordinal(); }
    	public boolean isBlocking() { return this == Block || this == IpBlock; }
    	public boolean isStop() { return this == Stop; }
    }

    /**
     * The only session END can reach; BEGIN and END both change it under the class lock.
     */
    private static Quavifen current_ = null;

    private final String service_;
    private final String action_;
    private final Dialog dialog_;
    private final Listener listener_;
    private final Property property_ = Property.getDefaultInstance();
    private final ContinueData continueData_ = new ContinueData();
    private Response response_ = new Response(new HashMap<String, String>());
    private String key_ = "";
    /**
     * Volatile because the dialog's cancel and END clear it from other threads while the worker
     * reads it.
     */
    private volatile boolean running_ = true;
    private final Handler ui_ = new Handler(Looper.getMainLooper());

    private Quavifen(String service, String action, Dialog dialog, Listener listener)
    {
    	service_ = service;
    	action_ = action;
    	dialog_ = dialog;
    	listener_ = listener;
    }

    public static synchronized void BEGIN(String service, String action, Dialog dialog, Listener listener)
    {
    	// Ends the previous session first, so its dialog is hidden and its key returned before the
    	// new one starts.
    	END();
    	final Quavifen q = new Quavifen(service, action, dialog, listener);
    	current_ = q;
    	if (dialog != null) {
    		dialog.setOnCancelListener(d -> q.stop());
    	}
    	new Thread(q::run, "quavifen").start();
    }

    public static synchronized void END()
    {
    	final Quavifen q = current_;
    	current_ = null;
    	if (q == null) {
    		return;
    	}
    	// The worker is not interrupted; it leaves at its next check of this flag, after a call
    	// returns or its sleep ends.
    	q.running_ = false;
    	q.hideDialog();
    	if (!q.key_.isEmpty()) {
    		new Thread(() -> {
    			try {
    				q.call("end");
    			} catch (Exception e) {
    				// the server lets a forgotten entry go by itself
    			}
    		}, "quavifen-end").start();
    	}
    }

    public Response getResponse() { return response_; }
    public ContinueData getContinueData() { return continueData_; }
    public Property getProperty() { return property_; }

    private void run()
    {
    	boolean first = true;
    	while (running_) {
    		Map<String, String> reply = null;
    		// Makes up to retry+1 attempts, so the default retry of 1 tries a poll twice before
    		// falling back to ErrorBypass.
    		for (int i = 0; i <= property_.getRetry() && reply == null && running_; i++) {
    			try {
    				reply = call("check");
    			} catch (Exception e) {
    				reply = null;
    			}
    		}
    		if (!running_) {
    			return;
    		}
    		if (reply == null) {
    			finish(EvnetCode.ErrorBypass);
    			return;
    		}
    		response_ = new Response(reply);
    		if (reply.containsKey("key")) {
    			key_ = reply.get("key");
    		}
    		EvnetCode code = toEvent(response_.getCode());
    		if (!code.isContinue()) {
    			finish(code);
    			return;
    		}
    		continueData_.update(reply, response_.getTPS());
    		// Only the first wait answer reports Continue and calls notice(); later ones report
    		// ContinueInterval.
    		if (first) {
    			continueData_.notice();
    		} else {
    			code = EvnetCode.ContinueInterval;
    		}
    		first = false;
    		// All three limits must hold; with the defaults of 1, 1 and 0, that means at least one
    		// second of wait and one person ahead.
    		if (continueData_.getCurrentWaitTimeSecond() >= property_.getUiWaitTimeLimit()
    				&& continueData_.getCurrentWaitCount() >= property_.getUiWaitCountLimit()
    				&& continueData_.getCurrentNextCount() >= property_.getUiNextCountLimit()) {
    			showDialog();
    		}
    		listener_.quavifenMessage(this, code);
    		try {
    			// A missing or zero TTL gives a one-second pause; a TTL of 5 gives 5000 ms.
    			Thread.sleep(Math.max(1, response_.getTTL()) * 1000L);
    		} catch (InterruptedException e) {
    			return;
    		}
    	}
    }

    private void stop()
    {
    	// Reports Stop only once, so a second cancel, or a cancel after finish, sends nothing.
    	if (running_) {
    		running_ = false;
    		listener_.quavifenMessage(this, EvnetCode.Stop);
    	}
    }

    private void finish(EvnetCode code)
    {
    	running_ = false;
    	hideDialog();
    	listener_.quavifenMessage(this, code);
    }

    private static EvnetCode toEvent(String code)
    {
    	switch (code) {
    		case "200": return EvnetCode.Success;
    		case "201": return EvnetCode.Continue;
    		case "202": return EvnetCode.Bypass;
    		case "203": return EvnetCode.NotUsed;
    		case "204": return EvnetCode.ExpressNumber;
    		case "400": return EvnetCode.Block;
    		case "401": return EvnetCode.IpBlock;
    		// Any other code, including the empty one from an answer without a code, bypasses as
    		// an error.
    		default: return EvnetCode.ErrorBypass;
    	}
    }

    private Map<String, String> call(String command) throws Exception
    {
    	Client client = new Client();
    	client.setURL(property_.getProtocol() + "://" + property_.getHost() + ":" + property_.getPort() + "/quavifen/" + command);
    	client.setPort(property_.getPort());
    	client.setTimeout(property_.getTimeout());
    	client.addParam("service", service_);
    	client.addParam("action", action_);
    	client.addParam("key", key_);
    	Map<String, String> reply = new HashMap<String, String>();
    	// Splits the one-line answer, so "code=201&ttl=5" gives code 201 and ttl 5; a piece
    	// without '=' or with an empty name is dropped.
    	for (String pair : client.execute().split("&")) {
    		int eq = pair.indexOf('=');
    		if (eq > 0) {
    			reply.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    		}
    	}
    	return reply;
    }

    private void showDialog()
    {
    	if (dialog_ != null) {
    		// running_ is checked again on the main thread, so a show posted just before finish or
    		// END does not appear after it; posts run in order, so a later hide wins.
    		ui_.post(() -> { if (running_ && !dialog_.isShowing()) dialog_.show(); });
    	}
    }

    private void hideDialog()
    {
    	if (dialog_ != null) {
    		ui_.post(() -> { if (dialog_.isShowing()) dialog_.dismiss(); });
    	}
    }

    static int toInt(String value)
    {
    	try {
    		// A missing (null) or non-numeric value becomes 0.
    		return Integer.parseInt(value);
    	} catch (Exception e) {
    		return 0;
    	}
    }
}
