/*
 * Gives the posting tests their shared steps: a member of their own for each test, and the part of
 * the host that the posting screens call on. That part is the camera, which writes a picture to
 * the Uri it is given; the gallery, which answers the chooser with a Media content Uri; and the
 * passing of results between screens. started() is the hinge: it waits for the next started
 * intent, checks it, and keeps it as request, so that camera() and back() answer the right
 * request. The call order follows the app's own flow, posts() then camera() or gallery(), then
 * keep() or filtered(), then describe(), the tag steps, and upload().
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pg.app.common.entity.PostTagEntity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import server.Store;

/**
 * Base of the posting tests: a logged-in member of its own, and the host's part of the posting
 * screens: its camera, its gallery (a media store), and the results handed back between screens.
 */
abstract class PostSteps extends AppTest {
	/**
	 * Static, so it keeps counting across the test instances in one JVM and each test logs in a
	 * member with a new phone number.
	 */
	private static int next;
	Store.Member m;
	/** The intent of the last screen started for a result, to hand its result back with. */
	private Intent request;

	@Before
	public void poster() {
		// the folders FirstActivity makes
		new File("/mnt/sdcard/易拍/resources/").mkdirs();
		new File("/mnt/sdcard/易拍/sound/").mkdirs();
		// The first member made is "18760000001". The %07d pads the counter to seven digits, so
		// the number keeps the same length up to 9999999.
		m = member(String.format("1876%07d", ++next), "发帖人", "pw");
		loggedIn(m);
	}

	/** PostsActivity as HomeActivity's camera button starts it: type "0" camera, "1" gallery. */
	PostsActivity posts(String type) {
		return launch(PostsActivity.class, new Intent(app(), PostsActivity.class).putExtra("type", type));
	}

