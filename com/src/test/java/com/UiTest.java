/*
 * Robolectric tests that start the Lua-driven app with a script and check the Android views,
 * drawings, input, dialogs and media it builds. Every script is prefixed with P, so the root view,
 * a constructor helper and a point-event handler exist before the test's own Lua runs. Helpers
 * advance the main looper, dispatch synthetic touches and snapshot views into 100x100 bitmaps.
 * They also read back the events text that Lua handlers fill, then reset it. A test runs Lua,
 * asserts on the Java objects it created, then runs more Lua against the same global state.
 */
package com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.app.*;
import android.graphics.*;
import android.text.method.*;
import android.view.*;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.*;
import android.widget.*;
import java.io.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the bitmap checks below
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiTest {
	/**
	 * Prepended to each test script. A is the AppSystem class and R the root view group. N(c,...)
	 * builds a com.<c> instance. The point handler records 'p' with the action code and returns
	 * the global handled, or 0 when it is unset.
	 */
	static final String P = StartTest.EVENTS + "A=luajava.bindClass('com.AppSystem') R=A:appGetRootView()\n"
			+ "function N(c,...) return luajava.newInstance('com.'..c,...) end\n"
			+ "function android_event_point(i,a) record('p',a) return handled or 0 end\n";

	/**
	 * Starts the app with P plus the given Lua and returns child i of the activity's root group.
	 * The cast is unchecked, so a wrong index or type fails only where the caller assigns the
	 * result.
	 */
	static <T> T root(String lua, int i) throws Exception {
		LuaApp.start(P + lua);
		return (T) MainActivity.viewGroup.getChildAt(i);
	}

	static UIViewGroup at(ViewGroup p, int i) {
		return (UIViewGroup) p.getChildAt(i);
	}

	/**
	 * Writes b.png, a 2x2 opaque yellow image (0xffffff00), into the app's files directory. The
	 * drawing and image tests look for that colour.
	 */
	static void png() throws Exception {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffff00);
		try (OutputStream out = new FileOutputStream(file("b.png", ""))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Creates or overwrites name in the application's files directory with text and returns the
	 * file. png() passes empty text and then writes the PNG bytes over it.
	 */
	static File file(String name, String text) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		LuaApp.write(f, text);
		return f;
	}

	/**
	 * Draws v onto a fresh transparent 100x100 bitmap, so any pixel the view does not paint reads
	 * 0.
	 */
	static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * Scans the 30x30 square whose top-left is (x0,y0) for an exact colour match. i%30 is the
	 * column and i/30 the row, so i=31 checks (x0+1,y0+1); text is found this way because its
	 * exact glyph pixels are not fixed.
	 */
	static boolean has(Bitmap b, int x0, int y0, int color) {
		for (int i = 0; i < 900; i++)
			if (b.getPixel(x0 + i % 30, y0 + i / 30) == color)
				return true;
		return false;
	}

	/**
	 * Advances the main looper by 500 ms so delayed main-thread work queued by earlier Lua calls
	 * runs before the next assertion.
	 */
	static void run() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Dispatches a single-pointer event at (x,y) with zero down and event times, and returns
	 * whether the view reported it handled.
	 */
	static boolean touch(View v, int action, float x, float y) {
		return v.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Compares the text collected in the Lua global events, entries of comma-joined values each
	 * ending in ';', then clears it so the next check starts empty.
	 */
	static void events(String expected) {
		assertEquals(expected, LuaApp.global("events"));
		LuaApp.lua("events=''");
	}

	/**
	 * Presses a button of the latest dialog and idles the app, so the Lua handler it triggers has
	 * run before events is read.
	 */
	static void click(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		LuaApp.idle();
	}

	@Test
	public void groupsAreBuiltMovedStyledAndDeletedFromLua() throws Exception {
		UIViewGroup g = root("g=N('UIViewGroup',100,50) n=R:groupAddChild(g,-1,10,20)\n"
				+ "g:groupSetXY(30,40) g:groupSetWH(60,80) g:groupSetScale(0.5,0.5) g:groupSetBgColor(0x336699)\n"
				+ "g:groupSetRotate(90) g:groupSetHidden(true)\n"
				+ "R:groupAddChildEidt(N('UIInputBox',50,20,true),0,0,0) R:groupAddChildList(N('UIListView',50,50),-1,0,0)\n"
				+ "R:groupAddChildHList(N('UIHListView',50,50),-1,0,0) R:groupAddChildWeb(N('UIWebView',50,50),-1,0,0)\n"
				+ "R:groupAddChildVedio(N('UIVideoView',50,50),-1,5,6)", 2);
		ViewGroup r = MainActivity.viewGroup;
		assertEquals("1", LuaApp.global("n"));
		assertTrue(r.getChildAt(1) instanceof UIInputBox);
		// The expected bounds are a 50x25 box, half the 100x50 group, centred on (60,80), the
		// centre of the 60x80 frame at (30,40). That gives 60-25=35, 60+25=85, 80-12.5=67.5 kept
		// as 67, and 67+25=92.
		assertEquals(new Rect(35, 67, 85, 92), new Rect(g.getLeft(), g.getTop(), g.getRight(), g.getBottom()));
		assertEquals(new Rect(0, 0, 50, 25), new Rect(g.view.getLeft(), g.view.getTop(), g.view.getRight(), g.view.getBottom()));
		assertEquals(0xff336699, ((android.graphics.drawable.ColorDrawable) g.getBackground()).getColor());
		assertTrue(g.getAnimation() instanceof RotateAnimation);
		assertEquals(View.GONE, g.getVisibility());
		LuaApp.lua("g:groupSetAlpha(0.5) g:groupSetScale(1,1)");
		// Alpha 0.5 shows on the background drawable. Scale 1 brings back the 100x50 size from
		// construction, not the 60x80 set by groupSetWH.
		assertEquals(126, g.getBackground().getAlpha());
		assertEquals(new Rect(0, 0, 100, 50), new Rect(0, 0, g.width, g.height));
		// groupDelChild returns the index g had, 2, and groupDelChildIndex(0) removes one more
		// child, leaving five.
		LuaApp.lua("g:groupSetHidden(false) d=R:groupDelChild(g) R:groupDelChildIndex(0)");
		assertEquals(View.VISIBLE, g.getVisibility());
		assertEquals("2", LuaApp.global("d"));
		assertEquals(5, r.getChildCount());
		assertTrue(r.getChildAt(4) instanceof UIWebView);
		LuaApp.lua("R:groupDelAll()");
		assertEquals(1, r.getChildCount());
		// groupDelAll still leaves one UIView child at index 0.
		assertTrue(r.getChildAt(0) instanceof UIView);
	}

	@Test
	public void groupIndexAndFrameRules() throws Exception {
		UIViewGroup a = root("a=N('UIViewGroup',10,10) n=R:groupAddChild(a,5,0,0)..R:groupAddChild(N('UIViewGroup',9,9),0,0,0)\n"
				+ "d=R:groupDelChild(N('UIViewGroup',1,1))..tostring(R:groupDelChildIndex(9)) a:setFrame_2(3,4,-1,20)", 2);
		// Index 5 is past the existing children, yet both adds succeed, returning 1 and then 2.
		assertEquals("12", LuaApp.global("n"));
		// Deleting a group that is not a child gives -1, and an out-of-range index gives false.
		assertEquals("-1false", LuaApp.global("d"));
		// A width of -1 in setFrame_2 keeps the earlier width of 10, while x, y and height take
		// the new values.
		assertEquals(new Rect(3, 4, 10, 20), new Rect(a.x, a.y, a.width, a.height));
	}

	@Test
	public void cellsDrawWhatLuaAsks() throws Exception {
		png();
		UIViewGroup g = root("g=N('UIViewGroup',100,100) c=N('UIDrawCell',g) g:groupSetDrawCell(c) R:groupAddChild(g,-1,0,0)\n"
				+ "c:FillRect(0,0,20,20,1,0,0xff0000) c:DrawRect(30,0,60,30,1,0,0x00ff00)\n"
				+ "c:DrawString('W',0,40,20,0x0000ff,0) c:drawMultiString('ab',40,60,60,40,0x00ffff,16)\n"
				+ "c:DrawLine(0,90,100,90,3,0,0xff00ff) c:DrawImage(N('UIImage','b.png'),70,10,20,20)\n"
				+ "c:DrawImage(N('UIImage','test.9.png'),70,40,20,20)", 1);
		Bitmap b = shot(g.view);
		// FillRect paints solid red; the colour passed from Lua has no alpha byte and comes out
		// opaque.
		assertEquals(0xffff0000, b.getPixel(10, 10));
		// DrawRect strokes only the outline, so its left edge at x=30 is green while (45,15)
		// inside stays transparent. The mask compares colour without alpha.
		assertEquals(0xff00, b.getPixel(30, 15) & 0xffffff);
		assertEquals(0, b.getPixel(45, 15));
		assertTrue(has(b, 0, 40, 0xff0000ff));
		assertTrue(has(b, 40, 60, 0xff00ffff));
		// The 3-wide line at y=90 reaches row 88; the mask again checks only the colour.
		assertEquals(0xff00ff, b.getPixel(50, 88) & 0xffffff);
		// b.png's 2x2 pixels are stretched over the 20x20 box at (70,10).
		assertEquals(0xffffff00, b.getPixel(80, 20));
		// (89,59) is the last column and row of the 20x20 box at (70,40), and the nine-patch
		// paints it.
		assertEquals(0xffff0000, b.getPixel(89, 59));
		LuaApp.lua("c:drawClear()");
		assertEquals(0, shot(g.view).getPixel(10, 10));
		// Five lines at size 10 go into a box 30 wide and 20 high.
		LuaApp.lua("c:drawMultiString('a\\nb\\nc\\nd\\nxxxxxxxxxxxxxxxxxxxx',0,0,30,20,0xff0000,10)");
		b = shot(g.view);
		int last = 0; // the lowest row drawn: the fifth line's, cut there
		// Row-major scan of the whole snapshot, keeping the row of the last non-transparent pixel
		// found.
		for (int i = 0; i < 10000; i++)
			if (b.getPixel(i % 100, i / 100) != 0)
				last = i / 100;
		assertTrue(last > 40 && last < 53);
	}

	@Test
	public void backgroundImagesNinePatchAtItsSizePlainStretched() throws Exception {
		png();
		UIViewGroup g = root("g=N('UIViewGroup',40,40) g:groupSetDrawCell(N('UIDrawCell',g)) R:groupAddChild(g,-1,0,0)\n"
				+ "g:groupSetBgImg(N('UIImage','test.9.png'))", 1);
		Bitmap nine = shot(g.view);
		// A nine-patch background is drawn at its own size: a pixel near the top-left is red while
		// the far corner of the 40x40 group stays transparent.
		assertEquals(0xffff0000, nine.getPixel(2, 2));
		assertEquals(0, nine.getPixel(39, 39));
		LuaApp.lua("g:groupSetBgImg(N('UIImage','b.png'))");
		// A plain image is stretched over the whole 40x40 group, reaching (39,39).
		assertEquals(0xffffff00, shot(g.view).getPixel(39, 39));
	}

	@Test
	public void imagesLoadFromAppDirAndAssetsAndReload() throws Exception {
		png();
		LuaApp.start(P + "U=luajava.bindClass('com.UIImage')\n"
				+ "i=N('UIImage','b.png') a=N('UIImage','test.9.png') m=N('UIImage','no.png')\n"
				+ "record(i:imgGetWidth(),a:imgGetHeight(),a.mIsNine,m:imgGetWidth(),U:getImage(''..i:hashCode()):equals(i))\n"
				+ "i:imgClear() record(i.mBitmap==nil,i:getSrc():getWidth(),U:getImage('b.png'):equals(i))");
		// b.png is 2 wide; test.9.png, which this test does not write, is 3 high and flagged
		// nine-patch. A missing file reports width -1, and the hash code as text finds the same
		// image. After imgClear the bitmap field is nil, getSrc still gives a 2-wide bitmap, and
		// 'b.png' no longer returns i.
		events("2,3,true,-1,true;true,2,false;");
	}

	@Test
	public void touchGivesClickAndPointEvents() throws Exception {
		UIViewGroup g = root("g=N('UIViewGroup',100,100) R:groupAddChild(g,-1,0,0) handled=1\n"
				+ "function android_enevt_click(i) record('c',i==g:groupGetHashcode()) end", 1);
		// handled=1 makes the point handler return 1, so the down is reported handled.
		assertTrue(touch(g, ACTION_DOWN, 5, 5));
		assertTrue(touch(g, ACTION_UP, 6, 6));
		// Actions 0 and 1 are DOWN and UP. The click is recorded between the down and up point
		// events, and its argument matches g's hash code.
		events("p,0;c,true;p,1;");
	}

	@Test
	public void touchSlopAndUnhandledPoints() throws Exception {
		UIViewGroup g = root("g=N('UIViewGroup',100,100) R:groupAddChild(g,-1,0,0)\n"
				+ "function android_enevt_click(i) record('c') end", 1);
		// The allowed movement scales with the screen: 30 of 320 units across and 30 of 480 down.
		// A move of exactly slop still yields a click; one pixel past the vertical limit does not.
		int slop = MainActivity.screenWidth * 30 / 320;
		// handled is unset here, so the handler returns 0 and the down goes unhandled. The later
		// events still reach g because each is dispatched directly.
		assertFalse(touch(g, ACTION_DOWN, 0, 0));
		touch(g, ACTION_MOVE, slop, 0);
		touch(g, ACTION_UP, slop, 0);
		touch(g, ACTION_DOWN, 0, 0);
		touch(g, ACTION_MOVE, 0, MainActivity.screenHeight * 30 / 480 + 1);
		touch(g, ACTION_UP, 0, 0);
		// Action 2 is MOVE. The first sequence records its click before the up; the second records
		// none.
		events("p,0;p,2;c;p,1;p,0;p,2;p,1;");
	}

	@Test
	public void listsAppendInsertDeleteAndScroll() throws Exception {
		// rows(add,n,...) builds one square group per size and adds each with index -1, except the
		// third, which goes in at index 2.
		UIViewGroup f = root("f=N('UIViewGroup',100,50) R:groupAddChild(f,-1,0,0) l=N('UIListView',100,50) f:groupAddChildList(l,-1,0,0)\n"
				+ "k=N('UIViewGroup',50,50) R:groupAddChild(k,-1,0,0) h=N('UIHListView',50,50) k:groupAddChildHList(h,-1,0,0)\n"
				+ "function rows(add,n,...) local t={} for i,s in ipairs({...}) do t[i]=N('UIViewGroup',s,s) add(n,t[i],i==3 and 2 or -1) end return t end\n"
				+ "a=rows(l.listAddChild,l,40,40,30) b=rows(h.hlistAddChild,h,30,40,20)", 1);
		// Each list keeps its rows in its mBgView. Child 0 there is not a row, so rows are read
		// from index 1, and one child stays after delAll.
		ViewGroup lb = f.mListView.mBgView, hb = at(MainActivity.viewGroup, 2).mHListView.mBgView;
		// Inserting the third row at child index 2 gives the order 1, 3, 2. List tops are 0, 40
		// and 40+30=70; columns start at 0, 30 and 30+20=50; horizontal rows stay at y 0.
		int[] pos = { 0, 40, 70, 0, 30, 50 };
		for (int i = 1; i < 4; i++) {
			assertEquals(pos[i - 1], at(lb, i).y);
			assertEquals(pos[i + 2], at(hb, i).x);
			assertEquals(0, at(hb, i).y);
		}
		// Shrinking the first row to 10 pulls the next row to 10 in both lists.
		LuaApp.lua("a[1]:groupSetWH(100,10) b[1]:groupSetWH(10,10) l:listSetScrollPos(30) h:hlistSetScrollPos(20)");
		assertEquals(10, at(lb, 2).y);
		assertEquals(10, at(hb, 2).x);
		// Lets the scroll settle before its positions are read back.
		run();
		LuaApp.lua("record(l:listGetScrollPos(),h:hlistGetScrollPos(),l:listDelChildIndex(0)) l:listDelChild(a[3]) h:hlistDelChild(b[3])\n"
				+ "l:listDelChildIndex(1) h:hlistDelChildIndex(-1)");
		// Index 0 is not a row, so listDelChildIndex(0) returns false. Removing a[3] and then row
		// 1 leaves a[2] at the top. Index -1 removes b[2], the last column, leaving b[1] at its
		// width of 10.
		events("30,20,false;");
		assertEquals(0, at(lb, 1).y);
		assertEquals(10, at(hb, 1).width);
		// Each background now holds its non-row child plus one row.
		assertEquals(4, lb.getChildCount() + hb.getChildCount());
		LuaApp.lua("l:listDelAll() h:hlistDelAll()");
		assertEquals(2, lb.getChildCount() + hb.getChildCount());
		LuaApp.lua("rows(h.hlistAddChild,h,30,20,10)");
		run();
		// The horizontal background grows to the summed widths, 30+20+10.
		assertEquals(60, hb.getWidth());
	}

	@Test
	public void inputBoxTextAndEditorEvents() throws Exception {
		UIInputBox e = root("e=N('UIInputBox',200,40,true) R:groupAddChildEidt(e,-1,0,0) id=e:editGetHashcode()\n"
				+ "function android_enevt_edit_change(i,t) record('ch',i==id,t) end\n"
				+ "function android_enevt_edit_action(i) record('ac',i==id) end\n"
				+ "e:editSetTxt('ab')", 1);
		// Both the Lua setter and a direct edit report a change carrying the full text.
		e.et.append("c");
		e.et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		LuaApp.lua("record(e:editGetTxt())");
		events("ch,true,ab;ch,true,abc;ac,true;abc;");
	}

	@Test
	public void inputBoxPropertiesAndFocus() throws Exception {
		UIInputBox e = root("e=N('UIInputBox',200,40,false) R:groupAddChildEidt(e,-1,0,0)\n"
				+ "e:editSetHint('h') e:editSetAlign(0,5) e:editSetMaxLength(3) e:editSetTxt('abcdef') e:editSetInputType(3)\n"
				+ "e:editSetFontHeight(20) e:editSetPassword(true)", 1);
		EditText t = e.et;
		assertEquals("h", t.getHint().toString());
		// editSetAlign(0,5) gives right and bottom gravity.
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, t.getGravity());
		// The max length of 3 cuts the text set after it.
		assertEquals("abc", t.getText().toString());
		assertTrue(t.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(20f, t.getTextSize(), 0);
		// 0x2002 is TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL.
		assertEquals(0x2002, t.getInputType());
		LuaApp.lua("e:editSetInputType(0) e:editSetPassword(false)");
		assertTrue(t.getKeyListener() instanceof DigitsKeyListener);
		assertTrue(t.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		InputMethodManager imm = (InputMethodManager) t.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// With focus held, setting text puts the caret at its end, index 2 for 'xy'.
		t.requestFocus();
		LuaApp.lua("e:editSetTxt('xy')");
		assertEquals(2, t.getSelectionStart());
		imm.showSoftInput(t, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		t.clearFocus();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void webVideoAndBrowseImage() throws Exception {
		png();
		// Empty files make p.html and c.mp4 exist in the app directory; q.html and the a*.mp4
		// names are never written.
		file("p.html", "");
		file("c.mp4", "");
		UIWebView w = root("w=N('UIWebView',50,50) v=N('UIVideoView',50,50) b=N('UIBrowseImage',100,100,'b.png')\n"
				+ "R:groupAddChildWeb(w,-1,0,0) R:groupAddChildVedio(v,-1,0,0) R:groupAddChild(b,-1,0,0)", 1);
		ViewGroup r = MainActivity.viewGroup;
		String d = "file://" + MainActivity.appDir + "/", res = "android.resource://com.nci.cpt/";
		// Pairs of a Lua call and the expected URI. An existing file loads from the app directory,
		// a missing page from the asset path, a URL passes unchanged, and two video names map to
		// raw resources. The first four pairs are checked on the web view, the rest on the video
		// view.
		String[] c = { "w:LoadFile('p.html')", d + "p.html", "w:LoadFile('q.html')", "file:///android_asset/q.html",
				"w:LoadHtml('p.html')", d + "p.html", "w:LoadUrl('http://127.0.0.1/')", "http://127.0.0.1/",
				"v:videoPlay('c.mp4')", d + "c.mp4", "v:videoPlay('a1.mp4')", res + R.raw.heshangmushui,
				"v:videoPlay('a.mp4')", res + R.raw.huoyinglieyan };
		UIVideoView v = (UIVideoView) r.getChildAt(2);
		for (int i = 0; i < c.length; i += 2) {
			LuaApp.lua(c[i]);
			assertEquals(c[i + 1], i < 8 ? shadowOf(w).getLastLoadedUrl() : shadowOf(v).getVideoURIString());
		}
		assertTrue(v.isPlaying());
		LuaApp.lua("v:videoPause()");
		assertFalse(v.isPlaying());
		ViewGroup b = (ViewGroup) r.getChildAt(3);
		run();
		touch(b, ACTION_DOWN, 10, 10);
		touch(b, ACTION_MOVE, 30, 40);
		touch(b, ACTION_UP, 30, 40);
		touch(b, ACTION_DOWN, 0, 0);
		// Pointer 0 stays at (0,0) while pointer 1 moves from x=100 to x=200, so the distance
		// between them doubles.
		b.dispatchTouchEvent(two(ACTION_POINTER_DOWN, 100));
		b.dispatchTouchEvent(two(ACTION_MOVE, 200));
		float[] m = new float[9];
		((ImageView) b.getChildAt(1)).getImageMatrix().getValues(m);
		// Matrix values in row order are scale x, skew x, translate x, skew y, scale y, translate
		// y, then the perspective row; the expected scale is 2.
		assertArrayEquals(new float[] { 2, 0, -10, 0, 2, 60, 0, 0, 1 }, m, 0);
		// Waits until no VideoDelayThread is alive, then idles the app, so nothing from the video
		// calls outlives the test.
		LuaApp.waitUntil(() -> !Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof VideoDelayThread));
		LuaApp.idle();
	}

	/**
	 * Builds a two-pointer event: pointer 0 with id 0 at (0,0) and pointer 1 with id 1 at (x,0).
	 * The trailing arguments give zero meta and button state, precision 1, and zero device, edge
	 * flags, source and flags.
	 */
	static MotionEvent two(int action, float x) {
		PointerProperties[] p = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] c = { new PointerCoords(), new PointerCoords() };
		p[1].id = 1;
		c[1].x = x;
		return obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void animationBatchPlaysThenAppliesFinalStates() throws Exception {
		// The animator's switches are static, so they are reset before the app starts.
		ViewAnimator.enabled = ViewAnimator.playing = false;
		UIViewGroup g = root("g=N('UIViewGroup',100,50) R:groupAddChild(g,-1,0,0) function android_enevt_animation() record('a') end\n"
				+ "A:appGenAnimate(100) A:appDoAnimate() A:appGenAnimate(100)\n"
				+ "g:groupSetXY(40,20) g:groupSetScale(0.5,0.5) g:groupSetAlpha(0.5) A:appDoAnimate() g:groupSetXY(0,0)", 1);
		run();
		// Only one animation event is recorded for the two batches.
		events("a;");
		// A 50x25 box centred where the 100x50 group at (40,20) had its centre (90,45): 90-25=65,
		// and 45-12.5=32.5 kept as 32.
		assertEquals(new Rect(65, 32, 50, 25), new Rect(g.x, g.y, g.width, g.height));
		// The end state is applied to the frame, with translation back to 0 and scale 1, while
		// alpha stays 0.5.
		assertEquals("0.0 1.0 0.5", g.getTranslationX() + " " + g.getScaleX() + " " + g.getAlpha());
		assertFalse(ViewAnimator.isEnabled());
	}

	@Test
	public void dialogsPickersAndToastReachLua() throws Exception {
		// AppSystem.toast is static, so it is cleared before this test starts.
		AppSystem.toast = null;
		LuaApp.start(P + "function android_enevt_alert(b) record('al',b) end\n"
				+ "function android_enevt_datePicker(y,m,d) record('d',y,m,d) end\n"
				+ "function android_enevt_timerPicker(h,m) record('t',h,m) end\n"
				+ "A:appAlert('m','ok','','t')");
		click(AlertDialog.BUTTON_POSITIVE);
		LuaApp.lua("A:appAlert('m','no','yes','t')");
		click(AlertDialog.BUTTON_POSITIVE);
		LuaApp.lua("A:appAlert('m','no','yes','t')");
		click(AlertDialog.BUTTON_NEGATIVE);
		LuaApp.lua("A:appDatePicker()");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
		click(AlertDialog.BUTTON_POSITIVE);
		LuaApp.lua("A:appTimerPicker()");
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(13, 45);
		click(AlertDialog.BUTTON_POSITIVE);
		// A one-button alert reports 0. With two buttons, positive gives 0 and negative 1. The
		// picker's 0-based month 2 arrives in Lua as 3.
		events("al,0;al,0;al,1;d,2024,3,5;t,13,45;");
		LuaApp.lua("A:appShowNotifyBox('h\\ri')");
		// The carriage return is dropped from the shown text.
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		LuaApp.lua("A:appShowNotifyBox('ho')");
		assertEquals("ho", ShadowToast.getTextOfLatestToast());
	}
}
