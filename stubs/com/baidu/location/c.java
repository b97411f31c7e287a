/*
 * Stand-in for the listener of Baidu's location SDK: a(location) gets each new position.
 */
package com.baidu.location;

public interface c {
	void a(a location);
}
