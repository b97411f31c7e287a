package com.net.message;

/**
 * Opens channels to an MQTT broker. The url has the form tcp://host@port.
 */
public final class ChannelFactory {
	public static Channel open(String url, SocketFactory socketFactory) throws ProtocolException {
		return new MqttChannel(url.replace('@', ':'));
	}
}
