package com;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Tells Lua of a shake, a strong accelerometer reading on any axis, while AppSystem's shake
 * function is on.
 */
final class ShakeListener implements SensorEventListener {
	static final float SHAKE_ACCELERATION = 19f;

	public void onSensorChanged(SensorEvent event) {
		if (!AppSystem.ifSensorFunction)
			return;
		float[] v = event.values;
		if (Math.abs(v[0]) > SHAKE_ACCELERATION || Math.abs(v[1]) > SHAKE_ACCELERATION
				|| Math.abs(v[2]) > SHAKE_ACCELERATION)
			MainActivity.callLuaFunction("android_enevt_shake", null);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
