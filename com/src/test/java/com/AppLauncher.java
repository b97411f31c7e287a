package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The host's part of a start, as Android does it: mvn -pl com test -Dtest=AppLauncher
 * [-Dlua=FILE] [-Dseconds=N] [-Dlocation=LAT,LNG]. The device's clock shows the real time and runs
 * with it; the app's own activities that it starts are opened, others' are only recorded. The
 * topmost open screen ends up in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
	/** Intents the app started for other apps' activities (dialler, browser, installer, camera). */
	static final List<Intent> recorded = new ArrayList<Intent>();

	@Test
	public void run() throws Exception {
		String lua = System.getProperty("lua");
		Activity top = launch(lua == null || lua.isEmpty() ? null
				: new String(Files.readAllBytes(new File(lua).toPath()), "UTF-8"),
				Integer.parseInt(System.getProperty("seconds", "5")), System.getProperty("location"));
		View screen = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + new File("target/screen.png").getAbsolutePath());
	}

	/** Runs lua as main.lua for that many seconds of real time; returns the topmost of the app's activities still open. */
	static Activity launch(String lua, int seconds, String location) throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Application app = LuaApp.prepare(lua);
		if (location != null && !location.isEmpty()) {
			String[] latLng = location.split(",");
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(Double.parseDouble(latLng[0]));
			l.setLongitude(Double.parseDouble(latLng[1]));
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		}
		List<Activity> open = new ArrayList<Activity>();
		open.add(LuaApp.launch());
		recorded.clear();
		long last = System.currentTimeMillis();
		long end = last + 1000L * seconds;
		while (last < end) {
			LuaApp.idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName()))
					open.add(Robolectric.buildActivity(LuaApp.componentClass(intent, Activity.class), intent).setup().get());
				else
					recorded.add(intent);
			}
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
		for (Intent intent : recorded)
			System.out.println("started: " + intent.toUri(0));
		for (int i = open.size() - 1; i > 0; i--)
			if (!open.get(i).isFinishing())
				return open.get(i);
		return open.get(0);
	}
}
