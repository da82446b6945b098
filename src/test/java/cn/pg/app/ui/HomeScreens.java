package cn.pg.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;
import server.Store;

/**
 * Base of the home tests: the app as its host holds it once installed, and the news others leave
 * a member: likes and comments on its photos at given times, against the times the app sends for the unread
 * counts.
 */
public abstract class HomeScreens extends AppTest {
	private static final AtomicInteger ids = new AtomicInteger(900000);

	@Before
	public void install() throws Exception {
		grantInstallPermissions(app());
	}

	/** A time as the server keeps it, this many minutes from now. */
	static String at(int minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	/** The times since which the app counts new achievements, comments on my photos and notices. */
	void since(String cj, String replies, String notices) {
		SystemConfig.setSharedPreferences(app(), "timecj", cj);
		SystemConfig.setSharedPreferences(app(), "timerreply", replies);
		SystemConfig.setSharedPreferences(app(), "timesys", notices);
	}

	/** A photo of one picture posted by the member, as the app posts it. */
	Store.Photo photo(Store.Member m, String info) throws Exception {
		postPhoto(m, info, 1, null, "", "", "");
		synchronized (server.store) {
			return server.store.photos.get(server.store.photos.size() - 1);
		}
	}

	static void like(Store.Photo p, Store.Member by, String time) {
		Store.Like like = new Store.Like();
		like.id = String.valueOf(ids.incrementAndGet());
		like.photoId = p.id;
		like.memberId = by.id;
		like.time = time;
		synchronized (server.store) {
			p.likes.add(like);
		}
	}

	static void reply(Store.Photo p, Store.Member by, String info, String time) {
		Store.Reply reply = new Store.Reply();
		reply.id = String.valueOf(ids.incrementAndGet());
		reply.photoId = p.id;
		reply.memberId = by.id;
		reply.info = info;
		reply.time = time;
		synchronized (server.store) {
			server.store.replies.add(reply);
		}
	}

	/** The home tabs of the stored user, once the server has answered its unread counts. */
	static HomeActivity home() {
		HomeActivity home = launch(HomeActivity.class);
		idleUntil("the unread counts", () -> !home.entity.getCjnum().isEmpty());
		return home;
	}

	/** The badge on "我的", or null when none is shown. */
	static String badge(HomeActivity home) {
		View personal = home.findViewById(R.id.radio_personal);
		if (!(personal.getParent() instanceof FrameLayout)) {
			return null;
		}
		View badge = ((FrameLayout) personal.getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
	}

	/** The intent a home tab runs its screen with. */
	static Intent tab(HomeActivity home, String tag) {
		return shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The "personal" tab of the stored user, once its info is shown. */
	static PersonalActivity personal(Store.Member m) {
		PersonalActivity personal = launch(PersonalActivity.class, tab(home(), "personal"));
		idleUntil("my info", () -> m.name.equals(text(personal, R.id.personal_tv_nickname)));
		return personal;
	}

	Intent opens(android.app.Activity a, int id, Class<? extends android.app.Activity> cls) {
		click(a, id);
		return awaitStarted(cls);
	}

	/** The list inside a screen's pull-to-refresh view. */
	static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** A list's row that shows this text, once one does. */
	static View row(ListView list, String text) {
		idleUntil("a row " + text, () -> shownTexts(list).contains(text));
		for (int i = 0;; i++) {
			if (shownTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
	}
}
