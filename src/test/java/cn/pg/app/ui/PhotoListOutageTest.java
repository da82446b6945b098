package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import cn.pg.app.common.entity.ChoiceEntity;
import server.Outage;

/**
 * The daily feed, a tag's photos and a member's page when the network fails (issue 17): a failed first
 * load or pull leaves the list free for the next pull, pulls once the network is back load it, and a
 * failed traffic report leaves the feed's paging alone.
 */
public class PhotoListOutageTest extends BrowseProbe {

	@Test
	public void dailyFeedLoadsAfterAnOutage() throws Exception {
		post(a, "日出", 1, null, "", "");
		loggedIn(b);
		int n;
		synchronized (server.store) {
			n = Math.min(5, server.store.photos.size());
		}
		loadsAfterAnOutage(new Intent(app(), DailyPicksActivity.class), R.id.home_lv_choice, "everyPhoto", n);
	}

	@Test
	public void dailyFeedPagesOnAfterAFailedTrafficReport() throws Exception {
		for (int i = 0; i < 6; i++) {
			post(a, "晚霞" + i, 1, null, "", "");
		}
		loggedIn(b);
		DailyPicksActivity daily;
		ListView list;
		try (Outage o = new Outage(server, "updateflow")) {
			daily = launch(DailyPicksActivity.class);
			list = rows(inner(daily, R.id.home_lv_choice), 5);
			awaitToast("网络不给力啊");
		}
		toEnd(list);
		pull(daily.findViewById(R.id.home_lv_choice), false);
		idleUntil("the next page", () -> list.getAdapter().getCount() > 5);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((ChoiceEntity) list.getAdapter().getItem(i)).getImgId());
		}
		assertEquals(list.getAdapter().getCount(), ids.size());
	}

	@Test
	public void tagPhotosLoadAfterAnOutage() throws Exception {
		String name = "夜跑" + a.id;
		post(a, "夜跑", 1, null, "", "|" + name + "|");
		loggedIn(b);
		// the sort button before any list came
		loadsAfterAnOutage(new Intent(app(), PhotoTypeListActivity.class).putExtra("title", name)
				.putExtra("tagid", tag(name).id), R.id.lv_photo_type, "getPhotoBytTag", 1,
				screen -> click(screen, R.id.tag_btn_Recommend));
	}

	@Test
	public void membersPageLoadsAfterAnOutage() throws Exception {
		post(a, "山谷", 1, null, "", "");
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), UserDetailListActivity.class).putExtra("memberid", a.id),
				R.id.user_info_lv_list, "getOtherInfoBigById", 1);
	}
}
