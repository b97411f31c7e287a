/*
 * Android service that keeps one broker connection alive for push messages. Callers use start,
 * stop and the static setters, and onStart dispatches the START, STOP, KEEP_ALIVE and RECONNECT
 * actions; the last two arrive from alarms. State lives in connection and started, and started is
 * mirrored in the "isStarted" preference so a recreated service reconnects in onCreate. Host,
 * port, topics and device ID come from the "DemoPushService" preferences file, which is the same
 * file as the preferences field because TAG has that value.
 */
package com.draberia.baseproject.mqtt;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.net.message.ProtocolException;
import com.net.message.SocketFactory;

import java.io.IOException;

public class DLPushService extends Service
{

    /**
     * Static copy of the service context, set in onCreate and read by connect and MqttConnection;
     * it stays null until the service has been created, so an MqttConnection can only be built
     * after that.
     */
    static Context appContext;
    // this is the log tag
    public static final String TAG = "DemoPushService";

    // the IP address, where your MQTT broker is running.
	private static String serverHost = "203.0.113.10";
    /**
     * Overwritten with the stored port each time an MqttConnection is built.
     */
    static int serverPort = 1883;
    static SocketFactory socketFactory = null;
    static boolean cleanSession = false;

    /**
     * 60 * 15 = 900, passed as the keep-alive argument of client.connect.
     */
    static short keepAliveInterval = 60 * 15;

    private static int[] qos = new int[]
    { 0 };

    /**
     * Quality of service and retain flag for the keep-alive publish in sendKeepAlive.
     */
    private static int qos0 = 0;
    private static boolean retained = false;

    /**
     * Prefix of the four action strings and the keep-alive topic, and the client ID used when no
     * device ID is stored.
     */
    public static String packageName = "com.nci.cpt";

    /**
     * onStart handles an intent only when its action equals one of these exactly, and alarms are
     * cancelled by rebuilding intents with the same action.
     */
    private static final String ACTION_START = packageName + ".START";
    private static final String ACTION_STOP = packageName + ".STOP";
    static final String ACTION_KEEP_ALIVE = packageName + ".KEEP_ALIVE";
    private static final String ACTION_RECONNECT = packageName + ".RECONNECT";
    /**
     * Notification title; messageArrived replaces it with the app_name string resource.
     */
    public static String appName = "示例推送";

    public static String msgFileExistKey = "msgFileIsExist";

