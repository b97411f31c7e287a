package com.net.message;

/**
 * Makes the sockets of a channel; null gives the plain TCP default.
 */
public interface SocketFactory {
}
