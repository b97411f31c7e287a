package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The host's part of a start, as Android does it: mvn -pl 001_com test -Dtest=AppLauncher
 * [-Dlua=FILE] [-Dseconds=N] [-Dlocation=LAT,LNG]. The screen ends up in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
	@Test
	public void run() throws Exception {
		String lua = System.getProperty("lua");
		Application app = LuaApp.prepare(lua == null || lua.isEmpty() ? null
				: new String(Files.readAllBytes(new File(lua).toPath()), "UTF-8"));
		String location = System.getProperty("location");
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
		MainActivity activity = LuaApp.launch();
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "5"));
		while (System.currentTimeMillis() < end) {
			LuaApp.idle();
			Thread.sleep(20);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + new File("target/screen.png").getAbsolutePath());
	}
}
