package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.entity.GoodEntity;
import cn.pg.app.common.entity.ReplyEntity;
import cn.pg.app.common.entity.UserDetailEntity;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.pg.app.ui.custom.pullrefresh.PullToRefreshListView;

/** The rules the browsing jobs rest on: pull to refresh and page, and the parsing of empty and failed answers. */
public class BrowseRulesTest extends BrowseProbe {

	@Test
	public void pullStartsOnlyFromTheListsEdgeAndPastTheThreshold() throws Exception {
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
		assertEquals("[]", pulls.toString());
		list.setSelection(0);
		drag(wrapper, 50, 150);
		drag(wrapper, 50, 150); // again before the refresh completes
		assertEquals("[down]", pulls.toString());
		wrapper.onRefreshComplete();
		toEnd(list);
		drag(wrapper, 50, 150); // down away from the top: the list scrolls
		toEnd(list);
		drag(wrapper, 200, 100);
		assertEquals("[down, up]", pulls.toString());
	}

	@Test
	public void pullDownOnAnEmptyListShowsWhatCameSince() throws Exception {
		loggedIn(a);
		PersonalPhotoActivity mine = launch(PersonalPhotoActivity.class,
				new Intent(app(), PersonalPhotoActivity.class).putExtra("memberid", a.id));
		ListView list = rows(inner(mine, R.id.my_photo_lv_list), 0);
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
		Object first = list.getAdapter();
		pull(theirs.findViewById(R.id.my_photo_lv_list), true);
		idleUntil("page 1 again", () -> list.getAdapter() != first);
		click(row(list, 0), R.id.choice_btn_delete);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		awaitToast("喜欢成功");
	}

	@Test
	public void failedAnswersParseToEmptyLists() throws Exception {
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
		String page = "{\"success\":\"true\",\"Id\":\"m1\",\"Headphoto\":\"\",\"Name\":\"阿甲\",\"SignWord\":\"\","
				+ "\"PhotoNum\":\"0\",\"LikeNum\":\"0\",\"Cjnum\":\"0\",\"PhotoList\":[]}";
		UserDetailEntity first = new UserDetailEntity().getMapEntity(page);
		UserDetailEntity more = new UserDetailEntity().getListEntity(page);
		assertEquals("阿甲 0", first.getUserName() + " " + first.getUserPhotoNum());
		assertTrue(first.getList().isEmpty() && first.getMap().isEmpty() && more.getList().isEmpty());
	}
}
