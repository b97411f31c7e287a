package com.net.message;

/**
 * Sends, reads and both queries may throw ProtocolException; setListener, isConnected and
 * disconnect throw none.
 */
public abstract interface Channel {
	 void setListener(MessageListener listener);

	 boolean isConnected();

	 void disconnect();

	 void sendCommand(String command, boolean flag, short code)
			throws ProtocolException;

	 int readBytes(String name, byte[] buffer, int length,
			boolean flag) throws ProtocolException;

	 int getNames(String[] names) throws ProtocolException;

	 int getStatuses(String[] names, int[] statuses)
			throws ProtocolException;
}
