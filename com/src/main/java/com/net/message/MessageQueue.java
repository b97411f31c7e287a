package com.net.message;

/**
 * The queue that decides when messages go out; timeouts are in seconds.
 */
public interface MessageQueue {
	boolean isSendable(int msgId);

	boolean isReady();

	void send(MessageInfo message);

	int getTimeout();

	int getAltTimeout();
}
