/*
 * Wraps a queued message with an expiry time. trySend first asks the queue whether the message id
 * may still be sent. If so, it sends and logs the message only when the queue is ready, then moves
 * the expiry forward by the queue's timeout. The expiry moves even when the queue was not ready.
 */
package com.net.message;

public final class TimedMessage implements Expirable {
	protected long expiresAt;
	private MessageInfo message;
	private MessageQueue queue;

	public TimedMessage(MessageQueue queue,
			MessageInfo message, long delay) {
		this.message = message;
		this.queue = queue;

		// Expiry is wall-clock milliseconds, so a delay of 5000 expires five seconds after
		// construction.
		this.expiresAt = (System.currentTimeMillis() + delay);
	}

	private synchronized boolean canSend() {
		return this.queue.isSendable(this.message.getMsgId());
	}

	public final int getMsgId() {
		return this.message.getMsgId();
	}

	protected final void setMessage(MessageInfo message) {
		this.message = message;
	}

	public final int getPriority() {
		return this.message.getPriority();
	}

	public final int getType() {
		return this.message.getType();
	}

	@Override
	public final long getExpiresAt() {
		return this.expiresAt;
	}

	@Override
	public final boolean trySend() {
		// When the id is no longer sendable, nothing is sent and expiresAt stays unchanged.
		boolean canSend = canSend();
		if (canSend) {
			if (this.queue.isReady()) {
				this.queue.send(this.message);
				

				MessageLogger.log(this, (short) -30031,
						MessageNames.names[this.message.getType()],
						new Integer(this.message.getMsgId()));
			}
			// messages of type 12 expire after the queue's alternate timeout
			if (this.message.getType() == 12)
				this.expiresAt = (System.currentTimeMillis() + this.queue.getAltTimeout()
						* 1000);
			else {
				// Timeouts are in seconds: a timeout of 10 sets the expiry 10000 ms ahead.
				this.expiresAt = (System.currentTimeMillis() + this.queue.getTimeout()
						* 1000);
			}
		}

		// A return of true means only that the id was sendable, not that the message was sent.
		return canSend;
	}

	public final String toString() {
		StringBuffer locBf = new StringBuffer("[");

		locBf.append(MessageNames.names[this.message.getType()]);
		locBf.append(" MsgId:");
		locBf.append(this.message.getMsgId());
		locBf.append(" Expires:");
		locBf.append(this.expiresAt);
		locBf.append("]");

		return locBf.toString();
	}
}
