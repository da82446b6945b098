/*
 * Gives the browsing tests shared helpers on top of AppTest: each test gets two new members, can
 * post photos and send likes along the app's own HTTP paths and read back what server.store then
 * holds, and drives list widgets by selection, scrolling and synthetic taps. Every read of the
 * store holds its lock. The list helpers end with layout() so child views exist before a test
 * reads them. loadsAfterAnOutage ties these together: it opens a screen while one server method
 * fails and checks that pulls recover once the method works again.
 */
package cn.pg.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.function.Consumer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Before;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import server.Outage;
import server.Store;

/** Base of the browsing tests: two members of their own, their photos, and the list gestures. */
abstract class BrowseProbe extends AppTest {
	/**
	 * Static, so it keeps counting across tests and each member gets a distinct number: the first
	 * test's pair is 18750000001 and 18750000002, the next test's 18750000003 and 18750000004.
	 */
	private static int next;
	Store.Member a, b;

	/**
	 * Runs before every test, so a and b are always freshly made members.
	 */
	@Before
	public void twoMembers() {
		a = member(String.format("1875%07d", ++next), "阿甲", "pw");
		b = member(String.format("1875%07d", ++next), "阿乙", "pw");
	}

	/** Posts a photo as PostsTagActivity sends it and returns it as the stand-in stored it. */
	Store.Photo post(Store.Member m, String info, int pictures, String seconds, String pictop, String utag)
			throws Exception {
		// The empty argument fills the slot between pictop and utag. The result is read back as
		// the last photo in the store's list, so it is this post only if nothing else is posted in
		// between.
		postPhoto(m, info, pictures, seconds, pictop, "", utag);
		synchronized (server.store) {
			return server.store.photos.get(server.store.photos.size() - 1);
		}
	}

	/** A tag or match as the stand-in holds it, by id or name. */
	static Store.Tag tag(String idOrName) {
		synchronized (server.store) {
			// get() throws NoSuchElementException when no tag matches by id or by name, which
			// fails the calling test at this point.
			return server.store.tags.stream().filter(t -> t.id.equals(idOrName) || t.name.equals(idOrName))
					.findFirst().get();
		}
	}

	/** A like (or its taking back) as the card's like button sends it. */
	static void like(Store.Member m, Store.Photo p) {
		// A one-slot array lets the anonymous callback hand the body out. Only onSuccess fills it,
		// so a failed request never satisfies the wait below.
		String[] body = new String[1];
		new FinalHttp().get(String.format(SystemConfig.URL.goodPhoto, p.id, m.id), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				body[0] = t.toString();
			}
		});
		idleUntil("goodPhoto", () -> body[0] != null);
	}

	/** The list or grid inside a pull-to-refresh wrapper. */
	@SuppressWarnings("unchecked")
	static <T extends AbsListView> T inner(Activity a, int id) {
		// The cast is unchecked: the caller chooses T, and a wrong choice surfaces only as a
		// ClassCastException where the caller uses the result.
		return ((PullToRefreshBase<T>) a.findViewById(id)).getRefreshableView();
	}

	/** Waits until the list shows n rows and is laid out. */
	static <T extends AbsListView> T rows(T list, int n) {
		// The count must equal n exactly, so a list that has already passed n never satisfies the
		// wait. layout() afterwards gives the rows their child views.
		idleUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		layout();
		return list;
	}

	/** The laid-out view of a row, scrolled into sight. */
	static View row(AbsListView list, int position) {
		list.setSelection(position);
		layout();
		// getChildAt counts only visible children, so the position is offset by the first visible
		// one: position 5 with rows 3 onward on screen gives child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls the list to its very end, as a fling to the bottom does. */
	static void toEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		layout();
		// setSelection can leave the last row partly below the edge. Half-height scrolls continue
		// until canScrollList(1) reports no more room, and the cap of 20 keeps a list that never
		// settles from looping forever.
		for (int i = 0; i < 20 && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight() / 2);
			layout();
		}
	}

	/** A finger tapping the middle of a view, dispatched from its parent as the window would. */
	static void tap(View v) {
		View parent = (View) v.getParent();
		// The point is in the parent's coordinates: a view with left 10 and width 100 gives x =
		// 60.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share one down time and are 50 ms apart, so the pair reads as a short tap
		// rather than a long press.
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		layout();
	}

	/**
	 * Opens a list screen while the server's method fails, as a lost network does, does what the test
	 * asks meanwhile, and pulls down; once the network is back, pulls up and down: each pull ends, and the
	 * last shows n rows or more.
	 */
	static <L extends AbsListView> L loadsAfterAnOutage(Intent screen, int wrapperId, String method, int n,
			Consumer<Activity> meanwhile) throws Exception {
		Activity shown;
		View wrapper;
		// The outage spans the launch's first load, the meanwhile action and the first pull down.
		// Closing it restores the method before the later pulls run.
		try (Outage o = new Outage(server, method)) {
			// The activity class is taken from the intent's component, so any list screen can be
			// passed in.
			shown = launch(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen);
			wrapper = shown.findViewById(wrapperId);
			awaitToast("网络不给力啊");
			meanwhile.accept(shown);
			pull(wrapper, true);
			// Each pull is left to end before the next begins, so two pulls never overlap.
			settled(wrapper);
		}
		// After the outage, a pull up asks for a further page and the pull down that follows asks
		// for a fresh first page.
		pull(wrapper, false);
		settled(wrapper);
		pull(wrapper, true);
		// at least: a pull up's late answer may add its page to the fresh first one
		L list = inner(shown, wrapperId);
		idleUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		layout();
		return list;
	}

	/**
	 * The same check, with nothing done during the outage.
	 */
	static <L extends AbsListView> L loadsAfterAnOutage(Intent screen, int wrapperId, String method, int n)
			throws Exception {
		return loadsAfterAnOutage(screen, wrapperId, method, n, shown -> {
		});
	}
}
