package com.net.message;

/**
 * A channel operation that the broker refused or that could not reach it.
 */
public class ProtocolException extends Exception {
	public ProtocolException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
