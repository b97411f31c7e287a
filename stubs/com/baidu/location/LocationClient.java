/*
 * Stand-in for the client of Baidu's location SDK. It reads the device's position from Android's
 * LocationManager: a(listener) registers the listener, b() starts the updates on the main thread,
 * c() stops them.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public final class LocationClient implements LocationListener {
	private final LocationManager manager;
	private c listener;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void a(c listener) {
		this.listener = listener;
	}

	public void b() {
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null)
			onLocationChanged(last);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
	}

	public void c() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null)
			listener.a(new a(location.getLatitude(), location.getLongitude(), location.getProvider()));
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