    /**
     * Start MQTT Client
     * 
     * @param context
     */
    public static void start(Context context)
    {
        // startService delivers ACTION_START to onStart, which calls startConnection; a second
        // start while running only logs a warning.
        Intent intent = new Intent(context, DLPushService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void setPushIp(Context context,String msgPushIp){

        // A null address is ignored rather than clearing the stored one. connect reads the value,
        // so it takes effect on the next connection, not the current one.
        if(msgPushIp != null){

        	SharedPreferences preferences = context.getSharedPreferences(
			"DemoPushService", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("msgPushIp",msgPushIp);
	        editor.commit();
        }
    	
    }
    
    public static void setPushPort(Context context,String msgPushPort){

        // The port is stored as text and later passed to Integer.parseInt in MqttConnection, so it
        // must be a decimal number string.
        if(msgPushPort != null){

        	SharedPreferences preferences = context.getSharedPreferences(
			"DemoPushService", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("msgPushPort",msgPushPort);
	        editor.commit();
        }
    	
    }
    
    public static String getPushPort(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(
		"DemoPushService", Context.MODE_PRIVATE);
    	// Falls back to "1883" when no port has been stored.
    	return preferences.getString("msgPushPort","1883");
    }
    
    public static  void setTopics(Context context,String[] topics){

		SharedPreferences preferences = context.getSharedPreferences(
		"DemoPushService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String topicStr = "";
        // Joins the topics with "&&", e.g. {"a","b","c"} becomes "a&&b&&c", and a single topic is
        // stored as is. Topic names must not contain "&&" or getTopics would split them apart.
        for(int m = 0;m < topics.length;m++){
        	String topic = topics[m];
        	if(m < topics.length-1){
        		topicStr = topicStr+topic+"&&";
        	}else{
        		topicStr = topicStr+topic;
        	}
        }
	    
        editor.putString("topicName",topicStr);
        editor.commit();
    }

    public static String[] getTopics(Context context){

		SharedPreferences preferences = context.getSharedPreferences(
		"DemoPushService", Context.MODE_PRIVATE);
		String topic = preferences.getString("topicName",null);
        // null means no topics were ever stored, and MqttConnection then subscribes to nothing.
        if(topic == null){
        	return null;
        }

        // An empty stored string comes back as one empty topic, since splitting "" yields [""].
        return topic.split("&&");
    }

    // Writes a message to logcat and to the log writer
    void log(String message, Throwable e)
    {
        // Messages with a throwable go to logcat at error level with the stack trace; others go at
        // info level.
        if (e != null)
        {
            Log.e(TAG, message, e);
        }
        else
        {
            Log.i(TAG, message);
        }
        if (logWriter != null)
        {
            // Write failures are swallowed, so logging never throws into the connection code.
            try
            {
                logWriter.writeLine(message);
            }
            catch (IOException exception)
            {
                // ignore
            }
        }
    }

    private LogWriter logWriter;

    ConnectivityManager connectivityManager;
    NotificationManager notificationManager;
    /**
     * The current connection, or null when none is live; reconnect builds a new one only when this
     * is null.
     */
    MqttConnection connection;
    SharedPreferences preferences;
    /**
     * Time of the last successful connection, or of service creation; connect measures its retry
     * back-off from it.
     */
    long lastConnectTime;
    /**
     * Incremented twice per message in MqttConnection.messageArrived, once for the PendingIntent
     * request code and once for the notification ID.
     */
    int notificationCounter = 0;

    /**
     * In-memory copy of the "isStarted" preference; setStarted keeps both in step.
     */
    private boolean started;
    /**
     * Registered only by startConnection once started is true, and unregistered only by
     * stopConnection when started, so registration and unregistration stay paired.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
            this);

    @Override
    public IBinder onBind(Intent intent)
    {
        // No binding is offered; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = this;
        // Starting the clock here means a connect failure soon after creation already takes the
        // longer back-off.
        lastConnectTime = System.currentTimeMillis();
        preferences = this.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        log("MQTT_HOST = " + serverHost, null);
        // check if any data is saved! We can start connection from here.
        if (preferences.getBoolean("isStarted", false))
        {
            log("Handling crashed service...", null);
            // Do all the recovery stuff here.
            cancelKeepAliveAlarm();
            // Start notification service...
            startConnection();
        }
    }

    @Override
    public void onDestroy()
    {
        // stopConnection clears "isStarted", so after a normal destroy the next onCreate does not
        // reconnect on its own.
        log("Service destroyed (started=" + started + ")", null);

        // Do not force stop here.
        if (started)
        {
            stopConnection();
        }

        try
        {
            if (logWriter != null)
            {
                logWriter.close();
            }
        }
        catch (IOException e)
        {
            // ignore
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        log("Service started with intent=" + intent, null);
        // The system may restart the service with a null intent; that case only logs, since
        // onCreate's isStarted check has already reconnected.
        if (intent != null)
        {
            if (intent.getAction().equals(ACTION_STOP))
            {
                stopConnection();
                // stopSelf leads to onDestroy, where started is already false, so stopConnection
                // is not repeated.
                stopSelf();
            }
            else if (intent.getAction().equals(ACTION_START))
            {
                startConnection();
            }
            else if (intent.getAction().equals(ACTION_KEEP_ALIVE))
            {
                sendKeepAlive();
            }
            else if (intent.getAction().equals(ACTION_RECONNECT))
            {
                // Without a network this alarm does nothing; ConnectivityReceiver reconnects when
                // the network returns.
                if (isNetworkConnected())
                {
                    reconnect();
                }
            }
        }
        else
        {
            log("onStart() intent is null.", null);
        }
    }

    /**
     * Set Service Started status.
     * 
     * @param status
     */
    private void setStarted(boolean status)
    {
        // The preference is committed synchronously before the field changes, so a recreated
        // service sees the same state.
        preferences.edit().putBoolean("isStarted", status).commit();
        started = status;
    }

    /**
     * Stop MQTT Client
     * 
     * @param context
     */
    public static void stop(Context context)
    {
        Intent intent = new Intent(context, DLPushService.class);
        intent.setAction(ACTION_STOP);
        // stopService does not pass through onStart, so the ACTION_STOP branch is not used by
        // this; shutdown runs in onDestroy, which calls stopConnection when started.
        context.stopService(intent);
    }

    private synchronized void startConnection()
    {
        // Later retries go through reconnect rather than here, because connect sets started
        // whenever a device ID is stored, even if the attempt failed. The connectivity receiver is
        // registered only when started became true, so without a device ID nothing is registered.
        log("Starting service...", null);

        // Do nothing, if the service is already running.
        if (started)
        {
            Log.w(TAG, "Attempt to start connection that is already active");
            return;
        }

        // Establish an MQTT connection
        connect();
        // Register a receiver to provide change in Nertwork connectivity state
        if (started)
            this.registerReceiver(connectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The order matters: "isStarted" is cleared first, then the receiver registered by
     * startConnection is removed and the pending reconnect alarm cancelled, and disconnect also
     * cancels the keep-alive alarm.
     */
    private synchronized void stopConnection()
    {
        // Do nothing, if the service is not running.
        if (!started)
        {
            Log.w(TAG, "Attempt to stop connection not active.");
            return;
        }

        // Save stopped state in the preferences
        setStarted(false);

        // Remove the connectivity receiver
        unregisterReceiver(connectivityReceiver);
        // Stop the reconnection alarm
        cancelReconnectAlarm();

        // Destroy the MQTT connection if there is one
        if (connection != null)
        {
            // MqttConnection.disconnect catches its own exceptions, so the field is always cleared
            // afterwards.
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Connects to the broker with the appropriate datastore
     */
    private synchronized void connect()
    {
        log("Connecting...", null);
        // fetch the device ID from the preferences.
        final String deviceID = preferences.getString("deviceID", null);


        // Without a stored "deviceID" nothing connects and started stays false.
        if (deviceID == null)
        {
            log("Device ID not found.", null);
        }
        else
        {
            // started is set true after this try whether or not the connection succeeded, so
            // reconnect, which requires started, can retry later.
            try
            {

            	// This local preferences shadows the field inside the try block; both open the
            	// "DemoPushService" file.
            	SharedPreferences preferences = appContext.getSharedPreferences(
        		"DemoPushService", Context.MODE_PRIVATE);
            	
            	String msgPushIp = "203.0.113.10";
                // A stored push address overrides the built-in default and is copied into
                // serverHost.
                msgPushIp = preferences.getString("msgPushIp",msgPushIp);
                
                serverHost = msgPushIp;

                if(serverHost == null){
                    // Returning here skips setStarted(true) below.
                    return;
                }
                
                // The constructor opens the channel, connects, subscribes and schedules the
                // keep-alive alarm. If it throws, connection keeps its previous value and the
                // catch below schedules a retry.
                connection = new MqttConnection(this, serverHost, deviceID);
                
            }
            catch (ProtocolException e)
            {
				// Schedule a reconnect, if we failed to connect
				String errMsg = e.getMessage();
				if(errMsg == null){
					errMsg = "NULL";
				}
                log("MqttException: "+ errMsg, null);
                // Offline failures schedule nothing; the retry then comes from
                // ConnectivityReceiver.
                if (isNetworkConnected())
                {
                    // With the default retryInterval of 10000 ms, a failure less than 10 s after
                    // lastConnectTime waits min(4 * 10000, 1800000) = 40000 ms and stores 40000.
                    // Another failure within 40 s of lastConnectTime then waits 160000 ms, and so
                    // on up to the 30-minute cap. A failure more than retryInterval after
                    // lastConnectTime resets the wait to 10000 ms.
                    long lastConnect = lastConnectTime;
                    long retryInterval = preferences.getLong("retryInterval",
                            10000);
                    long now = System.currentTimeMillis();
                    long timeToNextReconnect = 10000;
                    // back off when the last attempt was recent
                    if (now - lastConnect < retryInterval)
                    {
                        timeToNextReconnect = Math.min(4 * retryInterval,
                                1000 * 60 * 30);
                    }
                    log("Rescheduling connection in " + timeToNextReconnect
                            + "ms.", null);
                    preferences.edit()
                            .putLong("retryInterval", timeToNextReconnect).commit();

                    // Schedule a reconnect using the alarm manager.
                    Intent i = new Intent();
                    i.setClass(this, DLPushService.class);
                    i.setAction(ACTION_RECONNECT);
                    // Request code 0 with the same class and action as cancelReconnectAlarm, so
                    // that method cancels this alarm, and setting it again replaces the pending
                    // one instead of adding another.
                    PendingIntent pi = PendingIntent
                            .getService(this, 0, i, 0);
                    AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, timeToNextReconnect
                            + now, pi);
                }
            }
            // connection is started.
            setStarted(true);
        }
    }

    /**
     * Send a request to the message broker to be sent a ping
     */
    private synchronized void sendKeepAlive()
    {
        try
        {
        	// Runs only with a live connection object. The keep-alive is a QoS 0, non-retained
        	// publish of the device ID bytes to "<packageName>/keepalive".
        	if (started && connection != null){
                log("Sending keep alive", null);
                String topic = packageName + "/keepalive";
                String deviceID = preferences.getString("deviceID", "");
                if (connection.client != null && connection.client.isConnected())
                {
                    connection.client.publish(topic, deviceID.getBytes(), qos0, retained);
                }
                else
                {
                    log("No connection to public to", null);
                }
        	}
        	
        }
        catch (ProtocolException e)
        {
        	// A failed publish tears the connection down and clears the field, so reconnect will
        	// build a new one.
        	String errMsg = e.getMessage();
			if(errMsg == null){
				errMsg = "NULL";
			}
            log("MqttException: " + errMsg, e);

            connection.disconnect();
            connection = null;
            cancelReconnectAlarm();
            // Reconnects as after a lost connection; a failed attempt schedules the next one.
            if (isNetworkConnected())
            {
                reconnect();
            }
        }
    }

    /**
     * Cancels the keep alive alarm
     */
    final void cancelKeepAliveAlarm()
    {
        // Rebuilds the same intent (class, action, request code 0) that MqttConnection schedules,
        // so the PendingIntent matches and the repeating alarm is cancelled.
        Intent i = new Intent();
        i.setClass(this, DLPushService.class);
        i.setAction(ACTION_KEEP_ALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * Forces a reconnect
     */
    final synchronized void reconnect()
    {
        // Does nothing while stopped or while a connection exists, so duplicate triggers from
        // alarms, broadcasts and connectionLost have no effect.
        if (started && connection == null)
        {
            log("Reconnecting...", null);
            connect();
        }
    }

    /**
     * Query's the NetworkInfo via ConnectivityManager to return the current
     * connected state
     * 
     * @return boolean true if we are connected false otherwise
     */
    final boolean isNetworkConnected()
    {
        // Reads the currently active network; no active network counts as disconnected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Cancels the reconnect alarm
     */
    public final void cancelReconnectAlarm()
    {
        // Matches the intent built in connect's retry path, so only that reconnect alarm is
        // cancelled.
        Intent i = new Intent();
        i.setClass(this, DLPushService.class);
        i.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }
}
