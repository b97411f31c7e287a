/*
 * Stand-in for LuaJava's LuaStateFactory: a new LuaState over luaj with the standard libraries and
 * luajava.
 */
package org.keplerproject.luajava;

public final class LuaStateFactory {
	public static LuaState newLuaState() {
		return new LuaState();
	}
}
