package com.net.message;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * A Channel over Paho's MQTT client. Messages and a lost connection go to the listener.
 */
final class MqttChannel implements Channel, MqttCallback {
	private final String serverUri;
	private MqttClient client;
	private MessageListener listener;

	MqttChannel(String serverUri) {
		this.serverUri = serverUri;
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	public void disconnect() {
		try {
			if (isConnected())
				client.disconnect();
			client.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects with the client id, clean-session flag and keep-alive interval in seconds.
	 */
	public void connect(String clientId, boolean cleanSession, short keepAlive) throws ProtocolException {
		try {
			client = new MqttClient(serverUri, clientId, new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanSession);
			options.setKeepAliveInterval(keepAlive);
			client.connect(options);
		} catch (MqttException e) {
			throw new ProtocolException(e);
		}
	}

	/**
	 * Publishes the bytes to the topic; returns how many were sent.
	 */
	public int publish(String topic, byte[] payload, int qos, boolean retained) throws ProtocolException {
		try {
			client.publish(topic, payload, qos, retained);
			return payload.length;
		} catch (MqttException e) {
			throw new ProtocolException(e);
		}
	}

	/**
	 * Unsubscribes the topics; returns how many.
	 */
	public int unsubscribe(String[] topics) throws ProtocolException {
		try {
			client.unsubscribe(topics);
			return topics.length;
		} catch (MqttException e) {
			throw new ProtocolException(e);
		}
	}

	/**
	 * Subscribes the topics, each with its QoS; returns how many.
	 */
	public int subscribe(String[] topics, int[] qos) throws ProtocolException {
		try {
			client.subscribe(topics, qos);
			return topics.length;
		} catch (MqttException e) {
			throw new ProtocolException(e);
		}
	}

	public void connectionLost(Throwable cause) {
		if (listener != null)
			listener.connectionLost();
	}

	public void messageArrived(String topic, MqttMessage message) {
		if (listener != null)
			listener.messageArrived(message.getPayload());
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
