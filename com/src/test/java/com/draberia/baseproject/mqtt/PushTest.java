/*
 * Robolectric tests of the MQTT push service. A real broker process runs on a free loopback port,
 * Lua configures the address and topics, and a separate client publishes or subscribes on it as
 * the other side. Results are read from the shadow notification and alarm managers and from the
 * service's preferences. Alarms and connectivity broadcasts are fired by hand to drive keep-alives
 * and reconnects. Each test gets a fresh port and broker in setUp; tearDown stops any running
 * service, then the client, then the broker.
 */
package com.draberia.baseproject.mqtt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LuaApp;
import com.MainActivity;
import com.net.message.Channel;
import com.net.message.ProtocolException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Push through a real mosquitto on a loopback port; a Paho client is the peer. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Action of the reconnect alarm's intent, looked up through alarm().
	 */
	static final String RECONNECT = "com.nci.cpt.RECONNECT";
	Process broker;
	int port;
	MqttClient peer;
	/**
	 * Payloads the subscribed client receives. The client's callback thread adds to it while the
	 * test thread polls it, hence a concurrent list.
	 */
	final List<String> got = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Binding port 0 picks a free loopback port, which is released at once so the broker can
		// bind it.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		port = s.getLocalPort();
		s.close();
		broker();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the service only when one is still running, and idles so the stop completes.
		if (svc() != null) {
			DLPushService.stop(svc());
			LuaApp.idle();
		}
		if (peer != null)
			peer.disconnectForcibly(100, 100);
		broker.destroy();
		broker.waitFor();
	}

	void broker() throws Exception {
		broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", "" + port)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.to(new java.io.File("/dev/null"))).start();
		// Connects every 20 ms until the broker accepts. After 252 failed tries, about five
		// seconds, the last error is thrown.
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				if (i > 250)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	/**
	 * The running push service, or null when none is.
	 */
	static DLPushService svc() {
		return (DLPushService) LuaApp.service(DLPushService.class);
	}

	/** Lua points the app at address and sets the topics; returns the started service. */
	static DLPushService start(String address, String topics) throws Exception {
		// The address is host:port and topics are joined by &&; the helper then waits until the
		// service exists.
		LuaApp.start("AppSystem = luajava.bindClass('com.AppSystem')\n"
				+ "AppSystem:appSetMsgPushIP('" + address + "')\n"
				+ "AppSystem:appSetTopics('" + topics + "')\n");
		LuaApp.waitUntil(() -> svc() != null);
		return svc();
	}

	DLPushService connected(String topics) throws Exception {
		start("127.0.0.1:" + port, topics);
		// Also waits until the service holds a connection.
		LuaApp.waitUntil(() -> svc().connection != null);
		return svc();
	}

	void peer(String topic) throws Exception {
		// Connects with client id peer and in-memory persistence; with a topic, each payload is
		// added to got as text.
		peer = new MqttClient("tcp://127.0.0.1:" + port, "peer", new MemoryPersistence());
		peer.connect();
		if (topic != null)
			peer.subscribe(topic, (t, m) -> got.add(new String(m.getPayload())));
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns the first scheduled alarm whose pending intent carries that action, or null.
	 */
	static ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	static List<Notification> notes() {
		return shadowOf(svc().notificationManager).getAllNotifications();
	}

	static String text(Notification n) {
		// String concatenation yields the text "null" when the notification has no text.
		return "" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : notes())
			texts.add(text(n));
		return texts;
	}

	static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		// Builds Wi-Fi network info that is connected or not and sets it as the active network. It
		// then broadcasts the change with that info and idles so the broadcast is handled before
		// the test checks the connection.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		LuaApp.idle();
	}

	@Test
	public void publishedMessagesBecomeNotificationsThatOpenTheApp() throws Exception {
		// Two topics joined by &&; the stored device id equals the one LuaApp supplies.
		DLPushService s = connected("a&&b");
		assertEquals(LuaApp.DEVICE_ID, s.preferences.getString("deviceID", null));
		peer(null);
		// A JSON message whose alert becomes the text, then a plain one shown as it is, both at
		// QoS 1.
		peer.publish("b", "{\"alert\":\"hi\",\"url\":\"http://127.0.0.1/\"}".getBytes(), 1, false);
		peer.publish("a", "plain".getBytes(), 1, false);
		LuaApp.waitUntil(() -> notes().size() == 2);
		// Order is not assumed; each notification must open MainActivity with its own text as the
		// msgPush extra.
		for (Notification n : notes()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(text(n), open.getStringExtra("msgPush"));
		}
		assertTrue(texts().containsAll(Arrays.asList("hi", "plain")));
	}

	@Test
	public void keepAliveAlarmPublishesTheDeviceId() throws Exception {
		connected("a");
		peer("com.nci.cpt/keepalive");
		ScheduledAlarm keep = alarm(DLPushService.ACTION_KEEP_ALIVE);
		// The keep-alive repeats every 1000*60*28 = 1680000 ms, 28 minutes.
		assertEquals(1000 * 60 * 28, keep.interval);
		alarms().fireAlarm(keep);
		// Firing the alarm publishes the device id on the keepalive topic the client listens to.
		LuaApp.waitUntil(() -> got.contains(LuaApp.DEVICE_ID));
	}

	// a keep-alive that the broker refuses drops the connection and connects again
	@Test
	public void refusedKeepAliveReconnects() throws Exception {
		DLPushService s = connected("a");
		Channel real = s.connection.client;
		// Fails publish with ProtocolException and forwards every other call to the real channel.
		Channel refusing = (Channel) Proxy.newProxyInstance(Channel.class.getClassLoader(), new Class<?>[] { Channel.class },
				(proxy, m, args) -> {
					if (m.getName().equals("publish"))
						throw new ProtocolException(new IOException("refused"));
					return m.invoke(real, args);
				});
		s.connection.client = refusing;
		alarms().fireAlarm(alarm(DLPushService.ACTION_KEEP_ALIVE));
		LuaApp.idle();
		// The refused publish disconnects the real channel, and a new connected client replaces
		// it.
		assertFalse(real.isConnected());
		assertTrue(s.connection.client.isConnected());
	}

	@Test
	public void lostBrokerIsReconnected() throws Exception {
		DLPushService s = connected("a");
		broker.destroy();
		broker.waitFor();
		// Losing the broker clears the connection and schedules a reconnect alarm. The broker is
		// restarted on the same port before that alarm fires.
		LuaApp.waitUntil(() -> alarm(RECONNECT) != null);
		assertNull(s.connection);
		broker();
		alarms().fireAlarm(alarm(RECONNECT));
		LuaApp.waitUntil(() -> s.connection != null);
		assertTrue(s.connection.client.isConnected());
	}

	@Test
	public void stopDisconnectsAndClearsStartedFlag() throws Exception {
		DLPushService s = connected("a");
		MqttConnection c = s.connection;
		assertTrue(s.preferences.getBoolean("isStarted", false));
		DLPushService.stop(s);
		LuaApp.idle();
		assertNull(svc());
		assertFalse(s.preferences.getBoolean("isStarted", true));
		assertNull(s.connection);
		assertFalse(c.client.isConnected());
		assertNull(alarm(DLPushService.ACTION_KEEP_ALIVE));
	}

	// with no topics stored, stop still disconnects
	@Test
	public void stopWithoutStoredTopicsDisconnects() throws Exception {
		DLPushService s = connected("a");
		MqttConnection c = s.connection;
		// With topicName gone, no topics are stored when stop runs.
		s.preferences.edit().remove("topicName").commit();
		DLPushService.stop(s);
		LuaApp.idle();
		assertFalse(c.client.isConnected());
		assertNull(alarm(DLPushService.ACTION_KEEP_ALIVE));
	}

	// a LogWriter writes timestamped lines to its writer
	@Test
	public void logWriterWritesTimestampedLines() throws Exception {
		StringWriter out = new StringWriter();
		new LogWriter(out).writeLine("hi");
		// Format: [HH:MM:SS], a space, the text and a newline.
		assertTrue(out.toString().matches("\\[\\d\\d:\\d\\d:\\d\\d\\] hi\n"));
	}

	@Test
	public void settingsRoundTrip() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Defaults before any setting: port "1883" and no topics.
		assertEquals("1883", DLPushService.getPushPort(app));
		assertNull(DLPushService.getTopics(app));
		LuaApp.start("AppSystem = luajava.bindClass('com.AppSystem')\n"
				+ "AppSystem:appSetMsgPushIP('127.0.0.1:" + port + "')\n");
		// After null is passed to both setters, the IP and port taken from the Lua address remain
		// stored.
		DLPushService.setPushIp(app, null);
		DLPushService.setPushPort(app, null);
		assertEquals("127.0.0.1", app.getSharedPreferences("DemoPushService", 0).getString("msgPushIp", null));
		assertEquals("" + port, DLPushService.getPushPort(app));
		DLPushService.setTopics(app, new String[] { "x", "y" });
		// Topics are stored joined by && and split back on read.
		assertEquals("x&&y", app.getSharedPreferences("DemoPushService", 0).getString("topicName", null));
		assertArrayEquals(new String[] { "x", "y" }, DLPushService.getTopics(app));
	}

	// new topics restart the service; any number of topics subscribes
	@Test
	public void newTopicsRestartTheServiceAndAllAreSubscribed() throws Exception {
		DLPushService first = connected("a");
		MqttConnection old = first.connection;
		LuaApp.lua("AppSystem:appSetTopics('a&&b&&c&&d')");
		// Changing topics brings up a new service instance; the wait ends once it differs from the
		// first and is connected.
		LuaApp.waitUntil(() -> svc() != first && svc().connection != null);
		assertFalse(old.client.isConnected());
		peer(null);
		// The fourth topic delivering shows all four were subscribed.
		peer.publish("d", "four".getBytes(), 1, false);
		LuaApp.waitUntil(() -> texts().contains("four"));
	}

	// the alert without a url, the raw text without an alert
	@Test
	public void notificationTextFallsBackToTheRawMessage() throws Exception {
		DLPushService s = connected("a");
		// messageArrived is called directly, without the broker.
		s.connection.messageArrived("{\"alert\":\"only\"}".getBytes());
		s.connection.messageArrived("{\"url\":\"u\"}".getBytes());
		assertEquals(Arrays.asList("only", "{\"url\":\"u\"}"), texts());
	}

	// connectivity broadcasts drop and restore; offline reconnect alarms wait
	@Test
	public void connectivityDropsAndRestoresTheConnection() throws Exception {
		DLPushService s = connected("a");
		MqttConnection c = s.connection;
		network(false);
		assertNull(s.connection);
		assertFalse(c.client.isConnected());
		// A reconnect start while the network is down does not connect.
		s.onStart(new Intent(RECONNECT), 0);
		assertNull(s.connection);
		// The up broadcast alone restores the connection.
		network(true);
		assertTrue(s.connection.client.isConnected());
	}

	// back-off 4x from 10 s, capped at 30 min; the service stays started
	@Test
	public void failedConnectBacksOff() throws Exception {
		// A port that was free and then closed, so every connect is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int p = closed.getLocalPort();
		closed.close();
		DLPushService s = start("127.0.0.1:" + p, "a");
		assertNull(s.connection);
		assertTrue(s.preferences.getBoolean("isStarted", false));
		// Each fired alarm multiplies the interval by 4 from 10 s: 40000, 160000, 640000, then
		// 2560000 capped at 1800000. The trigger time is checked against now within 5 s.
		for (long expect : new long[] { 40000, 160000, 640000, 1800000 }) {
			ScheduledAlarm a = alarm(RECONNECT);
			assertEquals(expect, s.preferences.getLong("retryInterval", 0));
			assertEquals(System.currentTimeMillis() + expect, a.triggerAtTime, 5000);
			alarms().fireAlarm(a);
			LuaApp.idle();
		}
	}

	// no device id, no connection; a set isStarted flag resumes in a new process
	@Test
	public void startedFlagRules() throws Exception {
		Application app = LuaApp.prepare(null);
		DLPushService.setPushIp(app, "127.0.0.1");
		DLPushService.setPushPort(app, "" + port);
		DLPushService.setTopics(app, new String[] { "a" });
		DLPushService.start(app);
		LuaApp.idle();
		assertNull(svc().connection);
		assertFalse(svc().preferences.getBoolean("isStarted", false));
		// Writing the device id and isStarted by hand stands in for an earlier run. A service that
		// is only created then connects and schedules its keep-alive without a start call.
		svc().preferences.edit().putString("deviceID", LuaApp.DEVICE_ID).putBoolean("isStarted", true).commit();
		ServiceController<DLPushService> again = Robolectric.buildService(DLPushService.class).create();
		assertTrue(again.get().connection.client.isConnected());
		assertNotNull(alarm(DLPushService.ACTION_KEEP_ALIVE));
		again.destroy();
	}
}
