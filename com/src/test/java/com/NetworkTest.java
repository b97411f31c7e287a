/*
 * Runs Robolectric tests of the app's HTTP, download, APK install and multipart upload paths
 * against a local HttpServer that is started before each test and stopped after it. The server
 * echoes each request back as its method, URI and body, and answers 404 for /missing. It also
 * appends the Content-Type and body of each request to seen, so tests can check both what Lua
 * received and what was sent. Lua scripts start through LuaApp and report their callbacks by
 * appending to the events global, which tests poll with LuaApp.waitUntil.
 */
package com;

import static com.StartTest.EVENTS;
import static com.StartTest.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.pdfdroid.PdfViewerActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Both callbacks record whether the handle passed back equals the hashCode stored in the Lua
	 * global hash. A line such as "true,true,GET /a?q=1 ;" therefore proves that the event came
	 * from the instance that made the call, that it succeeded, and what it returned. The download
	 * callback adds 'load' in front.
	 */
	static final String ON_HTTP = EVENTS + "function android_enevt_onHttp(h, ok, t) record(h == hash, ok, t) end\n"
			+ "function android_enevt_LoadFile(h, ok, t) record('load', h == hash, ok, t) end\n";
	HttpServer server;
	String base;
	/** Each request as "Content-Type|body". */
	final List<String> seen = new CopyOnWriteArrayList<String>();

	/** Answers "METHOD /path body"; /missing answers it with 404. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address, so the real port is
		// read back only after start to build base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = x.getRequestBody();
			// Reads the body byte by byte to its end, so a POST's form data or multipart payload
			// is captured whole before it is recorded.
			for (int b; (b = is.read()) != -1;)
				in.write(b);
			String body = in.toString("UTF-8");
			seen.add(x.getRequestHeaders().getFirst("Content-Type") + "|" + body);
			// The echo keeps a single space before the body even when the body is empty, which is
			// why expected GET results end in a space, e.g. "GET /f ".
			byte[] out = (x.getRequestMethod() + " " + x.getRequestURI() + " " + body).getBytes("UTF-8");
			// The content length is the echoed byte count. Only the exact path /missing gets 404;
			// a query string does not change the path.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
			OutputStream os = x.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Binds a free loopback port and closes it at once, yielding a URL on which nothing listens,
	 * so a connection attempt fails with ConnectException.
	 */
	static String closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
	}

	/** Opens InstallActivity as Android would on AppSystem.installApp(url) from Lua. */
	static InstallActivity install(String url) throws Exception {
		// The Lua call must start the InstallActivity; its intent is then replayed into a fully
		// set-up activity, so the download runs as it would on a device.
		MainActivity main = LuaApp.start("luajava.bindClass('com.AppSystem'):installApp('" + url + "')");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InstallActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void httpGetAndPostFromLua() throws Exception {
		LuaApp.start(ON_HTTP + "http = luajava.newInstance('com.Http') hash = http:hashCode()\n"
				+ "http:httpGet('" + base + "/a?q=1') http:httpPost('" + base + "/b', 'x=1&y=2')");
		// The two requests may finish in either order, so each result is awaited on its own.
		LuaApp.waitUntil(has("events", "true,true,GET /a?q=1 ;"));
		LuaApp.waitUntil(has("events", "true,true,POST /b x=1&y=2;"));
	}

	@Test
	public void downloadFromLuaWritesIntoAppDir() throws Exception {
		LuaApp.start(ON_HTTP + "d = luajava.newInstance('com.DownloadFile') hash = d:hashCode()\n"
				+ "d:download('" + base + "/f', 'got.txt')");
		File file = new File(MainActivity.appDir, "got.txt");
		// The callback's text is the absolute path of the saved file, and the file holds the
		// server echo.
		LuaApp.waitUntil(has("events", "load,true,true," + file.getAbsolutePath() + ";"));
		assertEquals("GET /f ", read(file));
	}

	@Test
	public void httpAndDownloadFailuresReachLuaAsFalse() throws Exception {
		LuaApp.start(ON_HTTP + "function android_enevt_onHttp(h, ok, t) record(ok, t) end\n"
				+ "function android_enevt_LoadFile(h, ok, t) record('load', ok) end\n"
				+ "luajava.newInstance('com.Http'):httpGet('" + base + "/missing')\n"
				+ "luajava.newInstance('com.Http'):httpPost('" + closedPort() + "', 'x')\n"
				+ "luajava.newInstance('com.DownloadFile'):download('" + base + "/missing', 'no.txt')\n");
		// A 404 reaches Lua as ok false with the exception text, and a refused connection as a
		// ConnectException. A failed download leaves no file behind.
		LuaApp.waitUntil(has("events", "false,java.io.IOException: HTTP 404"));
		LuaApp.waitUntil(has("events", "false,java.net.ConnectException"));
		LuaApp.waitUntil(has("events", "load,false;"));
		assertFalse(new File(MainActivity.appDir, "no.txt").exists());
	}

	@Test
	public void launcherOpensTheInstallAndPdfScreens() throws Exception {
		// The install downloads install.apk into external files, and the first recorded intent
		// points at it, while the PDF viewer titled from pdfRead ends on top.
		Activity top = AppLauncher.launch("S = luajava.bindClass('com.AppSystem') S:installApp('" + base + "/app.apk')\n"
				+ "S:appWriteFile('doc.pdf', '%PDF') S:pdfRead('Manual', 'doc.pdf')", 2, null);
		assertEquals(PdfViewerActivity.class, top.getClass());
		assertEquals("Manual", top.getTitle());
		File apk = new File(top.getExternalFilesDir(null), "install.apk");
		assertEquals("GET /app.apk ", read(apk));
		assertEquals(Uri.fromFile(apk), AppLauncher.recorded.get(0).getData());
	}

	@Test
	public void installDownloadsWithProgressThenOpensInstaller() throws Exception {
		InstallActivity activity = install(base + "/app.apk");
		LuaApp.waitUntil(activity::isFinishing);
		LuaApp.idle();
		// Child 0 of the install screen's content is the progress bar, which reads 100 after idle
		// once the download has completed.
		ProgressBar bar = (ProgressBar) ((ViewGroup) shadowOf(activity).getContentView()).getChildAt(0);
		assertEquals(100, bar.getProgress());
		File apk = new File(activity.getExternalFilesDir(null), "install.apk");
		assertEquals("GET /app.apk ", read(apk));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		// The finished download is handed to the package installer through ACTION_VIEW with the
		// APK MIME type.
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void failedInstallShowsFailureAndCloses() throws Exception {
		InstallActivity activity = install(closedPort());
		LuaApp.waitUntil(activity::isFinishing);
		// A failed download shows the failure toast and opens no installer.
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void retryDownloadsAgainAndBackDialogCloses() throws Exception {
		InstallActivity activity = install(base + "/app.apk");
		LuaApp.waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null);
		LuaApp.idle();
		ViewGroup content = (ViewGroup) shadowOf(activity).getContentView();
		// Child 1 restarts the download: progress resets to 0 at once and a second request reaches
		// the server, so seen holds two entries.
		content.getChildAt(1).performClick();
		assertEquals(0, ((ProgressBar) content.getChildAt(0)).getProgress());
		LuaApp.waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null);
		assertEquals(2, seen.size());

		// a server that never answers keeps the download running while the dialog is used
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The socket's backlog accepts the connection, but nothing reads or answers, so the
		// download blocks until the socket closes.
		InstallActivity waiting = install("http://127.0.0.1:" + silent.getLocalPort() + "/x");
		// Back during a download opens a confirm dialog, and the activity stays open until the
		// positive button is pressed.
		waiting.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		LuaApp.idle();
		assertFalse(waiting.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LuaApp.idle();
		assertTrue(waiting.isFinishing());
		int toasts = ShadowToast.shownToastCount();
		// Closing the silent socket ends the stalled download with an error, which still shows a
		// toast after the screen has finished.
		silent.close();
		LuaApp.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void uploadScreenPostsFieldsAndFileAsMultipart() throws Exception {
		File icon = new File(Environment.getExternalStorageDirectory(), "DrabeRia/icon.jpg");
		LuaApp.write(icon, "JPEG-BYTES");
		// The upload screen takes its target from the url extra and the file from
		// DrabeRia/icon.jpg in external storage.
		Intent intent = new Intent().putExtra("url", base + "/up");
		com.draberia.baseproject.iNet.test.MainActivity screen = Robolectric
				.buildActivity(com.draberia.baseproject.iNet.test.MainActivity.class, intent).setup().get();
		screen.findViewById(com.nci.cpt.R.id.upload).performClick();
		LuaApp.waitUntil(() -> seen.size() == 1);
		String request = seen.get(0);
		// The recorded line starts with the request's Content-Type. The body holds a photoName
		// field, a Content-Type field, and the file part with its bytes followed by the next
		// boundary.
		assertTrue(request, request.startsWith("multipart/form-data; boundary="));
		assertTrue(request.contains("name=\"photoName\"\r\n\r\nicon.jpg\r\n"));
		assertTrue(request.contains("name=\"Content-Type\"\r\n\r\napplication/octet-stream\r\n"));
		assertTrue(request.contains("name=\"file\"; filename=\"icon.jpg\""));
		assertTrue(request.contains("\r\n\r\nJPEG-BYTES\r\n--"));
	}
}
