/*
 * Checks the list behaviour that the browsing screens share, and the entity parsers behind them.
 * The pull tests post photos through BrowseProbe, log in as a or b, open a screen and drive its
 * pull-to-refresh wrapper with drags and pulls, recording which refresh callbacks fire. The parser
 * tests feed fixed JSON answers to the entity classes and expect empty lists. The like tests check
 * that when a like's answer arrives after its row view was rebound to another row, the first row's
 * count changes and the second row's does not, on three screens and on the feed adapter.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.entity.GoodEntity;
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.common.entity.UserDetailEntity;
import cn.pg.app.ui.adapter.CopyOfDailyPicksAdapter;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;
import server.Outage;
import server.Store;

/** The rules the browsing jobs rest on: pull to refresh and page, and the parsing of empty and failed answers. */
public class BrowseRulesTest extends BrowseProbe {

	@Test
	public void pullStartsOnlyFromTheListsEdgeAndPastTheThreshold() throws Exception {
		// The tag name carries a's id, and each post passes it between bars as utag, so all three
		// photos fall under one tag that tag(name) can find.
		String name = "登山" + a.id;
		for (int i = 0; i < 3; i++) {
			post(a, "登山" + i, 1, null, "", "|" + name + "|");
		}
		loggedIn(b);
		PhotoTypeListActivity screen = launch(PhotoTypeListActivity.class, new Intent(app(),
				PhotoTypeListActivity.class).putExtra("title", name).putExtra("tagid", tag(name).id));
		PullToRefreshListView wrapper = (PullToRefreshListView) screen.findViewById(R.id.lv_photo_type);
		ListView list = rows(wrapper.getRefreshableView(), 3);
		List<String> pulls = new ArrayList<String>();
		// From here the wrapper reports pulls to this listener, which only records their
		// direction, so the list's contents stay at three rows.
		wrapper.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				pulls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				pulls.add("up");
			}
		});
		drag(wrapper, 50, 80); // 30 px: short of the 40 px
		drag(wrapper, 200, 100); // up while the last row is still below
		// Neither drag above has fired a callback.
		assertEquals("[]", pulls.toString());
		// Back at the top, the list's upper edge is reachable again for a pull down.
		list.setSelection(0);
		drag(wrapper, 50, 150);
		drag(wrapper, 50, 150); // again before the refresh completes
		// The drag made while refreshing adds nothing, so only one down is recorded.
		assertEquals("[down]", pulls.toString());
		// Ends the refresh so that the next pull is accepted.
		wrapper.onRefreshComplete();
		toEnd(list);
		drag(wrapper, 50, 150); // down away from the top: the list scrolls
		// toEnd runs again because the down drag in the middle may have scrolled the list away
		// from its end.
		toEnd(list);
		drag(wrapper, 200, 100);
		assertEquals("[down, up]", pulls.toString());
	}

	@Test
	public void pullDownOnAnEmptyListShowsWhatCameSince() throws Exception {
		loggedIn(a);
		PersonalPhotoActivity mine = launch(PersonalPhotoActivity.class,
				new Intent(app(), PersonalPhotoActivity.class).putExtra("memberid", a.id));
		// A count of 0 waits for an adapter with no rows, meaning the first load has answered and
		// was empty.
		ListView list = rows(inner(mine, R.id.my_photo_lv_list), 0);
		// Posted after the screen loaded, so only the pull down can bring this photo in.
		post(a, "新照", 1, null, "", "");
		pull(mine.findViewById(R.id.my_photo_lv_list), true);
		rows(list, 1);
	}

	@Test
	public void pullDownOnAnotherMembersPhotosKeepsThemTheirs() throws Exception {
		post(a, "他的照片", 1, null, "", "");
		loggedIn(b);
		PersonalPhotoActivity theirs = launch(PersonalPhotoActivity.class,
				new Intent(app(), PersonalPhotoActivity.class).putExtra("memberid", a.id));
		ListView list = rows(inner(theirs, R.id.my_photo_lv_list), 1);
		// The adapter from before the pull. The wait below needs a different adapter object, which
		// shows that the refresh has answered.
		Object first = list.getAdapter();
		pull(theirs.findViewById(R.id.my_photo_lv_list), true);
		idleUntil("page 1 again", () -> list.getAdapter() != first);
		// On another member's photo this button likes the photo: no confirmation dialog appears,
		// only the like toast.
		click(row(list, 0), R.id.choice_btn_delete);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		awaitToast("喜欢成功");
	}

	@Test
	public void failedAnswersParseToEmptyLists() throws Exception {
		// The answer has no data field, and each parser is expected to return an empty list for it
		// rather than throw.
		String failed = "{\"success\":\"false\",\"msg\":\"照片不存在\"}";
		assertTrue(new ChoiceEntity().getListEntity(failed).isEmpty());
		assertTrue(new ChoiceEntity().getListDetailEntity(failed).isEmpty());
		assertTrue(new GoodEntity().getListEntity(failed).isEmpty());
		assertTrue(new ReplyEntity().getListEntity(failed).isEmpty());
	}

	@Test
	public void emptyAnswersParseToEmptyListsAndAMembersPageToItsHeader() throws Exception {
		String empty = "{\"success\":\"true\",\"data\":[]}";
		assertTrue(new ChoiceEntity().getListEntity(empty).isEmpty());
		assertTrue(new GoodEntity().getListEntity(empty).isEmpty());
		assertTrue(new ReplyEntity().getListEntity(empty).isEmpty());
		// A member page with an empty PhotoList. Both getMapEntity and getListEntity are fed the
		// same answer: the first must carry the header fields, and neither may hold any photos.
		String page = "{\"success\":\"true\",\"Id\":\"m1\",\"Headphoto\":\"\",\"Name\":\"阿甲\",\"SignWord\":\"\","
				+ "\"PhotoNum\":\"0\",\"LikeNum\":\"0\",\"Cjnum\":\"0\",\"PhotoList\":[]}";
		UserDetailEntity first = new UserDetailEntity().getMapEntity(page);
		UserDetailEntity more = new UserDetailEntity().getListEntity(page);
		assertEquals("阿甲 0", first.getUserName() + " " + first.getUserPhotoNum());
		assertTrue(first.getList().isEmpty() && first.getMap().isEmpty() && more.getList().isEmpty());
	}

	@Test
	public void aLikeAnsweredAfterItsRowScrolledAwayTogglesTheRowLiked() throws Exception {
		String name = "溜达" + a.id;
		// Only this photo gets a seconds value. It later sits at row 0 of the tag list, and the
		// sound icon there must open it.
		Store.Photo voiced = post(a, "溜达0", 1, "2", "", "|" + name + "|");
		post(a, "溜达1", 1, null, "", "|" + name + "|");
		like(a, voiced);
		// b likes one of a's untagged photos and one of its own, which gives b's liked list its
		// two rows.
		like(b, post(a, "溜达2", 1, null, "", ""));
		like(b, post(b, "溜达3", 1, null, "", ""));
		loggedIn(b);
		// b's liked list is the first of the four lists that the like check runs on.
		likeWhileScrolledAway(rows(inner(launch(PersonalLikeActivity.class, new Intent(app(),
				PersonalLikeActivity.class).putExtra("memberid", b.id)), R.id.my_photo_lv_list), 2));
		PhotoTypeListActivity screen = launch(PhotoTypeListActivity.class, new Intent(app(),
				PhotoTypeListActivity.class).putExtra("title", name).putExtra("tagid", tag(name).id));
		ListView list = rows(inner(screen, R.id.lv_photo_type), 2);
		likeWhileScrolledAway(list);
		// TagRulesTest sets up an ended match. The length of the returned array is the row count
		// the ranking list must reach.
		String[] ended = TagRulesTest.endedMatchWith(this, a, 2, 1);
		ListView ranking = inner(launch(PhotoMatchEndListActivity.class, new Intent(app(),
				PhotoMatchEndListActivity.class).putExtra("title", "城市夜色").putExtra("tagid", "102")),
				R.id.end_match_lv_photo_type);
		likeWhileScrolledAway(rows(ranking, ended.length));

		// the feed adapter's copy over the same rows: its likes, its voice icon and its picture heights
		List<ChoiceEntity> items = new ArrayList<ChoiceEntity>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add((ChoiceEntity) list.getAdapter().getItem(i));
		}
		// The same items under CopyOfDailyPicksAdapter, so the like check also runs through that
		// adapter's getView.
		list.setAdapter(new CopyOfDailyPicksAdapter(screen, app(), items));
		likeWhileScrolledAway(rows(list, 2));
		row(list, 0).findViewById(R.id.choice_img_sound).performClick();
		assertEquals(voiced.id, awaitStarted(ShowPicActivity.class).getStringExtra("picid"));
		// an 80x60 picture fills the 480 px reference width at density 1, and 1080 px at density 3
		assertEquals(360, row(list, 0).findViewById(R.id.choice_img_pic).getLayoutParams().height, 1);
		// At density 3 the reference width becomes 1080, so the height is 1080 × 60 / 80 = 810.
		SystemConfig.setSharedPreferences(app(), "density", "3.0");
		// Setting the same adapter again makes the list rebuild its rows, so they read the new
		// density.
		list.setAdapter(list.getAdapter());
		assertEquals(810, row(list, 0).findViewById(R.id.choice_img_pic).getLayoutParams().height, 1);
	}

	@Test
	public void downloadBeforeThePicturesCameDoesNothing() throws Exception {
		Store.Photo p = post(a, "远山", 1, null, "", "");
		loggedIn(b);
		// Photo detail fails for the whole life of the screen, so its pictures never arrive. The
		// download button must then open no dialog.
		try (Outage outage = new Outage(server, "getPhotoDetailById")) {
			ShowPicActivity show = launch(ShowPicActivity.class,
					new Intent(app(), ShowPicActivity.class).putExtra("picid", p.id));
			awaitToast("网络不给力啊");
			click(show, R.id.user_detail_btn_download);
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	/** Likes the first row; before the answer, a scroll hands the row's view to the second row. */
	private static void likeWhileScrolledAway(AbsListView list) {
		// Both counts are read before the click. Each is the shown count text, or "" when the
		// count is hidden.
		String first = likes(list, 0), second = likes(list, 1);
		View view = row(list, 0);
		ShadowToast.reset();
		// This click's request is the one whose answer the test waits for.
		click(view, R.id.choice_btn_like);
		// Before the answer comes, row 1's data is bound into the same view, as recycling on
		// scroll does. The answer must still apply to row 0.
		list.getAdapter().getView(1, view, list);
		// Any toast marks the answer, because the toasts were reset just before the click.
		idleUntil("the answer", () -> ShadowToast.shownToastCount() > 0);
		// Row 0's count changed and row 1's stayed as it was, so the answer did not land on the
		// reused view.
		assertNotEquals(first, likes(list, 0));
		assertEquals(second, likes(list, 1));
	}

	/** The like count a row shows, "" when it shows none. */
	private static String likes(AbsListView list, int position) {
		TextView count = (TextView) row(list, position).findViewById(R.id.choice_tv_like_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}
}
