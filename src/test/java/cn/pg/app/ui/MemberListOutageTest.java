package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;

import org.junit.Test;

import server.Store;

/**
 * The likes, replies and personal lists when the network fails (issue 18): a failed first load or pull
 * leaves the list free for the next pull, and pulls once the network is back load it.
 */
public class MemberListOutageTest extends BrowseProbe {

	@Test
	public void likersLoadAfterAnOutage() throws Exception {
		Store.Photo p = post(a, "猫", 1, null, "", "");
		like(b, p);
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), LikeListActivity.class).putExtra("imgid", p.id),
				R.id.reply_list_lv_listview, "getLikeListByPhoto", 1);
	}

	@Test
	public void likedPhotosLoadAfterAnOutage() throws Exception {
		like(b, post(a, "狗", 1, null, "", ""));
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), PersonalLikeActivity.class).putExtra("memberid", b.id),
				R.id.my_photo_lv_list, "getMyLikeList", 1);
	}

	@Test
	public void likedPhotosGridLoadsAfterAnOutage() throws Exception {
		like(b, post(a, "狗", 1, null, "", ""));
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), PersonalLikeGridActivity.class).putExtra("memberid", b.id),
				R.id.user_info_grid_list, "getMyLikeList", 1);
	}

	@Test
	public void membersPhotosLoadAfterAnOutage() throws Exception {
		post(a, "湖", 1, null, "", "");
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), PersonalPhotoActivity.class).putExtra("memberid", a.id),
				R.id.my_photo_lv_list, "getMyPhotoList", 1);
	}

	@Test
	public void membersPhotosGridLoadsAfterAnOutage() throws Exception {
		post(a, "湖", 1, null, "", "");
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), PersonalPhotoGridActivity.class).putExtra("memberid", a.id),
				R.id.user_info_grid_list, "getMyPhotoList", 1);
	}

	@Test
	public void achievementsLoadAfterAnOutage() throws Exception {
		like(b, post(a, "桥", 1, null, "", ""));
		loggedIn(a);
		loadsAfterAnOutage(new Intent(app(), PersonalGoodActivity.class).putExtra("memberid", a.id),
				R.id.good_lv_listview, "getMyAchievementList", 1);
	}

	@Test
	public void commentsLoadAfterAnOutage() throws Exception {
		Store.Photo p = post(a, "塔", 1, null, "", "");
		reply(b, p, "高");
		loggedIn(b);
		loadsAfterAnOutage(new Intent(app(), ReplyListActivity.class).putExtra("imgid", p.id),
				R.id.reply_list_lv_listview, "getRelyListByPhotoId", 1);
	}

	@Test
	public void commentsOnMyPhotosLoadAfterAnOutage() throws Exception {
		reply(b, post(a, "塔", 1, null, "", ""), "高");
		loggedIn(a);
		loadsAfterAnOutage(new Intent(app(), LookMyReplyActivity.class), R.id.look_my_reply_list_lv,
				"getMyPhotoReplyList", 1);
	}

	/** Everyone's photos, hottest first, show the signed-in member's likes. */
	@Test
	public void everyonesPhotosLoadAfterAnOutageWithMyLikes() throws Exception {
		post(a, "云", 1, null, "", "");
		Store.Photo top;
		int shown;
		synchronized (server.store) {
			top = Collections.max(server.store.photos, Comparator.comparingInt((Store.Photo p) -> p.likes.size()));
			shown = Math.min(5, server.store.photos.size());
		}
		like(b, top);
		loggedIn(b);
		ListView list = loadsAfterAnOutage(new Intent(app(), PersonalReplyActivity.class), R.id.home_lv_choice,
				"everyPhoto", shown);
		View first = row(list, 0);
		assertEquals(top.info, text(first, R.id.choice_tv_title));
		assertEquals(R.drawable.btn_choice_like,
				shadowOf(first.findViewById(R.id.choice_btn_like).getBackground()).getCreatedFromResId());
	}

	/** A comment as ReplyActivity leaves it on the server. */
	private static void reply(Store.Member m, Store.Photo p, String info) {
		Store.Reply reply = new Store.Reply();
		reply.id = "r" + p.id;
		reply.photoId = p.id;
		reply.memberId = m.id;
		reply.info = info;
		reply.time = "2026-01-01 12:00:00";
		synchronized (server.store) {
			server.store.replies.add(reply);
		}
	}
}
