/*
 * Returns the device's last known location, trying the network provider first and GPS only if that
 * gave nothing. For each provider it queries, it registers a listener that only logs, reads
 * getLastKnownLocation, and removes the listener before returning, so it never waits for a new
 * fix. Null comes back when both providers are off, when no cached fix exists, or when any
 * exception is caught, including SecurityException without location permission.
 */
package kr.co.cu.onbank.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import kr.co.cu.commonmodule.utils.LogUtil;

public class LocationUtil {
	private static final String TAG = LocationUtil.class.getSimpleName();

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

	/**
	 * getLocation
	 */
    
    public static Location getLocation(Context context) {
    	Location location = null;
		double latitude = 0, longitude = 0;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// getting GPS status
			boolean isGPSEnabled = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// The listener exists so that requestLocationUpdates has a target and removeUpdates
			// can unregister it.
			LocationListener locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {

					LogUtil.d(TAG, "onLocationChanged : " + location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {

					LogUtil.d(TAG, "onStatusChanged : " + provider + " // " + status);
				}

				@Override
				public void onProviderEnabled(String provider) {

					LogUtil.d(TAG, "onProviderEnabled : " + provider);
				}

				@Override
				public void onProviderDisabled(String provider) {

					LogUtil.d(TAG, "onProviderDisabled : " + provider);
				}
			};


			if (!isGPSEnabled && !isNetworkEnabled) {
				LogUtil.i(TAG, "gps disable");

				// no network provider is enabled
			} else {

				// First get location from Network Provider
				if (isNetworkEnabled) {
					// requestLocationUpdates needs a thread with a Looper, such as the main
					// thread; elsewhere it throws, and the catch below makes the method return
					// null.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();

						LogUtil.d(TAG, "isNetworkEnabled : " + latitude + " // " + longitude);
					}
				}


				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
					// GPS is consulted only when the network provider was off or had no cached
					// fix.
					if (location == null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();

							LogUtil.d(TAG, "isGPSEnabled : " + latitude + " // " + longitude);
						}
					}
				}
			}

			// Runs on every path that gets past the provider checks, so each listener registered
			// above is removed.
			locationManager.removeUpdates(locationListener);
		}
		catch (Exception e) {
			LogUtil.d(TAG, "" + e.toString());
    	}
    	
    	// latitude and longitude stay 0 when no fix was read, so this logs "0.0 // 0.0".
    	LogUtil.d(TAG, latitude + " // " + longitude);
		
		return location;
    }
}
