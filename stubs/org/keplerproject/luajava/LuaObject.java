/*
 * Stand-in for LuaJava's LuaObject: a Lua value held for Java.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
	private final LuaValue value;

	LuaObject(LuaValue value) {
		this.value = value;
	}

	/** The number, or 0 when the value is none, as lua_tonumber. */
	public double getNumber() {
		return value.isnumber() ? value.todouble() : 0;
	}
}
