package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;
import server.Outage;

/**
 * The match list screens when the network fails (issue 17): a failed first load or pull leaves the
 * list and the grid free for the next pull and pulls once the network is back load them; the mode
 * buttons switch views, and each view pages on its own.
 */
public class MatchListOutageTest extends BrowseProbe {
	/** The screen's list and grid wrappers. */
	private View list, grid;

	@Test
	public void matchListAndGridLoadAfterAnOutage() throws Exception {
		post(a, "春花一", 1, null, "|101|", "");
		loggedIn(b);
		PhotoMatchListActivity screen = openedInAnOutage(PhotoMatchListActivity.class);
		int n = Math.min(5, matchPhotos());
		pull(grid, true);
		rows(inner(screen, R.id.match_gv_photo_type), n);
		click(screen, R.id.match_btn_type);
		pull(list, true);
		rows(inner(screen, R.id.match_lv_photo_type), n);
	}

	@Test
	public void firstCopyLoadsAfterAnOutageAndPagesEachView() throws Exception {
		for (int i = 0; i < 6; i++) {
			post(a, "春花" + i, 1, null, "|101|", "");
		}
		loggedIn(b);
		CopyOfPhotoMatchListActivity screen = openedInAnOutage(CopyOfPhotoMatchListActivity.class);
		pull(grid, true);
		GridView cells = rows(inner(screen, R.id.match_gv_photo_type), 5);
		click(screen, R.id.match_btn_type);
		pull(list, true);
		ListView rows = rows(inner(screen, R.id.match_lv_photo_type), 5);
		twoPages(screen, rows, cells);

		click(screen, R.id.user_info_btn_save);
		assertEquals("101", awaitStarted(MatchRuleActivity.class).getStringExtra("tagid"));
	}

	@Test
	public void secondCopySwitchesViewsLoadsAfterAnOutageAndPagesEachView() throws Exception {
		for (int i = 0; i < 6; i++) {
			post(a, "秋叶" + i, 1, null, "|101|", "");
		}
		loggedIn(b);
		Copy_2_of_PhotoMatchListActivity screen = openedInAnOutage(Copy_2_of_PhotoMatchListActivity.class);
		pull(grid, true);
		GridView cells = rows(((PullToRefreshGridView) grid).getRefreshableView(), 5);
		click(screen, R.id.match_btn_type);
		assertSame(list, shown(screen));
		pull(list, true);
		ListView rows = rows(inner(screen, R.id.match_lv_photo_type), 5);
		twoPages(screen, rows, cells);
	}

	@Test
	public void endedMatchImagesDuringAnOutage() {
		loggedIn(b);
		try (Outage o = new Outage(server, "getSortByMatchId")) {
			PhotoMatchEndListActivity screen = launch(PhotoMatchEndListActivity.class,
					new Intent(app(), PhotoMatchEndListActivity.class).putExtra("title", "城市夜色")
							.putExtra("tagid", "102"));
			awaitToast("网络不给力啊");
			click(screen, R.id.end_match_btn_pic);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_match_scroll_view).getVisibility());
			assertEquals(0, ((ViewGroup) screen.findViewById(R.id.photo_match_layout)).getChildCount());
		}
	}

	/** Pulls up the shown list, then the grid: each gets the second page after its first. */
	private void twoPages(Activity screen, ListView rows, GridView cells) {
		int n = Math.min(10, matchPhotos());
		toEnd(rows);
		pull(list, false);
		rows(rows, n);
		click(screen, R.id.match_btn_pic);
		toEnd(cells);
		pull(grid, false);
		rows(cells, n);
		assertEquals(ids(rows), ids(cells));
	}

	/**
	 * Opens the match screen while the match's photos fail, as a lost network does: a pull down on its
	 * list, then on its grid (the 图片 button shows it), fails and ends.
	 */
	private <T extends Activity> T openedInAnOutage(Class<T> cls) {
		try (Outage o = new Outage(server, "getPhotoByMatchTop")) {
			T screen = launch(cls, match(cls));
			list = shown(screen);
			awaitToast("网络不给力啊");
			pull(list, true);
			settled(list);
			click(screen, R.id.match_btn_pic);
			// the second copy shows the grid in the list's frame
			grid = shown(screen) instanceof PullToRefreshGridView ? shown(screen)
					: screen.findViewById(R.id.match_gv_photo_type);
			pull(grid, true);
			settled(grid);
			return screen;
		}
	}

	/** As the match tag of a photo card starts a match screen. */
	private Intent match(Class<? extends Activity> cls) {
		return new Intent(app(), cls).putExtra("title", tag("101").name).putExtra("tagid", "101");
	}

	/** The view shown in the screen's first frame. */
	private static View shown(Activity screen) {
		return ((ViewGroup) screen.findViewById(R.id.match_layout_layout1)).getChildAt(0);
	}

	private static int matchPhotos() {
		synchronized (server.store) {
			return (int) server.store.photos.stream().filter(p -> p.matches.contains(tag("101"))).count();
		}
	}

	private static String ids(AbsListView v) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			s.append(((ChoiceEntity) v.getAdapter().getItem(i)).getImgId()).append(' ');
		}
		return s.toString();
	}
}
