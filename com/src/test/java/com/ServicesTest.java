/*
 * Drives AppSystem's static services from Lua scripts run by LuaApp, and in a few tests calls them
 * straight from Java. Results are checked through Lua globals, files in MainActivity.appDir and
 * the Robolectric shadows of Android services. Each script is prefixed by S, which defines the
 * record helper and binds AppSystem to the global S. The helpers eq, file and read compare globals
 * and read files relative to the app directory, and zip builds small archives there for the unzip
 * checks.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.draberia.baseproject.mqtt.DLPushService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.pdfdroid.PdfViewerActivity;

/** AppSystem's services as Lua calls them: files, JSON, text, timers, device, phone, location, PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ServicesTest {
	// Prepended to every script started through start, so that both record and S exist before the
	// test's own Lua runs.
	static final String S = StartTest.EVENTS + "S = luajava.bindClass('com.AppSystem')\n";

	static MainActivity start(String lua) throws Exception {
		return LuaApp.start(S + lua);
	}

	// Compares against the global's string form, so Lua numbers and booleans are checked as text;
	// for example tostring(false) gives "false".
	static void eq(String expected, String global) {
		assertEquals(expected, LuaApp.global(global));
	}

	static File file(String name) {
		return new File(MainActivity.appDir, name);
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
	}

	// Directory entries end with a slash and get no data; every other entry gets the single byte
	// x, so an extracted file reads "x".
	static void zip(String name, String... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(name)));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			if (!entry.endsWith("/"))
				out.write('x');
		}
		out.close();
	}

	@Test
	public void filesInAppDir() throws Exception {
		// Writing into d creates that folder. The rename takes the folder plus the old and new
		// names inside it, after which the old path no longer exists.
		start("S:appWriteFile('d/a.txt', 'h\u00e9')\n"
				+ "S:appRenameFile('d', 'a.txt', 'b.txt')\n"
				+ "text = S:appReadFile('d/b.txt') old = tostring(S:appFileExists('d/a.txt'))\n"
				+ "list = S:appListFile('d')\n"
				+ "S:appSaveTableToFile('t', 'return 1') tbl = S:appLoadTableFromFile('t')\n"
				+ "S:appDeleteFile('d')\n");
		eq("h\u00e9", "text");
		eq("false", "old");
		// The listing is JSON whose files array gives each child's name, index and dir flag. Only
		// its tail is compared because the head holds the folder's own fields.
		assertTrue(LuaApp.global("list").endsWith(",\"files\":[{\"name\":\"b.txt\",\"index\":0,\"dir\":false}]}"));
		eq("return 1", "tbl");
		// Deleting the folder removes it together with the file inside.
		assertFalse(file("d").exists());
	}

	@Test
	public void filesFallBackToAssetsCopyFoldersAndRefuseZipEscapes() throws Exception {
		start("");
		// FileList.properties is not in the app directory at this point, so the read falls back to
		// the bundled assets. A name found nowhere gives null.
		String props = AppSystem.appReadFile("FileList.properties");
		assertTrue(props.contains("file=main.lua"));
		assertEquals(props, AppSystem.appLoadTableFromFile("FileList.properties"));
		assertTrue(AppSystem.appFileExists("FileList.properties"));
		assertFalse(AppSystem.appFileExists("none"));
		assertNull(AppSystem.appReadFile("none"));
		// For a plain file, the listing reports its size in bytes and an empty files array.
		assertEquals("{\"name\":\"FileList.properties\",\"size\":" + props.length() + ",\"dir\":false,\"files\":[]}",
				AppSystem.appListFile("FileList.properties"));
		LuaApp.write(file("src/sub/f"), "x");
		assertEquals("{\"name\":\"src/sub/f\",\"size\":1,\"dir\":false,\"files\":[]}", AppSystem.appListFile("src/sub/f"));
		assertTrue(AppSystem.appCopyDir(file("src"), file("dst")));
		assertEquals("x", read("dst/sub/f"));
		// Updating with a null source leaves a copy of the old folder named src followed by
		// digits, which the loop finds by its content.
		AppSystem.appUpdateByZip("src", null);
		boolean backup = false;
		for (String name : file("").list())
			backup |= name.matches("src\\d+") && file(name + "/sub/f").isFile();
		assertTrue(backup);
		RandomAccessFile big = new RandomAccessFile(file("big"), "rw");
		// 3 << 20 is 3145728 bytes, a 3 MiB file, so the copy is checked to come through whole.
		big.setLength(3 << 20);
		big.close();
		AppSystem.appForImage(file("big"), file("copy"));
		assertEquals(3 << 20, file("copy").length());

		zip("ok.zip", "top/", "top/f");
		// A successful unzip returns 1, extracts beneath the target folder keeping the entry
		// paths, and deletes the archive.
		assertEquals(1, AppSystem.appUnZipFolder("ok.zip", "out/to"));
		assertEquals("x", read("out/to/top/f"));
		assertFalse(file("ok.zip").exists());
		zip("flat.zip", "a/f");
		assertEquals(1, AppSystem.appUnZipFolder("flat.zip", "out"));
		assertEquals("x", read("out/a/f"));
		// Entries that climb out with ../ make the unzip return 0. From out/to, ../e would land in
		// out/e, which must not exist afterwards.
		zip("bad.zip", "../e");
		assertEquals(0, AppSystem.appUnZipFolder("bad.zip", "out/to"));
		zip("bad.zip", "../d/");
		assertEquals(0, AppSystem.appUnZipFolder("bad.zip", "out/to"));
		assertFalse(file("out/e").exists() || file("out/d").exists());
	}

	@Test
	public void jsonFromAndToLua() throws Exception {
		// Decoded arrays are one-based maps in Lua, so a:get(1) is the first element and a:get(3)
		// the nested object. Encoding restores the original text.
		start("m = S:JsonDecode('{\"a\":[3,\"x\",{\"b\":true}]}')\n"
				+ "a = m:get('a') first = a:get(1) b = tostring(a:get(3):get('b'))\n"
				+ "json = S:appJsonEncode(m)\n");
		eq("3", "first");
		eq("true", "b");
		eq("{\"a\":[3,\"x\",{\"b\":true}]}", "json");
	}

	@Test
	public void jsonArraysAreOneBasedMapsOfDoubles() {
		// Array numbers decode as Double, so 1 becomes 1.0 under key 1, and an empty array becomes
		// an empty map.
		HashMap m = AppSystem.JsonDecode("[1,2.5,[]]");
		assertEquals(1.0, m.get(1));
		assertEquals(new HashMap(), m.get(3));
		assertEquals("[1,2.5,[]]", AppSystem.appJsonEncode(m));
		m.remove(2);
		// With key 2 removed the keys are no longer 1..n, so the map is encoded as an object with
		// string keys.
		assertEquals("{\"1\":1,\"3\":[]}", AppSystem.appJsonEncode(m));
		assertNull(AppSystem.JsonDecode("{bad"));
		// Text that is not JSON, or not an object or array, decodes to null, and encoding null
		// gives null.
		assertNull(AppSystem.JsonDecode("5"));
		assertNull(AppSystem.appJsonEncode(null));
	}

	@Test
	public void textNumbersAndDatesFromLua() throws Exception {
		start("");
		// the device clock (android.text.format.Time) at 2025-01-31 10:30
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2025, 0, 31, 10, 30).getTimeInMillis());
		// The clock is set to 10:30 on 31 January 2025. From there, 1 February is 1 day away and 1
		// March is 29 days away (1 + 28). 11:00 on 1 February is 24 h 30 min later, which is 88200
		// seconds. Months passed from Lua are 1-based, while GregorianCalendar's are 0-based.
		LuaApp.lua("b64 = S:appBase64Encode('\u4e2d\u6587') back = S:appBase64Decode(b64)\n"
				+ "md5 = S:appToMD5('abc') hs = S:appStrToHS('abc') abs = S:appMath_Abs(-2.5)\n"
				+ "r, r2 = S:appGetRandomNum(), S:appGetRandomNum()\n"
				+ "ok = tostring(r >= 0 and r < 1 and r ~= r2 and S:appTextWidth('abc', 20, 0, 0) > 20\n"
				+ " and S:appTextHeight('abc', 20, 100, 100) > 20 and math.abs(S:appGetSysTime() / 1000 - os.time()) < 5\n"
				+ " and S:appTextHeight('abcdefghij', 20, 40, 1000) > S:appTextHeight('abc', 20, 40, 1000))\n"
				+ "t = S:JsonDecode(S:appGetSystemTime()) date = t:get('year')..'-'..t:get('month')..'-'..t:get('monthDay')\n"
				+ "days = S:appDateIntervalFromNow(2025, 2, 1)..','..S:appDateIntervalFromNow(2025, 3, 1)\n"
				+ "secs = S:appDateIntervalFromNowSecond(2025, 2, 1, 11, 0)");
		eq("5Lit5paH", "b64");
		eq("\u4e2d\u6587", "back");
		eq("900150983cd24fb0d6963f7d28e17f72", "md5");
		eq("96354", "hs");
		eq("2.5", "abs");
		eq("true", "ok");
		eq("2025-1-31", "date");
		eq("1,29", "days");
		eq("88200", "secs");
	}

	@Test
	public void timerFiresAndThreadRunsStartThenEnd() throws Exception {
		// StartTimer reports through android_enevt_timer with the timer's hashCode, while
		// appThread calls the start callback and then the end callback.
		start("t = luajava.newInstance('com.Timer')\n"
				+ "function android_enevt_timer(h) record(h == t:hashCode()) end\n"
				+ "function android_enevt_thead_run() record('run') end\n"
				+ "function android_enevt_thead_run_end() record('end') end\n"
				+ "t:StartTimer(10) S:appThread()\n");
		LuaApp.waitUntil(StartTest.has("events", "true;"));
		LuaApp.waitUntil(StartTest.has("events", "run;end;"));
	}

	@Test
	public void timerFiresOncePerStartAndPauseCancels() throws Exception {
		// Each timer is keyed by its hashCode, so the events show which one fired.
		start("names = {}\n"
				+ "function new(n) _G[n] = luajava.newInstance('com.Timer') names[_G[n]:hashCode()] = n end\n"
				+ "function android_enevt_timer(h) record(names[h]) end\n"
				+ "new('a') a:StartTimer(50) a:PauseTimer()\n"
				+ "new('b') b:StartTimer(50) b:StartTimer(50)\n"
				+ "new('c') c:StartTimer(1000)\n");
		// c fires after 1000 ms, long after the 50 ms timers. Once c is seen, the events prove
		// that the paused timer a never fired and that b, started twice, fired once.
		LuaApp.waitUntil(StartTest.has("events", "c;"));
		eq("b;c;", "events");
		// A timer that has fired can be started again and fires once more.
		LuaApp.lua("b:StartTimer(1)");
		LuaApp.waitUntil(StartTest.has("events", "c;b;"));
	}

	@Test
	public void deviceFromLua() throws Exception {
		// appSetScreenChangCallBack(0) keeps appSetOrientation effective, so 'h' requests
		// landscape.
		MainActivity activity = start("S:appSetMsgPushIP('127.0.0.1:1') S:appSetScreenChangCallBack(0)\n"
				+ "info = S:appDeviceInfo() token = S:appGetToken() type = S:appDeviceType()\n"
				+ "sizes = S:appGetScreenWidth()..','..S:appGetWidth()..','..S:appGetScreenHeight()..','..S:appGetHeight()\n"
				+ "pf = S:appGetPlateform()..S:appGetPlateformVersion()\n"
				+ "S:appSetOrientation('h') S:appVibrate() S:appSetVolume(50) S:appGC()\n"
				+ "mem = tostring(S:appGetFreeMemSize() > 0)\n");
		eq("{\"IMEI\":\"" + LuaApp.DEVICE_ID + "\"}", "info");
		eq(LuaApp.DEVICE_ID, "token");
		// After the push server is set, the device id serves as the token and as the single push
		// topic.
		assertArrayEquals(new String[] { LuaApp.DEVICE_ID }, DLPushService.getTopics(activity));
		eq(String.valueOf(MainActivity.extraCounter), "type");
		int w = MainActivity.viewWidth, h = MainActivity.viewHeight;
		eq(w + "," + w + "," + h + "," + h, "sizes");
		eq("android1.0", "pf");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// appVibrate plays the pattern 50, 400, 30 ms.
		assertArrayEquals(new long[] { 50, 400, 30 },
				shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The volume is a percentage of the music stream maximum, using integer division; for
		// example, a maximum of 15 at 50 gives 7.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 50 / 100,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		eq("true", "mem");
	}

	@Test
	public void orientationIsIgnoredWhileScreenChangeCallbackIsOn() throws Exception {
		MainActivity activity = start("S:appSetScreenChangCallBack(1) S:appSetOrientation('v')");
		// While the screen-change callback is on, the request is ignored and the orientation is
		// SENSOR; once the callback is off, 'v' gives portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		LuaApp.lua("S:appSetScreenChangCallBack(0) S:appSetOrientation('v')");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void phoneAndOtherAppsFromLua() throws Exception {
		MainActivity activity = start("");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "x.app";
		info.versionName = "2";
		// Installing x.app at version 2 with a launcher activity lets appStart find its main
		// screen, and lets appIsInstalled and appIsUpgrade see it.
		packages.installPackage(info);
		ComponentName main = new ComponentName("x.app", "x.app.Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
		// appStart('none') finds no package, shows a toast and starts nothing. The SMS goes
		// through SmsManager rather than an activity.
		LuaApp.lua("S:appCall('10086') S:appOpenURL('http://127.0.0.1/') S:appStart('x.app')\n"
				+ "S:takePhoto() S:takePhotoAlbum() S:appSendSMS('10086', 'hi') S:appStart('none')\n"
				+ "ins = tostring(S:appIsInstalled('x.app'))..tostring(S:appIsInstalled('none'))\n"
				+ "up = tostring(S:appIsUpgrade('x.app', '2'))..tostring(S:appIsUpgrade('x.app', '1'))");
		ShadowActivity started = shadowOf(activity); // the latest first
		// Reading from newest, the intents are the album picker, the camera, x.app's main
		// activity, the URL view and the call.
		assertEquals("image/*", started.getNextStartedActivity().getType());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getNextStartedActivity().getAction());
		assertEquals(main, started.getNextStartedActivity().getComponent());
		Intent url = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/", url.getAction() + " " + url.getData());
		Intent call = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:10086", call.getAction() + " " + call.getData());
		assertEquals("10086 hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress()
				+ " " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("Package not found!", ShadowToast.getTextOfLatestToast());
		eq("truefalse", "ins");
		// With version 2 installed, appIsUpgrade gives false for '2' and true for '1'.
		eq("falsetrue", "up");
	}

	static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(1);
		return location;
	}

	@Test
	public void locationFromLua() throws Exception {
		MainActivity activity = start("function android_enevt_LocationListenner(...) record(...) end\n"
				+ "S:appStopLocation()");
		ShadowLocationManager device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known fix is set before start, so it is reported at once. The simulated fix
		// after it follows, and the one sent after stop is not recorded.
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30, 120));
		LuaApp.lua("S:appStartLocation()");
		LuaApp.waitUntil(StartTest.has("events", "30,120,gps;"));
		device.simulateLocation(at(31.5, 121.5));
		LuaApp.idle();
		LuaApp.lua("S:appStopLocation()");
		device.simulateLocation(at(0, 0));
		LuaApp.idle();
		eq("30,120,gps;31.5,121.5,gps;", "events");
	}

	@Test
	public void pdfReadCopiesFromAssetsOnceAndOpensTheViewer() throws Exception {
		// pdfRead copies the named file from assets into the app directory when it is absent, then
		// opens the viewer with the title extra and the file's URI.
		MainActivity activity = start("S:pdfRead('Guide', 'FileList.properties')");
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("Guide", viewer.getStringExtra("title"));
		assertEquals(Uri.fromFile(file("FileList.properties")), viewer.getData());
		assertTrue(read("FileList.properties").contains("file=main.lua"));
		LuaApp.write(file("FileList.properties"), "mine");
		LuaApp.lua("S:pdfRead('Guide', 'FileList.properties')");
		// A file already present is not replaced, so the written text survives the second call.
		assertEquals("mine", read("FileList.properties"));
	}
}
