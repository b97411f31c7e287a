package com.net.message;

/**
 * MQTT packet names, indexed by packet type.
 */
public final class MessageNames {
	public static final String[] names = { "RESERVED", "CONNECT", "CONNACK", "PUBLISH", "PUBACK",
			"PUBREC", "PUBREL", "PUBCOMP", "SUBSCRIBE", "SUBACK", "UNSUBSCRIBE", "UNSUBACK", "PINGREQ",
			"PINGRESP", "DISCONNECT" };
}
