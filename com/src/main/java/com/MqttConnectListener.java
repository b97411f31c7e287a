/*
 * On a successful connect callback it restarts the DLPushService push service. If the saved
 * isStarted flag is set, it first stops the running service. It then stores the device id under
 * deviceID in the DemoPushService preferences and stops and starts the service. The failure and
 * error callbacks do nothing.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.draberia.baseproject.iNet.callback.ResultCallback;
import com.draberia.baseproject.mqtt.DLPushService;
import com.draberia.baseproject.util.DeviceUtil;

final class MqttConnectListener extends ResultCallback {
	@Override
    public final void onFailure() {
	}

	@Override
    public final void onSuccess(String response) {
		Log.d("mqtt", "connect success");
        if(MainActivity.activity.getSharedPreferences("DemoPushService", Context.MODE_PRIVATE).
                           getBoolean("isStarted", false)) {
        	DLPushService.stop(MainActivity.activity.getApplicationContext());
        }
        
        SharedPreferences.Editor settings = MainActivity.activity.getSharedPreferences("DemoPushService", Context.MODE_PRIVATE).edit();
        settings.putString("deviceID", DeviceUtil.getDeviceId(MainActivity.activity));
        // commit writes synchronously, so the device id is saved before start is called.
        settings.commit();
        DLPushService.stop(MainActivity.activity);
        DLPushService.start(MainActivity.activity);
	}

	@Override
    public final void onError(String response) {
	}
}
