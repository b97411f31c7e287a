/*
 * Connectivity broadcast receiver for DLPushService. When connectivity returns, it asks the
 * service to reconnect; when it is lost, it tears down any live connection and its pending
 * reconnect alarm.
 */
package com.draberia.baseproject.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Encapsulates broadcast receiver that checks network connectivity state.
 *
 */
final class ConnectivityReceiver extends BroadcastReceiver {
  final DLPushService service;

  ConnectivityReceiver(DLPushService mqttService) {
    this.service = mqttService;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    NetworkInfo networkInfo = intent
        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
    // A missing network-info extra counts as disconnected.
    boolean hasConnectivity = networkInfo != null && networkInfo.isConnected();

    service.log("Connectivity changed: connected=" + hasConnectivity, null);

    if (hasConnectivity) {
      // reconnect acts only when the service is started and has no connection, so repeated
      // broadcasts while connected change nothing.
      service.reconnect();
    } else if (service.connection != null) {
      // if there no connectivity, make sure MQTT connection is dropped.
      service.connection.disconnect();
      service.cancelReconnectAlarm();
      // Clearing the field lets the next reconnect pass its connection == null check.
      service.connection = null;
    }
  }
}
