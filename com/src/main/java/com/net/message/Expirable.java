package com.net.message;

/**
 * Something with a deadline that may be retried.
 */
public interface Expirable {
	long getExpiresAt();

	boolean trySend();
}
