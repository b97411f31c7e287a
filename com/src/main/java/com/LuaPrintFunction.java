/*
 * Lua-callable print that turns each argument into a string with Lua's tostring and logs them as
 * one line at info level under the tag Lua.
 */
package com;

import android.util.Log;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

final class LuaPrintFunction extends JavaFunction {
	final MainActivity activity;

    LuaPrintFunction(MainActivity activity, LuaState luaState) {
        super(luaState);
        this.activity = activity;
    }

    /*
     * @see org.keplerproject.luajava.JavaFunction#execute()
     */
    @Override
    public final int execute() {
	int n = MainActivity.luaState.getTop(); /* number of arguments */
	StringBuffer b = new StringBuffer();
	MainActivity.luaState.getGlobal("tostring");
	// Starts at index 2 because LuaJava puts the called function object itself at index 1.
	for (int i = 2; i <= n; i++)
	{
	    String s;
	    // tostring stays on top of the stack; a copy is pushed each time because call consumes the
	    // function and its argument.
	    MainActivity.luaState.pushValue(-1);  /* function to be called */
	    MainActivity.luaState.pushValue(i);   /* value to print */
	    MainActivity.luaState.call(1, 1);
	    s = MainActivity.luaState.toString(-1);  /* get result */
	    // Arguments are joined with two spaces, so print(1, 2) logs "1  2".
	    if (i > 2) 
	    	b.append("  ");
	    b.append(s);
	    MainActivity.luaState.pop(1);  /* pop result */
	}
	b.append('\n');

    Log.i("Lua", b.toString());

    // Returns 0, so no values are handed back to Lua.
    return 0;
    }

}
