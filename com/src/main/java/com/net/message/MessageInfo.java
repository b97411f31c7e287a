package com.net.message;

/**
 * A queued MQTT message: its id, priority and packet type.
 */
public interface MessageInfo {
	int getMsgId();

	int getPriority();

	int getType();
}
