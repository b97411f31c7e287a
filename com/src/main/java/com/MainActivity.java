package com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * The app's one screen: copies the Lua program into appDir, builds the root view and runs
 * main.lua. Every Lua call runs on the UI thread.
 */
public class MainActivity extends Activity {
	public static Activity activity;
	public static String appDir;
	public static LuaState luaState;
	public static UIViewGroup viewGroup;
	public static int viewWidth, viewHeight;
	public static int screenWidth, screenHeight;
	public static int extraCounter;
	public static String logTag = "luanative";
	// request codes of AppSystem.takePhoto and takePhotoAlbum
	public static int modeOne = 1, modeNone = 0;

	double latitude, longitude;
	String noLocationMessage;
	LocationClient locationClient;
	private MainLayoutView layoutView;
	private final ShakeListener shakeListener = new ShakeListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// measures the screen before the root view is built
		layoutView = new MainLayoutView(this, this);
		setContentView(layoutView);
		new MainThread(this, "MainThread").start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.registerListener(shakeListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (AppSystem.ifScreenChangCallBack) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			callLuaFunction("android_enevt_screenChange",
					new Object[] { Integer.valueOf(dm.widthPixels), Integer.valueOf(dm.heightPixels) });
		}
	}

	/**
	 * A picture from takePhoto (the camera's bitmap) or takePhotoAlbum (a content uri) is saved
	 * into appDir and its file name passed to Lua.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		String name = "photo" + System.currentTimeMillis() + ".jpg";
		try {
			OutputStream os = new FileOutputStream(new File(appDir, name));
			if (requestCode == modeOne) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, os);
			} else if (requestCode == modeNone) {
				copy(getContentResolver().openInputStream(data.getData()), os);
			}
			os.close();
		} catch (IOException e) {
			Log.e(logTag, "photo not saved", e);
			return;
		}
		callLuaFunction("android_enevt_photo", new Object[] { name });
	}

	/**
	 * Sets appDir and copies the folders and files that assets' FileList.properties lists into
	 * it. A file already in appDir is kept, so an updated script stays.
	 */
	static void prepareResources(MainActivity activity) {
		appDir = activity.getFilesDir().getAbsolutePath();
		try {
			Properties list = new Properties();
			InputStream in = activity.getAssets().open("FileList.properties");
			list.load(in);
			in.close();
			for (String dir : list.getProperty("dir", "").split(","))
				if (dir.length() > 0)
					new File(appDir, dir).mkdirs();
			for (String file : list.getProperty("file", "").split(",")) {
				File target = new File(appDir, file);
				if (file.length() > 0 && !target.exists())
					copy(activity.getAssets().open(file), new FileOutputStream(target));
			}
		} catch (IOException e) {
			Log.e(logTag, "resources not copied", e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}

	/**
	 * Builds the screen on the UI thread once the first layout has measured it.
	 */
	static void finishPrepare(MainActivity activity) {
		activity.layoutView.post(new MainInitRunnable(activity));
	}

	/**
	 * A new Lua state with the standard libraries, luajava and print, running appDir's main.lua.
	 */
	public void initLua() {
		luaState = LuaStateFactory.newLuaState();
		new LuaPrintFunction(this, luaState).register("print");
		if (luaState.LdoFile(appDir + "/main.lua") != 0) {
			Log.e(logTag, luaState.toString(-1));
			luaState.pop(1);
		}
	}

	/**
	 * Calls the Lua global name with args (may be null) when it is a function; a Lua error is
	 * logged.
	 */
	public static void callLuaFunction(String name, Object[] args) {
		luaState.getGlobal(name);
		if (!luaState.isFunction(-1)) {
			luaState.pop(1);
			return;
		}
		int n = args == null ? 0 : args.length;
		for (int i = 0; i < n; i++)
			luaState.pushObjectValue(args[i]);
		if (luaState.pcall(n, 0, 0) != 0) {
			Log.e(logTag, name + ": " + luaState.toString(-1));
			luaState.pop(1);
		}
	}

	/**
	 * Runs a Lua chunk on the UI thread; timer threads call this.
	 */
	public static void runScript(String chunk) {
		activity.runOnUiThread(new ScriptRunnable(chunk));
	}

	void startLocation() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			locationClient.a(new BaiduLocationListener(this));
		}
		runOnUiThread(new ActivityRunnable(this));
	}

	void stopLocation() {
		if (locationClient != null)
			locationClient.c();
	}

	/**
	 * Restarts the push service with the stored device id and topics.
	 */
	static void sendPushStatus() {
		new MqttConnectListener().onSuccess(null);
	}
}
