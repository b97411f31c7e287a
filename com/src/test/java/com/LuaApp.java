package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * Test host: starts MainActivity with a Lua chunk as main.lua, runs the main looper, hands started
 * and stopped services to Robolectric as Android would, and reads Lua globals back.
 */
public final class LuaApp {
	public static final String DEVICE_ID = "860000000000001";
	private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

	/** Gives the phone its device id and puts lua (when not null) into the files folder as main.lua. */
	public static Application prepare(String lua) throws IOException {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		if (lua != null)
			write(new File(app.getFilesDir(), "main.lua"), lua);
		services.clear();
		return app;
	}

	/** Starts MainActivity as Android does; returns once main.lua has run (it runs right after the root view is made). */
	public static MainActivity launch() {
		MainActivity.viewGroup = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.viewGroup != null;
			}
		});
		return activity;
	}

	public static MainActivity start(String lua) throws IOException {
		prepare(lua);
		return launch();
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The Lua global as text (strings and numbers), else null. */
	public static String global(String name) {
		MainActivity.luaState.getGlobal(name);
		String value = MainActivity.luaState.toString(-1);
		MainActivity.luaState.pop(1);
		return value;
	}

	/** Runs a Lua chunk now, on this (the main) thread. */
	public static void lua(String chunk) {
		if (MainActivity.luaState.LdoString(chunk) != 0)
			throw new AssertionError(MainActivity.luaState.toString(-1));
	}

	/** Runs what the main looper has due, then hands started and stopped services to Robolectric. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<?> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null)
				controller.destroy();
		}
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<?> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(componentClass(intent, android.app.Service.class), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, services.size());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class that the intent's component names, as a subclass of type. */
	static <T> Class<? extends T> componentClass(Intent intent, Class<T> type) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The running service of that class, or null. */
	public static Object service(Class<?> type) {
		ServiceController<?> controller = services.get(type.getName());
		return controller == null ? null : controller.get();
	}

	/** Runs the main looper in real time until the condition holds; fails after 10 s. */
	public static void waitUntil(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline)
					throw new AssertionError("timed out");
				idle();
				Thread.sleep(10);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
