package com.net.message;

/**
 * Connecting, publishing, subscribing and unsubscribing may throw ProtocolException; setListener,
 * isConnected and disconnect throw none.
 */
public interface Channel {
	 void setListener(MessageListener listener);

	 boolean isConnected();

	 void disconnect();

	 void connect(String clientId, boolean cleanSession, short keepAlive)
			throws ProtocolException;

	 int publish(String topic, byte[] payload, int qos,
			boolean retained) throws ProtocolException;

	 int unsubscribe(String[] topics) throws ProtocolException;

	 int subscribe(String[] topics, int[] qos)
			throws ProtocolException;
}
