/*
 * Tests MainActivity startup and the Lua bridge: copying assets, building the root view, running
 * main.lua, calling Lua from Java, timers, reloading, and sensor, configuration and camera events.
 * It also supplies shared helpers that the other test classes import. EVENTS is a Lua prelude
 * whose record function appends a line to the events global, and has is a condition for
 * LuaApp.waitUntil that polls a global for a substring. logged searches Robolectric's captured log
 * for a message under a tag.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * record converts each argument with tostring, joins them with commas and ends with a
	 * semicolon; for example, record('f', 3, 2.5) appends "f,3,2.5;". Because ipairs stops at the
	 * first nil, any arguments after a nil are dropped.
	 */
	static final String EVENTS = "events = ''\n"
			+ "function record(...) local t = {} for i, v in ipairs({...}) do t[i] = tostring(v) end "
			+ "events = events .. table.concat(t, ',') .. ';' end\n";

	/**
	 * The global is read again on each poll, and a global not yet set reads null and counts as
	 * false.
	 */
	static Callable<Boolean> has(final String global, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				String value = LuaApp.global(global);
				return value != null && value.contains(text);
			}
		};
	}

	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void startCopiesAssetsBuildsRootViewAndRunsMainLua() throws Exception {
		// prepare(null) leaves main.lua as bundled, so launch copies the assets and runs it.
		LuaApp.prepare(null);
		MainActivity activity = LuaApp.launch();
		assertEquals(activity.getFilesDir().getAbsolutePath(), MainActivity.appDir);
		assertTrue(new File(MainActivity.appDir, "main.lua").isFile());
		assertEquals(MainActivity.viewWidth, MainActivity.viewGroup.getWidth());
		assertEquals(MainActivity.screenWidth, MainActivity.viewWidth);
		assertTrue(MainActivity.viewHeight > 0);
		assertEquals(2, MainActivity.viewGroup.getChildCount());
		assertTrue(logged("Lua", "main.lua started\n"));
	}

	@Test
	public void launcherClockShowsTodayAndRuns() throws Exception {
		AppLauncher.launch("S = luajava.bindClass('com.AppSystem') t1 = S:appGetSystemTime()\n"
				+ "function android_Delay() t2 = S:appGetSystemTime() end S:appDelay(2000, '')", 3, null);
		Calendar today = Calendar.getInstance();
		JSONObject t1 = (JSONObject) JSONValue.parse(LuaApp.global("t1"));
		JSONObject t2 = (JSONObject) JSONValue.parse(LuaApp.global("t2"));
		assertEquals((long) today.get(Calendar.YEAR), t1.get("year"));
		assertEquals((long) today.get(Calendar.MONTH) + 1, t1.get("month"));
		assertEquals((long) today.get(Calendar.DAY_OF_MONTH), t1.get("monthDay"));
		assertNotEquals(t1.get("second"), t2.get("second"));
	}

	@Test
	public void updatedMainLuaIsKept() throws Exception {
		LuaApp.start("kept = 1 print('a', 2, nil)");
		assertEquals("1", LuaApp.global("kept"));
		// print writes its arguments, nil included, to the Lua log tag, separated as shown.
		assertTrue(logged("Lua", "a  2  nil\n"));
	}

	@Test
	public void javaCallsLuaWithArgumentsSkipsMissingAndLogsErrors() throws Exception {
		LuaApp.start(EVENTS + "function f(...) record('f', ...) end\n"
				+ "function g() error('boom') end\n");
		// Integer, Double, String and Boolean arguments reach Lua as numbers, strings and
		// booleans. null passes no arguments, so the second call records just f.
		MainActivity.callLuaFunction("f", new Object[] { 3, 2.5, "s", true, false });
		MainActivity.callLuaFunction("f", null);
		MainActivity.callLuaFunction("missing", new Object[] { 1 });
		MainActivity.callLuaFunction("g", null);
		// The missing function is skipped and g's error adds nothing, so only two records appear.
		assertEquals("f,3,2.5,s,true,false;f;", LuaApp.global("events"));
		// The Lua stack is empty afterwards, so neither a skipped call nor an error leaves values
		// on it.
		assertEquals(0, MainActivity.luaState.getTop());
		assertTrue(logged(MainActivity.logTag, "boom"));
	}

	@Test
	public void delayAndLoopRunOnTheUiThread() throws Exception {
		LuaApp.start(EVENTS + "AppSystem = luajava.bindClass('com.AppSystem')\n"
				+ "loops = 0\n"
				+ "function android_Delay(a) record('delay', a) end\n"
				+ "function android_Loop(a) loops = loops + 1 end\n"
				+ "AppSystem:appDelay(20, '7')\n"
				+ "AppSystem:appLoop(20, '8')\n");
		// appDelay calls android_Delay once with its argument, while appLoop keeps calling
		// android_Loop; three runs prove that it repeats.
		LuaApp.waitUntil(has("events", "delay,7;"));
		LuaApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.parseInt(LuaApp.global("loops")) >= 3;
			}
		});
	}

	@Test
	public void doFileAndReset() throws Exception {
		LuaApp.start("AppSystem = luajava.bindClass('com.AppSystem')\n"
				+ "function load() AppSystem:appDoFile('other.lua') end\n"
				+ "function reset() AppSystem:appReSet() end\n"
				+ "counter = (counter or 0) + 1\n");
		LuaApp.write(new File(MainActivity.appDir, "other.lua"), "other = 'ran'");
		// appDoFile runs other.lua in the same Lua state, so its global becomes visible.
		MainActivity.callLuaFunction("load", null);
		assertEquals("ran", LuaApp.global("other"));
		MainActivity.callLuaFunction("reset", null);
		// appReSet starts main.lua in a fresh state, so other is gone and counter is 1 again
		// rather than 2.
		assertNull(LuaApp.global("other"));
		assertEquals("1", LuaApp.global("counter"));
	}

	@Test
	public void shakeScreenChangeAndPhotoReachLua() throws Exception {
		SensorManager sensorManager = (SensorManager) LuaApp.prepare(EVENTS
				+ "AppSystem = luajava.bindClass('com.AppSystem')\n"
				+ "function android_enevt_shake() record('shake') end\n"
				+ "function android_enevt_screenChange(w, h) record('screen', w, h) end\n"
				+ "function android_enevt_photo(f) record('photo', f) photo = f end\n")
				.getSystemService(Activity.SENSOR_SERVICE);
		// The accelerometer is added before launch so the activity finds it when it registers for
		// sensor events.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		MainActivity activity = LuaApp.launch();
		LuaApp.lua("AppSystem:appSetShakeFunction(0)");
		// With the shake function off, a strong x reading of 25 is ignored. Once it is on, 1 is
		// too weak, and only the second 25 records a shake.
		shake(accelerometer, 25);
		LuaApp.lua("AppSystem:appSetShakeFunction(1)");
		shake(accelerometer, 1);
		shake(accelerometer, 25);
		assertEquals("shake;", LuaApp.global("events"));

		Configuration config = new Configuration(activity.getResources().getConfiguration());
		// The first change arrives with the callback off; after the callback is enabled, the
		// second must report the screen width.
		activity.onConfigurationChanged(config);
		LuaApp.lua("AppSystem:appSetScreenChangCallBack(1)");
		activity.onConfigurationChanged(config);
		assertTrue(LuaApp.global("events").contains("screen," + MainActivity.screenWidth + ","));

		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Intent camera = new Intent().putExtra("data", picture);
		LuaApp.lua("AppSystem:takePhoto()");
		// The camera result carries a bitmap in the data extra. The bitmap is saved in the app
		// directory and its name is passed to Lua.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, camera);
		File photo = new File(MainActivity.appDir, LuaApp.global("photo"));
		assertTrue(photo.length() > 0);

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		LuaApp.write(picked, "jpeg bytes");
		LuaApp.lua("photo = nil AppSystem:takePhotoAlbum()");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// An album pick copies the chosen file, so the saved copy has the 10 bytes of "jpeg
		// bytes".
		assertEquals(10, new File(MainActivity.appDir, LuaApp.global("photo")).length());
	}

	private static void shake(Sensor sensor, float x) {
		// Sends an event with x as given, y 9.8 and z 1 to every listener registered with the
		// application's sensor manager.
		ShadowSensorManager.class.cast(shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Activity.SENSOR_SERVICE))).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] { x, 9.8f, 1 }).build());
	}
}
