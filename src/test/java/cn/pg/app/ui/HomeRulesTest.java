package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.baidu.android.pushservice.PushManager;

import cn.pg.app.common.constant.SystemConfig;
import server.Store;

/** The rules issue 6's jobs rest on: the unread counts and their times, the routing on user_id and isFirst. */
public class HomeRulesTest extends HomeScreens {
	private static final String[] TIMES = { "timerreply", "timecj", "timesys", "read_replytime", "read_cjtime",
			"read_systime" };

	@Test
	public void badgeCountsOnlyNewsSinceTheTimesAndEachListReadClearsItsShare() throws Exception {
		Store.Member me = member("18900006801", "小读", "pw");
		Store.Member old = member("18900006802", "老粉", "pw"), fan = member("18900006803", "新粉", "pw");
		loggedIn(me);
		since(at(-60), at(-60), ""); // no notice read yet: all count
		Store.Photo mine = photo(me, "我的照片");
		like(mine, old, at(-90));
		reply(mine, old, "早就看过", at(-90));
		like(mine, fan, at(-30));
		reply(mine, fan, "真好看", at(-30));
		int notices;
		synchronized (server.store) {
			notices = server.store.notices.size();
		}
		assertEquals(String.valueOf(1 + 1 + notices), badge(home()));

		PersonalActivity area = personal(me);
		read(launch(SystemNoticActivity.class, opens(area, R.id.personal_layout_layout1, SystemNoticActivity.class)), R.id.sys_lv_listview);
		assertEquals("2", badge(home()));
		read(launch(LookMyReplyActivity.class, opens(area, R.id.personal_layout_layout2, LookMyReplyActivity.class)), R.id.look_my_reply_list_lv);
		assertEquals("1", badge(home()));
		read(launch(PersonalGoodActivity.class, opens(area, R.id.user_info_layout_fans, PersonalGoodActivity.class)), R.id.good_lv_listview);
		assertNull(badge(home()));
	}

	private static void read(android.app.Activity screen, int id) {
		ListView rows = list(screen, id);
		idleUntil("the list", () -> rows.getAdapter() != null);
	}

	@Test
	public void welcomeResetsTheUnreadTimesBeforeTheGuideAndAfterAnUpdateOnly() throws Exception {
		loggedIn(member("18900006901", "小欢", "pw"));
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		String longAgo = "2020-01-01 00:00:00";
		// not yet through the guide: every start resets them
		SystemConfig.setSharedPreferences(app(), "version", version);
		welcome(longAgo);
		String now = SystemConfig.getSharedPreferences(app(), "timecj");
		assertNotEquals(longAgo, now);
		for (String key : TIMES) {
			assertEquals(now, SystemConfig.getSharedPreferences(app(), key));
		}
		// through the guide: they stay
		SystemConfig.setSharedPreferences(app(), "isFirst", "false");
		welcome(longAgo);
		for (String key : TIMES) {
			assertEquals(longAgo, SystemConfig.getSharedPreferences(app(), key));
		}
		// a new version starts over, guide included
		SystemConfig.setSharedPreferences(app(), "version", "0.9");
		welcome(longAgo);
		assertNotEquals(longAgo, SystemConfig.getSharedPreferences(app(), "timesys"));
		assertEquals("", SystemConfig.getSharedPreferences(app(), "isFirst"));
		assertEquals(version, SystemConfig.getSharedPreferences(app(), "version"));
	}

	/** A start through the welcome page's enter button, with every unread time at this value. */
	private void welcome(String times) {
		for (String key : TIMES) {
			SystemConfig.setSharedPreferences(app(), key, times);
		}
		opens(launch(WelcomeActivity.class), R.id.welcome_goto, HomeActivity.class);
	}

	@Test
	public void swipingTheWelcomePageAwayOrGoingBackStartsNothing() throws Exception {
		loggedIn(member("18900007001", "小滑", "pw"));
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		((ViewPager) welcome.findViewById(R.id.welcome_page)).setCurrentItem(1);
		assertTrue(welcome.isFinishing());
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		Thread.sleep(6000); // past their 5 s timers
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void launcherAsksForAShortcutUntilTheGuideIsPassed() {
		launch(FirstActivity.class);
		Intent shortcut = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("易拍", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FirstActivity.class.getName(), target.getComponent().getClassName());

		SystemConfig.setSharedPreferences(app(), "isFirst", "false");
		launch(FirstActivity.class);
		assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
	}

	@Test
	public void pushIdsStayOnAnAnswerWithoutThemAndAWifiOnlyDeviceIsHeard() {
		PushManager.startWork(app(), 0, "key");
		shadowOf(Looper.getMainLooper()).idle();
		String channel = SystemConfig.getSharedPreferences(app(), "channelid");
		assertNotEquals("", channel);
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app().getPackageName())
				.putExtra("method", "method_set_tags").putExtra("content", "{\"response_params\":{}}".getBytes()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(channel, SystemConfig.getSharedPreferences(app(), "channelid"));

		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
