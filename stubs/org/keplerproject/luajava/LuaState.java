/*
 * Stand-in for LuaJava's LuaState (org.keplerproject.luajava), which no registry serves. It keeps a
 * Lua-C-API-style value stack over luaj (org.luaj:luaj-jse), with only the calls this app makes.
 */
package org.keplerproject.luajava;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

public class LuaState {
	public static final int LUA_GLOBALSINDEX = -10002;
	static final int LUA_ERRRUN = 2;

	final Globals globals;
	/** The frame of the running Java function; a call from Lua into Java opens a new one. */
	ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		globals = JsePlatform.standardGlobals();
		// luajava finds classes through this class loader, the app's, as LuaJava does on Android
		globals.load(new AppLuajavaLib());
	}

	private LuaValue value(int index) {
		if (index == LUA_GLOBALSINDEX)
			return globals;
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	void push(LuaValue v) {
		stack.add(v == null ? LuaValue.NIL : v);
	}

	private LuaValue popTop() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size();
	}

	public void pop(int n) {
		for (int i = 0; i < n; i++)
			popTop();
	}

	public void pushValue(int index) {
		push(value(index));
	}

	public void pushNumber(double n) {
		push(LuaValue.valueOf(n));
	}

	public void pushObjectValue(Object obj) {
		if (obj instanceof JavaFunction)
			push(((JavaFunction) obj).function);
		else
			push(obj instanceof LuaValue ? (LuaValue) obj : CoerceJavaToLua.coerce(obj));
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, popTop());
	}

	public boolean isFunction(int index) {
		return value(index).isfunction();
	}

	/** The string or number at index as text, else null, as lua_tostring. */
	public String toString(int index) {
		LuaValue v = value(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public LuaObject getLuaObject(String globalName) {
		return new LuaObject(globals.get(globalName));
	}

	/** Calls the function below the nArgs arguments on top; a Lua error is thrown as LuaError. */
	public void call(int nArgs, int nResults) {
		LuaValue[] args = new LuaValue[nArgs];
		for (int i = nArgs - 1; i >= 0; i--)
			args[i] = popTop();
		LuaValue f = popTop();
		pushResults(f.invoke(LuaValue.varargsOf(args)), nResults);
	}

	/** As call, but an error leaves its message on the stack and returns non-zero. */
	public int pcall(int nArgs, int nResults, int errFunc) {
		int base = stack.size() - nArgs - 1;
		try {
			call(nArgs, nResults);
			return 0;
		} catch (LuaError e) {
			while (stack.size() > base)
				popTop();
			push(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRRUN;
		}
	}

	private void pushResults(Varargs results, int nResults) {
		for (int i = 1; i <= nResults; i++)
			push(results.arg(i));
	}

	private int run(LuaValue chunk) {
		push(chunk);
		return pcall(0, 0, 0);
	}

	public int LdoFile(String fileName) {
		try {
			return run(globals.loadfile(fileName).checkfunction());
		} catch (LuaError e) {
			push(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRRUN;
		}
	}

	public int LdoString(String chunk) {
		try {
			return run(globals.load(chunk));
		} catch (LuaError e) {
			push(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRRUN;
		}
	}

	/** Public: luaj makes its functions by reflection. */
	public static final class AppLuajavaLib extends LuajavaLib {
		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			return Class.forName(name, true, LuaState.class.getClassLoader());
		}
	}
}
