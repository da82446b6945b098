/*
 * Shared base for the Robolectric UI tests. It starts one HTTP server for the whole JVM and points
 * the app at it through a system property. It offers helpers to launch screens, type, click and
 * read texts. Other helpers turn the main looper until an asynchronous answer lands, or dispatch
 * synthetic touch drags. It also seeds members, pictures and posts straight into server.store.
 * Before each test, a content provider registered under the MediaStore authority maps content Uris
 * to file paths.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.util.MD5Check;
import server.StandInServer;
import server.Store;

/**
 * Base of the app's tests: the app runs under Robolectric against the stand-in server on loopback,
 * started once and pointed at through the pg.server setting before SystemConfig is first touched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so the server starts once, when the first subclass loads, and every test shares it.
	 * server.store is never cleared here, so data from earlier tests remains.
	 */
	protected static final StandInServer server = startServer();

	private static StandInServer startServer() {
		try {
			StandInServer s = StandInServer.start(0);
			// The URL is built from s.port(), not from the 0 passed to start.
			System.setProperty("pg.server", "http://127.0.0.1:" + s.port());
			return s;
		} catch (Exception e) {
			// Wrapped unchecked because a static initializer cannot throw checked exceptions. A
			// failure here makes every subclass fail to load.
			throw new IllegalStateException(e);
		}
	}

	/** Each test starts as a new process of the app would, the reply flags cleared, on a host with a media store. */
	@Before
	public void freshProcess() {
		// The reply flags are static fields, so a previous test's reply state would carry over
		// without this reset.
		SystemConfig.Reply.Postion = -1;
		SystemConfig.Reply.IsReply = false;
		// files is static too. Clearing it restarts Uri numbering at 0, so indexes match only this
		// test's files.
		Media.files.clear();
		// Registered again after the list is cleared, under the media authority the app queries.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The host's media store: files offered by the gallery, and the file a camera is given to write (an app for
	 * SDK 17 has it scanned into a content Uri), each with its "_data" path.
	 */
	public static class Media extends ContentProvider {
		/**
		 * A Uri's last path segment is an index into this list, so add and path stay in step only
		 * while entries are never removed during a test.
		 */
		static final List<String> files = new ArrayList<String>();

		static Uri add(String path) {
			files.add(path);
			return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
		}

		static String path(Uri uri) {
			// A Uri this provider did not hand out throws NumberFormatException or
			// IndexOutOfBoundsException here.
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// scan_file: a file:// output of the camera becomes a content Uri, as on the device
			Bundle out = new Bundle();
			// The method name is ignored: arg is always registered as a new path, and its content
			// Uri is returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Always one row with one _data column, whatever projection, selection or order was
			// asked for.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path(uri) });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: the app's HTTP answers arrive through it. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		// counted in rounds: Robolectric's clock stands still while the looper is paused
		for (int round = 0;; round++) {
			// Runs everything queued on the main looper, which is where the asynchronous callbacks
			// land.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// 1500 rounds with a 10 ms sleep each is about 15 s of wall time, plus the idling
			// itself, before the test fails.
			if (round > 1500) {
				fail("timed out waiting for " + what);
			}
			try {
				// The sleep gives real time to work on other threads, which the idle above does
				// not wait for.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until a toast with this text is shown. */
	protected static void awaitToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text in this test
		// satisfies the wait at once.
		idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static AlertDialog awaitDialog() {
		// A dialog from earlier in the test that is still showing also satisfies this wait.
		idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the app starts the given activity, and returns its intent. */
	protected Intent awaitStarted(Class<? extends Activity> cls) {
		// A one-slot array lets the lambda hand the Intent out. getNextStartedActivity removes it
		// from the queue, so each start is seen once.
		Intent[] next = new Intent[1];
		idleUntil("start of " + cls.getSimpleName(), () -> {
			next[0] = shadowOf(app()).getNextStartedActivity();
			return next[0] != null;
		});
		// If the app started a different activity first, this assertion fails rather than waiting
		// for the expected one.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		// setup() runs the activity through create, start, resume and visible, so its views exist
		// when the call returns.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	protected static void click(View v, int id) {
		// performClick returns false when no click listener is set, which fails the test with the
		// resource name. A missing id throws NullPointerException instead.
		if (!v.findViewById(id).performClick()) {
			fail("nothing handles a click on " + v.getResources().getResourceEntryName(id));
		}
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		// The id must name a TextView or a subclass such as a Button.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Lets a layout pass run (the clock stands still otherwise). */
	protected static void layout() {
		// Moves the paused clock forward by 1 s, so delayed messages such as layout passes run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * A finger pulling a pull-to-refresh wrapper down (from y 50 to 150) or up (from 200 to 100), in its
	 * coordinates; then the 2 s the list screens wait before they ask the server.
	 */
	protected static void pull(View wrapper, boolean down) {
		drag(wrapper, down ? 50 : 200, down ? 150 : 100);
		// 2100 ms covers the 2 s wait with 100 ms to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/** Waits until a pull-to-refresh wrapper has ended its refresh or load, free for the next pull. */
	protected static void settled(View wrapper) {
		// Both markers are searched for among the texts shownTexts collects, so only a visible
		// header or footer keeps the wait going.
		idleUntil("the pull to end", () -> !shownTexts(wrapper).contains("正在刷新…")
				&& !shownTexts(wrapper).contains("正在加载…"));
	}

	/** A finger dragged from y to y in four moves, dispatched to the view in its coordinates. */
	protected static void drag(View v, float from, float to) {
		// Lays the view out first, so it has a size and position before it receives touches.
		layout();
		long t = SystemClock.uptimeMillis();
		// x stays at 100, and every event shares the down time t, so they form one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 4; i++) {
			// Move i puts y at from + (to - from) * i / 4. For 50 to 150 that is 75, 100, 125 and
			// 150, at 10 ms steps.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100,
					from + (to - from) * i / 4, 0));
		}
		// UP comes at t + 50, 10 ms after the last move, at the end point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** A member as sign-up leaves it, with its password stored as MD5. */
	protected static Store.Member member(String tel, String name, String password) {
		// Builds and inserts while holding the store's monitor, as every reader of members in
		// these tests does.
		synchronized (server.store) {
			Store.Member m = new Store.Member();
			// The id is m plus the number, so a second call with the same number replaces the
			// earlier member in the map.
			m.id = "m" + tel;
			m.tel = tel;
			m.name = name;
			// Stored as the digest, matching what AccountJobsTest expects after sign-up.
			m.password = MD5Check.get32MD5(password);
			server.store.members.put(m.id, m);
			return m;
		}
	}

	/** Logs the app in as this member, as LoginActivity stores it, with the screen WelcomeActivity stores. */
	protected void loggedIn(Store.Member m) {
		// Only local preferences are written here, nothing goes to the server. The keys must be
		// the ones the app reads back.
		SystemConfig.setSharedPreferences(app(), "user_id", m.id);
		SystemConfig.setSharedPreferences(app(), "user_logintel", m.tel);
		SystemConfig.setSharedPreferences(app(), "user_loginname", m.name);
		// The sizes come from the test display, so anything the app lays out from these values
		// matches the screen under test.
		DisplayMetrics screen = app().getResources().getDisplayMetrics();
		SystemConfig.setSharedPreferences(app(), "devicewidth", screen.widthPixels + "");
		SystemConfig.setSharedPreferences(app(), "deviceheight", screen.heightPixels + "");
		SystemConfig.setSharedPreferences(app(), "density", screen.density + "");
	}

	/** A JPEG picture of one colour, as the app saves them. */
	protected File picture(String name, int width, int height, int color) throws Exception {
		// An ARGB_8888 bitmap filled with one colour, saved as a JPEG at quality 90 in the cache
		// directory. A file with the same name is overwritten.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File f = new File(app().getCacheDir(), name);
		// try-with-resources closes the stream before the File is returned, so the file is
		// complete when read.
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/**
	 * Posts a photo for a member as PostsTagActivity sends it (uploadPic1): the pictures, a voice note on
	 * the first one when seconds is not null, match ids, recommended tag ids and custom tag names as "|a|b|".
	 */
	protected void postPhoto(Store.Member m, String info, int pictures, String seconds, String pictop,
			String tagIds, String utag) throws Exception {
		AjaxParams ap = new AjaxParams();
		ap.put("m", "uploadPic1");
		ap.put("member_id", m.id);
		ap.put("pictop", pictop);
		ap.put("picinfo", info);
		for (int i = 0; i < pictures; i++) {
			// Picture i is 80 + 40·i pixels wide and 60 high: 80×60, 120×60 and so on. The names
			// post0.jpg, post1.jpg and so on are read again by later checks on downloads.
			ap.put("img" + i, picture("post" + i + ".jpg", 80 + 40 * i, 60, 0xFF3366CC));
		}
		if (seconds != null) {
			File sound = new File(app().getCacheDir(), "note.amr");
			// A few bytes written as text, enough to travel as a file part.
			Files.write(sound.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
			// The part name carries picture index 0 and the seconds: sound_0_1 for a one-second
			// note.
			ap.put("sound_0_" + seconds, sound);
		}
		ap.put("tag_ids", tagIds);
		ap.put("utag", utag);
		String[] answer = new String[1];
		// Sent through the app's own FinalHttp client to the app's upload URL.
		new FinalHttp().post(SystemConfig.URL.uploadPic, ap, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				answer[0] = t.toString();
			}
		});
		// Only onSuccess fills the answer, so a failed request ends in the wait's timeout.
		idleUntil("uploadPic1", () -> answer[0] != null);
		// The reply must be exactly this JSON, including key order.
		assertEquals("{\"success\":\"true\",\"msg\":\"发布成功\"}", answer[0]);
	}

	/** The permissions the manifest asks for: a device grants them all at install to an app for SDK 17. */
	static void grantInstallPermissions(Application app) throws Exception {
		// Grants every permission the manifest requests, read from the package info.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** What a user reads on a screen: its shown texts, and the hints of empty fields in brackets. */
	static List<String> shownTexts(View v) {
		// Depth first, each parent before its children in child order. A hidden parent adds
		// nothing, and neither do its children, since isShown is false for them too.
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView && v.isShown()) {
			TextView tv = (TextView) v;
			// A field with text gives its text. An empty one gives its hint in brackets. An empty
			// one without a hint gives nothing.
			if (tv.getText().length() > 0) {
				texts.add(tv.getText().toString());
			} else if (tv.getHint() != null && tv.getHint().length() > 0) {
				texts.add("[" + tv.getHint() + "]");
			}
		}
		// The loop condition also checks instanceof, so a plain view runs zero iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}
}
