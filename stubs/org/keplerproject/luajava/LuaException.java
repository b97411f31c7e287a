/*
 * Stand-in for LuaJava's LuaException: an error a Java function raises in Lua.
 */
package org.keplerproject.luajava;

public class LuaException extends Exception {
	public LuaException(String message) {
		super(message);
	}
}
