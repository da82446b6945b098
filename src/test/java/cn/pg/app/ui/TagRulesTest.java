/*
 * Checks three rules the tag screens depend on. The ranking test refills match 102 with fifteen
 * photos of set like counts through endedMatchWith, fetches the match's end list as raw text
 * through get, and parses that one answer both as a flat list and as a TreeMap keyed by place. The
 * history test writes searches through one DBManager, closes it, then reads and edits through new
 * ones. The cell test waits for a tag picture in PhotoTypeActivity's grid, then hands that same
 * cell to the adapter for position 0.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.EndMatchEntity;
import cn.pg.app.common.entity.TagEntity;
import cn.pg.app.common.util.DBManager;
import cn.pg.app.ui.base.CustomApplication;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshGridView;
import server.Store;

/** The rules the tag screens rest on: an ended match's places, the search history, and reused grid cells. */
public class TagRulesTest extends AppTest {

	@Test
	public void rankingGivesOneFirstThreeSecondAndTenThirdPlaces() throws Exception {
		Store.Member m = member("18900005101", "阿华", "pw");
		// Index order matters: 14 likes go to ids[1], 13 to ids[8], 12 to ids[4] and 11 to
		// ids[10], so those lead the list and fill places 1 and 2, while ids[2], with 0 likes, is
		// left out of the 14 ranked entries.
		String[] ids = endedMatchWith(this, m, 3, 14, 0, 7, 12, 1, 9, 5, 13, 2, 11, 6, 10, 4, 8);
		String answer = get(String.format(SystemConfig.URL.matchendlist, "102", m.id));

		List<EndMatchEntity> list = new EndMatchEntity().getListEntity(answer);
		StringBuilder places = new StringBuilder(), likes = new StringBuilder();
		for (EndMatchEntity e : list) {
			// Place and sequence run together with no separator, so place 3, sequence 10 reads as
			// 310.
			places.append(e.getPlaces()).append(e.getSequence()).append(' ');
			likes.append(e.getLikeCount()).append(' ');
		}
		// One first place, three second places and ten third places, each numbered from 1.
		assertEquals("11 21 22 23 31 32 33 34 35 36 37 38 39 310 ", places.toString());
		assertEquals("14 13 12 11 10 9 8 7 6 5 4 3 2 1 ", likes.toString());
		assertEquals(ids[1], list.get(0).getImgId());

		// Keys are place strings in text order, which matches numeric order only while every place
		// is one digit.
		TreeMap<String, List<EndMatchEntity>> map = new EndMatchEntity().getMapEntity(answer);
		assertEquals("[1, 2, 3]", map.keySet().toString());
		assertEquals(Arrays.asList(ids[1]), imgIds(map.get("1")));
		assertEquals(Arrays.asList(ids[8], ids[4], ids[10]), imgIds(map.get("2")));
		assertEquals(imgIds(list.subList(4, 14)), imgIds(map.get("3")));
	}

	@Test
	public void searchHistoryKeepsEachSearchOnceAcrossScreens() {
		// The third add repeats 夜; the query must list it only once, and every entry reads back
		// with type 4 although search sets no type.
		DBManager mgr = new DBManager(app());
		mgr.add(search("夜"));
		mgr.add(search("花"));
		mgr.add(search("夜"));
		// Reopening after closeDB shows the history lives in the database, not in one DBManager
		// instance.
		mgr.closeDB();

		List<TagEntity> history = new DBManager(app()).query();
		StringBuilder s = new StringBuilder();
		for (TagEntity t : history) {
			s.append(t.getTagName()).append(t.getType()).append(' ');
		}
		assertEquals("夜4 花4 ", s.toString());

		DBManager again = new DBManager(app());
		again.updateTag(history.get(1));
		again.deleteTag(history.get(0));
		assertEquals("花", again.query().get(0).getTagName());
		assertEquals(1, again.query().size());
	}

	@Test
	public void aTagCellReusedForAMatchShowsOnlyTheMatchColour() {
		loggedIn(member("18900005201", "阿色", "pw"));
		PhotoTypeActivity screen = launch(PhotoTypeActivity.class, new Intent(app(), PhotoTypeActivity.class));
		GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.home_gv_photo_type)).getRefreshableView();
		idleUntil("tags", () -> grid.getAdapter() != null);
		layout();
		View cell = grid.getChildAt(1); // 风景, with its picture
		ImageView picture = (ImageView) cell.findViewById(R.id.tag_img_pic);
		idleUntil("its picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != CustomApplication.imgload);
		grid.getAdapter().getView(0, cell, grid); // a scroll hands the cell to the match 春日花语
		assertNull(picture.getDrawable());
		// The reused ImageView must lose the tag's bitmap and take the match's colour as its
		// background.
		assertEquals(0xFFE8603C, ((ColorDrawable) picture.getBackground()).getColor());
	}

	/** A search as SearchTagActivity stores it: a list of one entry with only the text. */
	private static List<TagEntity> search(String text) {
		List<TagEntity> list = new ArrayList<TagEntity>();
		TagEntity t = new TagEntity();
		t.setTagName(text);
		list.add(t);
		return list;
	}

	/**
	 * Makes the ended match 102 hold only new photos of this member, one per like count given, and
	 * returns their ids in that order.
	 */
	static String[] endedMatchWith(AppTest test, Store.Member m, int... likes) throws Exception {
		// Clears every photo entered in 102, whether from this test or an earlier one, so only the
		// photos posted below are ranked; each access to the store is locked.
		synchronized (server.store) {
			server.store.photos.removeIf(p -> p.matches.stream().anyMatch(t -> t.id.equals("102")));
		}
		String[] ids = new String[likes.length];
		for (int i = 0; i < likes.length; i++) {
			test.postPhoto(m, "夜景" + i, 1, null, "|102|", "", "");
			synchronized (server.store) {
				Store.Photo p = server.store.photos.get(server.store.photos.size() - 1);
				ids[i] = p.id;
				for (int n = 0; n < likes[i]; n++) {
					Store.Like like = new Store.Like();
					// Each count gets its own like ids and fan member ids, all at one fixed time.
					like.id = p.id + "0" + n;
					like.photoId = p.id;
					like.memberId = "fan" + n;
					like.time = "2013-10-01 12:00:00";
					p.likes.add(like);
				}
			}
		}
		return ids;
	}

	private static List<String> imgIds(List<EndMatchEntity> list) {
		List<String> ids = new ArrayList<String>();
		for (EndMatchEntity e : list) {
			ids.add(e.getImgId());
		}
		return ids;
	}

	private static String get(String url) {
		// The array carries the body out of onSuccess, which FinalHttp posts to the main looper,
		// so the wait below must let that looper run.
		String[] answer = new String[1];
		new FinalHttp().get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				answer[0] = t.toString();
			}
		});
		idleUntil(url, () -> answer[0] != null);
		return answer[0];
	}
}
