/*
 * Turns touches on a UIViewGroup into a click event and a per-event point callback for Lua. A
 * press records the start point and marks the group focused. A move beyond a screen-scaled
 * distance clears focus. A release while still focused sends android_enevt_click with the group's
 * hash code. Every event, whatever its action, is also passed to android_event_point, and that
 * function's return value decides whether the touch is consumed.
 */
package com;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

final class GroupTouchListener implements View.OnTouchListener {
    final UIViewGroup group;

	GroupTouchListener(UIViewGroup uiViewGroup) {
		group = uiViewGroup;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		Log.d("onTouch", "e = "+e.getAction() + "x = " +e.getX()+ "Y = "+e.getY());
		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			group.touchX = e.getX();
			group.touchY = e.getY();
			group.isFocus = true;
			break;
		case MotionEvent.ACTION_UP:
			if (group.isFocus)
				MainActivity.callLuaFunction
				("android_enevt_click", new Object[]{group.mHashCode});
			break;
		case MotionEvent.ACTION_MOVE:
			// The limit is 30 pixels on a 320x480 screen, scaled to the real size: a
			// 720-pixel-wide screen allows about 720*30/320 = 67 pixels horizontally.
			if (Math.abs(group.touchX - e.getX()) > MainActivity.screenWidth*30/320||
					Math.abs(group.touchY - e.getY())> MainActivity.screenHeight*30/480)
			{
				group.isFocus = false;
			}
			break;
		}
		
		MainActivity.luaState.getField(LuaState.LUA_GLOBALSINDEX, "android_event_point");
		MainActivity.luaState.pushNumber(group.mHashCode);
		MainActivity.luaState.pushNumber(e.getAction());
		MainActivity.luaState.pushNumber(e.getX());
		MainActivity.luaState.pushNumber(e.getY());
		MainActivity.luaState.call(4, 1);
		// The Lua return value is stored in the global result and read back from there, so it
		// stays visible to Lua after the call.
		MainActivity.luaState.setField(LuaState.LUA_GLOBALSINDEX, "result");
		
		LuaObject lo=MainActivity.luaState.getLuaObject("result");
		// A result of 0 lets the event pass on; any other number consumes it.
		if(lo.getNumber()==0.0)return false;
			return true;
	}
}
