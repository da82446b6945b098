/*
 * The stand-in server's calls for a member's own area: profile and its pictures, unread counts,
 * notices, comments both ways, the daily feeds, and the device and traffic reports.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Request;
import server.Store.Like;
import server.Store.Member;
import server.Store.Notice;
import server.Store.Photo;
import server.Store.Reply;

class MemberCalls {

	static void register(StandInServer server) {
		final Store s = server.store;
		for (String info : new String[] { "欢迎来到易拍！", "摄影大赛「春日花语」开始了，快来参加吧。" }) {
			Notice n = new Notice();
			n.id = s.newId();
			n.info = info;
			n.time = Store.now();
			s.notices.add(n);
		}
		server.on("getMemberInfoById", r -> {
			Member m = s.members.get(r.p("id"));
			if (m == null) {
				return Store.result(false, "会员不存在");
			}
			int cj = 0, replies = 0, sys = 0;
			for (Like like : PhotoCalls.likesReceived(s, m.id)) {
				cj += !like.memberId.equals(m.id) && after(like.time, r.p("timecj")) ? 1 : 0;
			}
			for (Reply reply : repliesOnPhotosOf(s, m.id)) {
				replies += after(reply.time, r.p("timerreply")) ? 1 : 0;
			}
			for (Notice n : s.notices) {
				sys += after(n.time, r.p("timesys")) ? 1 : 0;
			}
			return new JSONObject().put("success", "true").put("id", m.id).put("head", m.head)
					.put("wallphoto", m.wall).put("login_name", m.name).put("realname", m.realname)
					.put("sex", m.sex).put("sexid", m.sex).put("brithday", brithday(m.brithday))
					.put("tel", m.tel).put("sign_word", m.signword)
					.put("photonum", String.valueOf(PhotoCalls.photosOf(s, m.id).size()))
					.put("likenum", String.valueOf(PhotoCalls.likedBy(s, m.id).size()))
					.put("goodnum", String.valueOf(PhotoCalls.likesReceived(s, m.id).size()))
					.put("cjnum", String.valueOf(cj)).put("replynum", String.valueOf(replies))
					.put("sysnum", String.valueOf(sys));
		});
		server.on("editeMyInfo", r -> {
			Member m = s.members.get(r.p("id"));
			if (m == null || r.p("name").isEmpty()) {
				return Store.result(false, "请输入昵称");
			}
			m.name = r.p("name");
			m.realname = r.p("realname");
			m.sex = r.p("sex");
			m.brithday = r.p("brithday");
			m.tel = r.p("tel").isEmpty() ? m.tel : r.p("tel");
			m.signword = r.p("signword");
			return Store.result(true, "资料已保存");
		});
		server.on("upHeadPic", r -> {
			Member m = s.members.get(r.p("id"));
			if (m == null || !r.files.containsKey("file")) {
				return Store.result(false, "请选择图片");
			}
			m.head = s.save("upload/head_" + m.id + "_" + s.newId() + ".jpg", r.files.get("file").bytes);
			return Store.result(true, "头像已更新");
		});
		server.on("upWallPic", r -> {
			Member m = s.members.get(r.p("id"));
			if (m == null || !r.files.containsKey("file")) {
				return Store.result(false, "请选择图片");
			}
			m.wall = s.save("upload/wall_" + m.id + "_" + s.newId() + ".jpg", r.files.get("file").bytes);
			return Store.result(true, "背景已更新");
		});
		server.on("getSysNotice", r -> {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Notice n : s.notices) {
				rows.add(new Object[] { n.time, new JSONObject().put("PicId", "").put("MemberHeadPic", "yes")
						.put("SysInfo", n.info).put("Picpath", "") });
			}
			for (Like like : PhotoCalls.likesReceived(s, r.p("memberid"))) {
				if (!like.memberId.equals(r.p("memberid"))) {
					rows.add(photoNotice(s, like.photoId, like.time, s.members.get(like.memberId).name + " 喜欢了你的照片"));
				}
			}
			for (Reply reply : repliesOnPhotosOf(s, r.p("memberid"))) {
				rows.add(photoNotice(s, reply.photoId, reply.time,
						s.members.get(reply.memberId).name + " 评论了你的照片：" + reply.info));
			}
			rows.sort((a, b) -> ((String) b[0]).compareTo((String) a[0]));
			JSONArray data = new JSONArray();
			for (Object[] row : r.page(rows)) {
				data.put(row[1]);
			}
			return new JSONObject().put("success", "true").put("data", data);
		});
		server.on("getMyReplyList", r -> {
			List<Reply> mine = new ArrayList<Reply>();
			for (Reply reply : s.replies) {
				if (reply.memberId.equals(r.p("memberid"))) {
					mine.add(0, reply);
				}
			}
			return PhotoCalls.replyList(s, r.page(mine));
		});
		server.on("getMyPhotoReplyList", r -> PhotoCalls.replyList(s, r.page(repliesOnPhotosOf(s, r.p("memberid")))));
		server.on("everyPhoto", r -> {
			List<Photo> list = PhotoCalls.newestFirst(s);
			PhotoCalls.hottestFirst(list);
			return PhotoCalls.photoList(s, r.page(list), r.p("memberid"));
		});
		server.on("getNewPhoto", r -> PhotoCalls.photoList(s, r.page(PhotoCalls.newestFirst(s)), r.p("memberid")));
		server.on("updateflow", r -> record(s.flows, r));
		server.on("addDevice", r -> record(s.devices, r));
	}

	/** Comments that others made on a member's photos, the latest first. */
	private static List<Reply> repliesOnPhotosOf(Store s, String memberId) {
		List<Reply> list = new ArrayList<Reply>();
		for (Reply reply : s.replies) {
			Photo p = PhotoCalls.photo(s, reply.photoId);
			if (p.memberId.equals(memberId) && !reply.memberId.equals(memberId)) {
				list.add(0, reply);
			}
		}
		return list;
	}

	private static Object[] photoNotice(Store s, String photoId, String time, String info) throws Exception {
		Photo p = PhotoCalls.photo(s, photoId);
		return new Object[] { time, new JSONObject().put("PicId", p.id).put("MemberHeadPic", "no")
				.put("SysInfo", info).put("Picpath", p.pics.get(0)) };
	}

	/** Whether a time ("yyyy-MM-dd HH:mm:ss") comes after the one the app sent; none sent counts all. */
	private static boolean after(String time, String since) {
		return time.compareTo(since) > 0;
	}

	/** A birthday as the app sends it (y-M-d) answered as a date and time the app's parser takes. */
	private static String brithday(String date) {
		try {
			return new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new SimpleDateFormat("yyyy-M-d").parse(date));
		} catch (Exception e) {
			return "";
		}
	}

	static JSONObject record(List<Map<String, String>> records, Request r) {
		Map<String, String> f = new LinkedHashMap<String, String>(r.params);
		f.put("time", Store.now());
		records.add(f);
		return Store.result(true, "");
	}
}
