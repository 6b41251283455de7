/*
 * Routes agent broadcasts to PushActionDispatcher: each known action string calls one dispatcher
 * method after a debug toast, and unknown actions are only logged. The dispatcher and
 * IdentityStore singletons are fetched from the application context on the first onReceive of this
 * receiver instance and reused after that. A null intent is logged and ignored.
 */
package com.zalrira.pushagent.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.DebugToast;
import util.Logger;

import app.agent.IdentityStore;
import app.agent.PushActionDispatcher;

public class NTPAgentReceiver extends BroadcastReceiver {
	private static final String TAG = NTPAgentReceiver.class.getSimpleName();

	private PushActionDispatcher action;
	private IdentityStore factory;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (action == null) {
			action = PushActionDispatcher.getInstance(context.getApplicationContext());
			factory = IdentityStore.getInstance(context.getApplicationContext());
		}
		if (intent == null) {
			Logger.info(TAG, "onReceive(context, null)");
			return;
		}

		String cmd = intent.getAction();
		Logger.trace(TAG, "onReceive(context, " + cmd + ")");

		// Actions are compared as exact strings, in order, and the first match wins.
		if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_REGISTRATION")) {
			DebugToast.show(context, "ACTION_AGENT_REGISTRATION");
			action.onRegistration();

		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_START")) {
			DebugToast.show(context, "ACTION_AGENT_START");
			// The start, wakeup, alarm, read and receive handlers get the intent so they can read
			// its extras; registration, pause, resume and init-data take no arguments.
			action.onStart(intent);

		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_PAUSE")) {
			DebugToast.show(context, "ACTION_AGENT_PAUSE");
			action.onPause();

		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_RESUME")) {
			DebugToast.show(context, "ACTION_AGENT_RESUME");
			action.onResume();

		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP")) {
			DebugToast.show(context, "ACTION_AGENT_WAKEUP");
			action.onWakeup(intent);

		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_ALARM")) {
			DebugToast.show(context, "ACTION_AGENT_ALARM");
			action.onAlarm(intent);

		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_READ_MSG")) {
			DebugToast.show(context, "ACTION_AGENT_READ_MSG");
			action.onReadMsg(intent);
		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_RECEIVE_MSG")) {
			DebugToast.show(context, "ACTION_AGENT_RECEIVE_MSG");
			action.onReceiveMsg(intent);
		} else if (cmd.equals("com.zalrira.pushagent.cu.ACTION_AGENT_INI_DATA")) {
			DebugToast.show(context, "ACTION_AGENT_INI_DATA");
			action.onAgentIniData();
		} else {
			Logger.warn(TAG, "skipped with unknown action - " + cmd + ")");
		}
	}
}
