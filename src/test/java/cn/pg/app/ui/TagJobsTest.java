/*
 * Drives the tag and match tabs, an ended match's ranking and the search screen through their
 * views. It checks names, visibilities and the extras of each screen opened. The helpers read row
 * texts after layout() and tap rows as the adapter views hand them on; results and started intents
 * are awaited because they depend on server answers.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import server.Store;

/** Tags, matches, an ended match's ranking and search, through the app's own screens. */
public class TagJobsTest extends AppTest {

	@Test
	public void tagTabShowsMatchesAndHotTagsAndOpensThem() {
		loggedIn(member("18900005001", "阿梅", "pw"));
		PhotoTypeActivity screen = launch(PhotoTypeActivity.class, new Intent(app(), PhotoTypeActivity.class));
		GridView grid = inner(screen, R.id.home_gv_photo_type);
		ExpandableListView list = inner(screen, R.id.home_lv_photo_type);
		idleUntil("tags", () -> grid.getAdapter() != null);
		// names() reads the laid-out cells in order, so this checks the server's order too.
		assertEquals("春日花语 风景 人像 美食 旅行", names(grid));
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Position 2 is the third name in the grid, and it opens the tag list with id 202.
		tap(grid, 2);
		assertOpened(PhotoTypeListActivity.class, "人像", "202");
		tap(grid, 0);
		assertOpened(PhotoMatchListActivity.class, "春日花语", "101");

		click(screen, R.id.photo_type_btn_type);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// The expandable list has group rows in brackets, and these count as positions in tap().
		assertEquals("[摄影大赛] 春日花语 [热门标签] 风景 人像 美食 旅行", names(list));
		tap(list, 1);
		assertOpened(PhotoMatchListActivity.class, "春日花语", "101");
		// Positions run 0 group, 1 match, 2 group, then 3 to 6 for the four hot tags, so 6 is the
		// last of them.
		tap(list, 6);
		assertOpened(PhotoTypeListActivity.class, "旅行", "205");
		click(screen, R.id.photo_type_btn_pic);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void matchTabShowsRunningAndPastMatchesAndOpensThem() {
		loggedIn(member("18900005002", "阿兰", "pw"));
		PhotoMatchActivity screen = launch(PhotoMatchActivity.class, new Intent(app(), PhotoMatchActivity.class));
		GridView grid = inner(screen, R.id.home_gv_photo_type);
		ExpandableListView list = inner(screen, R.id.home_lv_photo_type);
		idleUntil("matches", () -> grid.getAdapter() != null);
		assertEquals("春日花语 城市夜色", names(grid));
		tap(grid, 1);
		assertOpened(PhotoMatchEndListActivity.class, "城市夜色", "102");
		tap(grid, 0);
		assertOpened(PhotoMatchListActivity.class, "春日花语", "101");

		click(screen, R.id.photo_type_btn_type);
		assertEquals("[摄影大赛] 春日花语 [往期比赛回顾] 城市夜色", names(list));
		tap(list, 1);
		assertOpened(PhotoMatchListActivity.class, "春日花语", "101");
		// Position 3 is the first child under the second group, the past match.
		tap(list, 3);
		assertOpened(PhotoMatchEndListActivity.class, "城市夜色", "102");
	}

	@Test
	public void endedMatchShowsItsPlacesAsListAndRankGrids() throws Exception {
		Store.Member m = member("18900005003", "阿强", "pw");
		loggedIn(m);
		// The returned ids name the stored photos. ids[1] is the one the first row shows, and
		// ids[0] is the one the second-place grid shows third.
		String[] ids = TagRulesTest.endedMatchWith(this, m, 1, 4, 0, 2, 3);
		Intent open = new Intent(app(), PhotoMatchEndListActivity.class).putExtra("title", "城市夜色")
				.putExtra("tagid", "102");
		PhotoMatchEndListActivity screen = launch(PhotoMatchEndListActivity.class, open);
		assertEquals("城市夜色", text(screen, R.id.end_match_tv_title));
		ListView list = inner(screen, R.id.end_match_lv_photo_type);
		idleUntil("ranking", () -> list.getAdapter() != null);
		layout();
		// One row for each of the five photos placed.
		assertEquals(5, list.getAdapter().getCount());
		// The sound button is pressed before the picture, so the picture click is checked after
		// another control in the same row has run.
		list.getChildAt(0).findViewById(R.id.choice_img_sound).performClick();
		list.getChildAt(0).findViewById(R.id.choice_img_pic).performClick();
		assertEquals(ids[1], awaitStarted(ShowPicActivity.class).getStringExtra("picid"));
		// Within each place, every row shows its index among the photos of that place, as second
		// place's 1/3 to 3/3.
		assertEquals("第一名(1/1) 第二名(1/3) 第二名(2/3) 第二名(3/3) 第三名(1/10)", ranks(list));

		click(screen, R.id.end_match_btn_pic);
		layout();
		LinearLayout grids = (LinearLayout) screen.findViewById(R.id.photo_match_layout);
		// One grid for each place, and the counts 1, 3 and 1 match the list's places.
		assertEquals(3, grids.getChildCount());
		StringBuilder heads = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			View g = grids.getChildAt(i);
			heads.append(text(g, R.id.rank_tv_num)).append(text(g, R.id.rank_tv_time)).append(' ')
					.append(gridOf(g).getAdapter().getCount()).append(' ');
		}
		assertEquals("第1名2013-10-31 1 第2名2013-10-31 3 第3名2013-10-31 1 ", heads.toString());
		// The third cell of the second-place grid opens that photo's detail.
		gridOf(grids.getChildAt(1)).getChildAt(2).findViewById(R.id.match_img_pic).performClick();
		assertEquals(ids[0], awaitStarted(PhotoDetailActivity.class).getStringExtra("imagId"));

		// This button opens the match's rules screen, whose text comes from the server and is
		// awaited.
		click(screen, R.id.user_info_btn_save);
		MatchRuleActivity rules = launch(MatchRuleActivity.class, awaitStarted(MatchRuleActivity.class));
		idleUntil("the rules", () -> text(rules, R.id.match_rule_tv_rule).startsWith("记录城市的夜晚"));
		assertEquals("截止日期：2013-10-31", text(rules, R.id.match_rule_tv_time));
		click(screen, R.id.end_match_btn_type);
		// Going back to the list view removes the place grids entirely rather than hiding them.
		assertEquals(0, grids.getChildCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void searchOpensResultsByTypeAndKeepsTheHistory() {
		loggedIn(member("18900005004", "阿杰", "pw"));
		// Built through a controller, so it can be destroyed later and the history checked in a
		// fresh screen.
		ActivityController<SearchTagActivity> first = Robolectric
				.buildActivity(SearchTagActivity.class, new Intent(app(), SearchTagActivity.class)).setup();
		SearchTagActivity screen = first.get();
		ListView list = inner(screen, R.id.lv_photo_tag);
		click(screen, R.id.search_iv_btnsearch);
		assertEquals("请输入搜索条件！", ShadowToast.getTextOfLatestToast());
		// The empty search is refused before any adapter is set.
		assertNull(list.getAdapter());

		search(screen, "城市夜色");
		assertEquals("城市夜色 往期比赛", rows(list));
		tap(list, 0);
		assertOpened(PhotoMatchEndListActivity.class, "城市夜色", "102");
		type(screen, R.id.search_edt_title, "春日花语");
		((EditText) screen.findViewById(R.id.search_edt_title)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitRows(list, "春日花语 比赛");
		tap(list, 0);
		assertOpened(PhotoMatchListActivity.class, "春日花语", "101");
		search(screen, "人像");
		tap(list, 0);
		assertOpened(PhotoTypeListActivity.class, "人像", "202");
		search(screen, "没有这个");
		idleUntil("the empty view", () -> screen.findViewById(R.id.lv_photo_no).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// The first screen goes through its full teardown before the second is launched, so the
		// history must outlive the first screen.
		first.pause().stop().destroy();
		SearchTagActivity again = launch(SearchTagActivity.class, new Intent(app(), SearchTagActivity.class));
		ListView history = inner(again, R.id.lv_photo_tag);
		layout();
		// Child 0 is the header row: it reads as history before a search and as results after one.
		assertEquals("搜索历史", text(history.getChildAt(0), R.id.search_head_tv_title));
		BrowseProbe.tap(history.getChildAt(0));
		assertEquals("城市夜色 历史 春日花语 历史 人像 历史 没有这个 历史", rows(history));
		// Position 2 is the second history entry, because the header takes position 0.
		tap(history, 2);
		assertEquals("春日花语", ((TextView) again.findViewById(R.id.search_edt_title)).getText().toString());
		awaitRows(history, "春日花语 比赛");
		assertEquals("搜索结果", text(history.getChildAt(0), R.id.search_head_tv_title));
	}

	private void search(SearchTagActivity screen, String key) {
		type(screen, R.id.search_edt_title, key);
		ListView list = inner(screen, R.id.lv_photo_tag);
		// The old adapter is kept so the wait ends on a new one; a search that reused its adapter
		// would time out here.
		Object before = list.getAdapter();
		click(screen, R.id.search_iv_btnsearch);
		idleUntil("results of " + key, () -> list.getAdapter() != before);
		layout();
	}

	private static void awaitRows(ListView list, String rows) {
		idleUntil("rows " + rows, () -> {
			// Laid out on every poll, so rows() sees the newest children.
			layout();
			return rows.equals(rows(list));
		});
	}

	/** Rows as the search list shows them: name and kind, the header left out. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without a name view, such as the header, are skipped.
			if (row.findViewById(R.id.photo_tag_tv_name) != null) {
				s.append(s.length() > 0 ? " " : "").append(text(row, R.id.photo_tag_tv_name)).append(' ')
						.append(text(row, R.id.photo_tag_tv_type));
			}
		}
		return s.toString();
	}

	/** The place each row shows, scrolling to it (a row is about as tall as the screen). */
	private static String ranks(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is scrolled into view before it is read, and its child index is taken
			// relative to the first visible position.
			list.setSelection(i);
			layout();
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			s.append(i > 0 ? " " : "").append(text(row, R.id.end_match_tv_num)).append(text(row, R.id.end_match_tv_index));
		}
		return s.toString();
	}

	/** Names of the tags a grid or expandable list holds, groups in brackets. */
	private static String names(AdapterView<?> view) {
		layout();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			// A grid cell, an expandable group and an expandable child each use a different name
			// view; the first one found decides the type.
			TextView name = row.findViewById(R.id.tag_tv_name) != null ? (TextView) row.findViewById(R.id.tag_tv_name)
					: row.findViewById(R.id.gp_tv_name) != null ? (TextView) row.findViewById(R.id.gp_tv_name)
							: (TextView) row.findViewById(R.id.ch_tv_name);
			boolean group = name.getId() == R.id.gp_tv_name;
			s.append(i > 0 ? " " : "").append(group ? "[" : "").append(name.getText()).append(group ? "]" : "");
		}
		return s.toString();
	}

	/** A tap on a row as the list or grid hands it on. */
	private static void tap(AdapterView<?> view, int position) {
		layout();
		View row = view.getChildAt(position - view.getFirstVisiblePosition());
		// The id comes from the adapter, unlike tapCell, and the row index allows for scrolling.
		view.performItemClick(row, position, view.getItemIdAtPosition(position));
	}

	private void assertOpened(Class<? extends Activity> cls, String title, String tagId) {
		Intent i = awaitStarted(cls);
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(tagId, i.getStringExtra("tagid"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T inner(Activity a, int id) {
		// The cast is unchecked, like grid() in PostSteps; the caller's declared type fixes T.
		return ((PullToRefreshBase<T>) a.findViewById(id)).getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	private static GridView gridOf(View rankGrid) {
		// Every place grid holds its own pull-to-refresh wrapper with the same id, so each is
		// found from its own grid view.
		return ((PullToRefreshBase<GridView>) rankGrid.findViewById(R.id.rank_gv_grid)).getRefreshableView();
	}
}
