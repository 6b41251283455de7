/*
 * Binds every client to the one LocalBinder made with the service; that binder adds no methods of
 * its own.
 */
package com.ixvivia.appiron.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service of the AppIron library.
 */
public class AppIronService extends Service {

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder implements IAppIronService {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
