/*
 * Seeds latitude and longitude from the most accurate last-known fix among the enabled providers
 * and registers itself on each of them, so later fixes overwrite both fields.
 */
package com.miravex.aplus;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

// Holds the device's position: the last known one from the enabled providers, then each update
public class MyLocationListener implements LocationListener {

	public double latitude;
	public double longitude;

	public MyLocationListener(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location l = locationManager.getLastKnownLocation(provider);
			// A smaller getAccuracy radius wins: fixes of 10 m and 50 m keep the 10 m one. With no
			// fix at all, both fields keep their default of 0.0.
			if (l != null && (best == null || l.getAccuracy() < best.getAccuracy())) {
				best = l;
			}
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
		if (best != null) {
			onLocationChanged(best);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
