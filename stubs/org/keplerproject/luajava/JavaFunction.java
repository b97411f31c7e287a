/*
 * Stand-in for LuaJava's JavaFunction: a Java function Lua can call. While it runs, its stack
 * frame holds the function itself at slot 1 and the arguments from slot 2; execute returns how
 * many values on top of the frame are its results.
 */
package org.keplerproject.luajava;

import java.util.ArrayList;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public abstract class JavaFunction {
	protected LuaState L;
	final LuaValue function = new Call();

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	public abstract int execute() throws LuaException;

	public void register(String name) {
		L.globals.set(name, function);
	}

	final class Call extends VarArgFunction {
		@Override
		public Varargs invoke(Varargs args) {
			ArrayList<LuaValue> caller = L.stack;
			L.stack = new ArrayList<LuaValue>();
			try {
				L.push(this);
				for (int i = 1; i <= args.narg(); i++)
					L.push(args.arg(i));
				int n = execute();
				int top = L.stack.size();
				return LuaValue.varargsOf(L.stack.subList(top - n, top).toArray(new LuaValue[n]));
			} catch (LuaException e) {
				throw new LuaError(e.getMessage());
			} finally {
				L.stack = caller;
			}
		}
	}
}
