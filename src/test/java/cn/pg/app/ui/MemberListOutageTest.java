package cn.pg.app.ui;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import server.Outage;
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
		LikeListActivity likers;
		View wrapper;
		try (Outage o = new Outage(server, "getLikeListByPhoto")) {
			likers = launch(LikeListActivity.class, new Intent(app(), LikeListActivity.class).putExtra("imgid", p.id));
			wrapper = likers.findViewById(R.id.reply_list_lv_listview);
			awaitToast("网络不给力啊");
			pull(wrapper, true);
			settled(wrapper);
		}
		pull(wrapper, false);
		settled(wrapper);
		pull(wrapper, true);
		rows(inner(likers, R.id.reply_list_lv_listview), 1);
	}
}
