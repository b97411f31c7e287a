package com.draberia.baseproject.mqtt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.MainActivity;
import com.net.message.Channel;
import com.net.message.ChannelFactory;
import com.net.message.MessageListener;
import com.net.message.ProtocolException;
import com.nci.cpt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class MqttConnection implements MessageListener {
  final DLPushService service;
	/**
	 * The underlying channel; DLPushService.sendKeepAlive publishes through it directly.
	 */
	Channel client = null;

	/**
	 * topic receives the device ID from connect and is used only in the log line below.
	 */
	public MqttConnection(DLPushService mqttService, String brokerHostName, String topic) throws ProtocolException {
		
		service = mqttService;
		DLPushService.serverPort = Integer.parseInt(DLPushService.getPushPort(DLPushService.appContext));
		String url = "tcp://" + brokerHostName + "@" + DLPushService.serverPort;

		Log.d("DemoPushService","URL= "+url);
		client = ChannelFactory.open( url , DLPushService.socketFactory );

		final String deviceID = service.preferences.getString("deviceID", null);
		String clientId = DLPushService.packageName;
		SimpleDateFormat f = new SimpleDateFormat("HHmmss");
		String now = f.format(new Date());
		if (deviceID != null) {
			clientId = deviceID +now;
			// Client IDs are cut to their last 22 characters, keeping the HHmmss suffix: a
			// 20-character device ID plus 6 digits makes 26 characters, so the first 4 are
			// dropped. Without a device ID, the package name is used unchanged.
			if(clientId.length()> 22){
				clientId = clientId.substring(clientId.length()-22, clientId.length());
			}
			service.log(">>>>>>>>>>>>>>>>> clientID ="+clientId, null);
		}

		client.connect(clientId, DLPushService.cleanSession, DLPushService.keepAliveInterval);
		// The listener is set right after connect, so this object receives messageArrived and
		// connectionLost for this session.
		client.setListener(this);
		service.log("pushServic111111111111111111111", null);

		SharedPreferences preferences = DLPushService.appContext.getSharedPreferences(
				"DemoPushService", Context.MODE_PRIVATE);

		service.log("pushServic222222222222222222222222", null);
		// The raw stored string is only logged; the subscription uses the split list from
		// getTopics.
		String oldTopic = preferences.getString("topicName", null);
		service.log("initTopic = " + oldTopic, null);
		String[] topics = DLPushService.getTopics(DLPushService.appContext);
		subscribeTopics(topics);

		service.log("Connection established to " + brokerHostName + " on topic " + topic, null);
		// Resetting lastConnectTime makes connect's retry back-off measure from this success.
		service.lastConnectTime = System.currentTimeMillis();
		Intent i = new Intent();
		i.setClass(service, DLPushService.class);
		i.setAction(DLPushService.ACTION_KEEP_ALIVE);
		PendingIntent pi = PendingIntent
				.getService(service, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// The first keep-alive fires 28 minutes from now, then every 1,680,000 ms. Each firing
		// sends ACTION_KEEP_ALIVE to onStart, and setting it again with the same PendingIntent
		// replaces the earlier schedule.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 28, 1000 * 60 * 28, pi);
	}
  private void subscribeTopics(final String[] topics) throws ProtocolException {
	  // null topics means none are stored, so nothing is subscribed.
	  if (topics == null) {
	    return;
	  }

      // client为空时不继续向下执行
     	if(client == null || !client.isConnected()){
     	  service.log("Connection errorNo connection", null);

      	return;
      }

	  // every topic with QoS 0
	  int[] qos = new int[topics.length];
		
	  // A new int array is all zeros, so every topic is subscribed at QoS 0; three topics give
	  // {0,0,0}.
	  client.subscribe(topics, qos);
  }

  public void disconnect() {
  	    try {
             if(client != null && client.isConnected()){
             // The topics unsubscribed are the ones stored now, which can differ from those
             // subscribed if setTopics ran in between.
             final String[] topic = DLPushService.getTopics(DLPushService.appContext);
             if (topic != null) {
             service.log(">>>>>>>>>>>>> oldTopic = "+topic, null);
          	client.unsubscribe(topic);
             }
  			}
			// The keep-alive alarm is cancelled before the channel closes. Any exception is logged
			// and swallowed, so callers always go on to clear their state.
			service.cancelKeepAliveAlarm();
			client.disconnect();
  		}catch(Exception e){
				String errMsg = e.getMessage();
				if(errMsg == null){
					errMsg = " NULL";
				}
  			service.log("MqttException"+ errMsg, e);
  		}
  }
  
  @Override
  public void messageArrived(byte[] message) {
    // The payload is decoded with the platform default charset.
    String s = new String(message);

	String alertStr = null;
    service.log("msg:"+s, null);


    try {
    	JSONObject alert = new JSONObject(s);
    	// A missing "url" throws after alertStr is set, so the alert text is kept: {"alert":"hi"}
    	// shows "hi", while a non-JSON payload such as hello is shown in full.
    	alertStr = alert.getString("alert");
    	alert.getString("url");
    	
	} catch (JSONException e) {
		// fall back to the raw message when no alert could be read
		if (alertStr == null) {
			alertStr = s;
		}
		e.printStackTrace();
	}


    // These fields feed the builder below. The flags are saved because build returns a new
    // Notification, and they are OR-ed back onto it.
    Notification n = new Notification();
    n.flags |= Notification.FLAG_SHOW_LIGHTS;
    n.flags |= Notification.FLAG_AUTO_CANCEL;
    n.defaults = Notification.DEFAULT_ALL;
    n.icon = R.drawable.icon;
    n.when = System.currentTimeMillis();
    // Simply open the parent activity
    Intent intent = new Intent(service, MainActivity.class);
    intent.putExtra("msgPush", alertStr);

    // Two increments per message: the PendingIntent request code gets the even value and the
    // notification ID the odd one (0 and 1 for the first message, 2 and 3 for the next). Each
    // message therefore has its own notification and its own msgPush extra.
    PendingIntent pi =  PendingIntent.getActivity(service, service.notificationCounter++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    /* Set Notification Title */
    DLPushService.appName = DLPushService.appContext.getResources().getString(R.string.app_name);
    /* Set Notification content text*/
    int flags = n.flags;
    n = new Notification.Builder(service).setSmallIcon(n.icon).setWhen(n.when).setDefaults(n.defaults)
        .setContentTitle(DLPushService.appName).setContentText(alertStr).setContentIntent(pi).build();
    n.flags |= flags;
    service.notificationManager.notify(service.notificationCounter++, n);
    service.log("Got message: " + s, null);
  }

  /* if connection is dropped, service should reconnect if connectivity exists. */
  @Override
  public void connectionLost() {
	service.log("Loss of connectionconnection downed",null);
	// Clearing service.connection lets reconnect build a new session; without a network,
	// ConnectivityReceiver reconnects later.
	service.cancelKeepAliveAlarm();
    service.connection = null;
    if (service.isNetworkConnected()){
      service.reconnect();
    }
  }
}