	/** The next screen the app started, checked by its action or class. */
	Intent started(String what) {
		// A one-element array, because the lambda can only assign through an effectively final
		// holder.
		Intent[] next = new Intent[1];
		idleUntil("start of " + what, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Intent i = next[0];
		// Intents aimed at a class are checked by class name; implicit ones such as the camera or
		// chooser are checked by action.
		assertEquals(what, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		// Kept so that camera() and back() answer exactly this request. A later started() replaces
		// it, so results must be handed back before the next screen is awaited.
		request = i;
		return i;
	}

	/** The host's camera: writes a JPEG of one colour where the intent says, and answers OK. */
	void camera(Activity posts, int color) throws Exception {
		Uri out = started(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The JPEG is written to the file behind the app's EXTRA_OUTPUT Uri, replacing any file
		// already there.
		Files.copy(picture("camera.jpg", 200, 150, color).toPath(), new File(Media.path(out)).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The data intent is null, because the camera answers through the file and not through the
		// result.
		shadowOf(posts).receiveResult(request, Activity.RESULT_OK, null);
	}

	/** The host's gallery, through the chooser: answers with the content Uri of a picture of one colour. */
	void gallery(Activity posts, int color) throws Exception {
		Intent chooser = started(Intent.ACTION_CHOOSER);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// The count of Media files goes into the name, so each picture in one test gets a file
		// name of its own.
		Uri picked = Media.add(picture("gallery" + Media.files.size() + ".jpg", 160, 120, color).getPath());
		// The chooser intent itself is the request answered, and the picked Uri comes back as the
		// result's data.
		shadowOf(posts).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The screen the app started next, launched with its intent. */
	<T extends Activity> T screen(Class<T> cls) {
		return launch(cls, started(cls.getName()));
	}

	/** Hands a finished screen's result back to the one that started it. */
	void back(Activity from, Activity to) {
		// Passes on the code and intent that the finished screen set, so the receiving screen sees
		// the same result the app would deliver.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** One picture through the filter screen, unchanged and without a voice note. */
	void keep(PostsActivity posts) {
		filtered(posts, screen(ImageFilterActivity.class));
		// the screens name their files by the second: the next picture is taken a second later
		long second = System.currentTimeMillis() / 1000;
		idleUntil("the next second", () -> System.currentTimeMillis() / 1000 > second);
	}

	/** Takes the filter screen's result and hands it back. */
	ImageFilterActivity filtered(PostsActivity posts, ImageFilterActivity filter) {
		click(filter, R.id.image_filter_btn_next);
		back(filter, posts);
		return filter;
	}

	/** From the chosen pictures through the text screen to the tag screen, its two tag lists loaded. */
	PostsTagActivity describe(PostsActivity posts, String text) {
		click(posts, R.id.image_post_btn_next);
		PostsContentActivity content = screen(PostsContentActivity.class);
		type(content, R.id.image_post_edt_content, text);
		click(content, R.id.image_post_btn_next);
		PostsTagActivity tags = screen(PostsTagActivity.class);
		// Both grids fill from server answers; tapTag would fail on a missing adapter if this wait
		// were skipped.
		idleUntil("the tag lists", () -> grid(tags, R.id.post_tag_layout_layout1).getAdapter() != null
				&& grid(tags, R.id.post_tag_layout_layout2).getAdapter() != null);
		return tags;
	}

	/** Taps the tag of this name in one of the two tag grids. */
	static void tapTag(PostsTagActivity tags, int gridId, String name) {
		AdapterView<?> grid = grid(tags, gridId);
		// Goes through the adapter's items, not the laid-out views, so a tag is found whether or
		// not its cell has been drawn.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((PostTagEntity) grid.getAdapter().getItem(i)).getTagName().equals(name)) {
				tapCell(grid, i);
				return;
			}
		}
		// Reached only when no item has the name; the test fails with the missing tag named.
		fail("no tag " + name);
	}

	/** Types into the tag box one key at a time, as a keyboard does. */
	static void typeTags(PostsTagActivity tags, String keys) {
		EditText box = tags.findViewById(R.id.image_post_edt_tag);
		for (char key : keys.toCharArray()) {
			// One character per append, so the box's watcher sees every key, including each space
			// that turns a word into a chip.
			box.append(String.valueOf(key));
		}
	}

	/** Uploads from the tag screen; the member's photo list comes next. */
	PersonalPhotoActivity upload(PostsTagActivity tags) {
		click(tags, R.id.image_post_btn_next);
		PersonalPhotoActivity list = screen(PersonalPhotoActivity.class);
		// The photo list must be opened for the logged-in member.
		assertEquals(m.id, list.getIntent().getStringExtra("memberid"));
		return list;
	}

	/** The first row of the member's photo list, laid out. */
	static View firstRow(PersonalPhotoActivity list) {
		ListView rows = grid(list, R.id.my_photo_lv_list);
		idleUntil("the photo list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// Laid out after the adapter fills, so getChildAt(0) returns a real row rather than null.
		layout();
		return rows.getChildAt(0);
	}

	/** Where a finger touches the middle of a view, in window coordinates. */
	static float[] middle(View v) {
		// Layout first, because before it the view's width, height and place are all zero.
		layout();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new float[] { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
	}

	static void touch(Activity a, int action, float[] at) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0. A fresh event is obtained
		// for each touch.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0], at[1], 0));
	}

	/** Holds the record button for this long (real time: the screen counts seconds on a thread). */
	static void hold(ImageFilterActivity filter, long ms) throws InterruptedException {
		float[] button = middle(filter.findViewById(R.id.image_add_sound));
		touch(filter, MotionEvent.ACTION_DOWN, button);
		Thread.sleep(ms);
		touch(filter, MotionEvent.ACTION_UP, button);
	}

	/** Whether a pixel is this colour, give or take what JPEG changes. */
	static boolean near(int rgb, int pixel) {
		// Shifts 0, 8 and 16 take blue, green and red; alpha is ignored. Each channel may differ
		// by up to 8. For example, 0xFF3366CC and 0xFF3A66CC differ by 7 in red, so they count as
		// near.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((rgb >> shift & 0xFF) - (pixel >> shift & 0xFF)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** The list or grid inside a pull-to-refresh wrapper. */
	@SuppressWarnings("unchecked")
	static <T extends AdapterView<?>> T grid(Activity a, int id) {
		// The cast is unchecked: the caller's declared type decides what T is, and a wrong one
		// fails only where the view is used.
		return ((PullToRefreshBase<T>) a.findViewById(id)).getRefreshableView();
	}

	/** Taps a laid-out cell of a grid or list. */
	static void tapCell(AdapterView<?> grid, int position) {
		layout();
		// The position is also passed as the row id. getChildAt(position) assumes the grid is
		// scrolled to its top.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Chooses an entry of the dialog shown last. */
	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The member's photo the stand-in stored last. */
	Store.Photo lastPhoto() {
		// The server thread writes the store, so it is read under the store's own lock.
		synchronized (server.store) {
			List<Store.Photo> photos = server.store.photos;
			// Walks from the end, so the newest photo of this member wins. It returns null when
			// the member has none.
			for (int i = photos.size() - 1; i >= 0; i--) {
				if (photos.get(i).memberId.equals(m.id)) {
					return photos.get(i);
				}
			}
		}
		return null;
	}

	/** A file the stand-in serves back, as the app loads it. */
	static byte[] served(String path) throws Exception {
		// Fetched from the local server's port over a URL stream; the try-with-resources closes
		// the stream even when reading fails.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	static Bitmap servedPicture(String path) throws Exception {
		byte[] b = served(path);
		// BitmapFactory returns null for bytes it cannot decode, so a caller sees null rather than
		// an exception.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
