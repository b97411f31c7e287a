package com.net.message;

/**
 * Receives what a Channel gets from the broker.
 */
public interface MessageListener {
	void messageArrived(byte[] message);

	void connectionLost();
}
