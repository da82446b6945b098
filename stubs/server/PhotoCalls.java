/*
 * The stand-in server's calls for photos: posting, the lists by tag, match and member, a photo's
 * detail, likes, comments, deleting, and a member's page and achievements.
 */
package server;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Request;
import server.StandInServer.Upload;
import server.Store.Like;
import server.Store.Member;
import server.Store.Photo;
import server.Store.Reply;
import server.Store.Tag;

/**
 * Registers the photo handlers on the server, each a lambda that reads request fields through
 * Request.p, reads or changes the shared Store, and answers with a JSON object whose success field
 * is the string "true" or "false". Photo lists start newest first by reversing Store.photos, are
 * optionally re-sorted by like count, and are then cut with Request.page before photoJson or
 * replyList turns them into cards. Likes live inside each Photo while comments live in
 * Store.replies, so deleting a photo removes its replies explicitly, and like lists are gathered
 * by scanning every photo. To list likes, each one is copied into a Reply with empty info so that
 * replyList can render likes and comments alike. Every handler runs under the server's lock on the
 * store, so the lists are changed without further synchronization.
 */
class PhotoCalls {
	/** Likes, the latest first; among likes of the same second, the later made first. */
	private static final Comparator<Like> LATEST_FIRST = Comparator.comparing((Like l) -> l.time)
			.thenComparing(l -> Integer.parseInt(l.id)).reversed();

	static void register(StandInServer server) {
		final Store s = server.store;
		server.on("uploadPic1", r -> upload(s, r));
		server.on("getPhotoBytTag", r -> {
			List<Photo> list = new ArrayList<Photo>();
			for (Photo p : newestFirst(s)) {
				if (has(p.tags, r.p("tag"))) {
					list.add(p);
				}
			}
			if (r.p("sort").equals("hot")) {
				hottestFirst(list);
			}
			return photoList(s, r.page(list), r.p("memberid"));
		});
		server.on("getPhotoByMatchTop", r -> {
			List<Photo> list = new ArrayList<Photo>();
			for (Photo p : newestFirst(s)) {
				if (has(p.matches, r.p("tag"))) {
					list.add(p);
				}
			}
			return photoList(s, r.page(list), r.p("memberid"));
		});
		server.on("getPhotoDetailById", r -> {
			Photo p = photo(s, r.p("id"));
			if (p == null) {
				return Store.result(false, "照片不存在");
			}
			JSONObject o = photoJson(s, p, r.p("memberid")).put("success", "true");
			JSONArray pics = new JSONArray();
			for (int i = 0; i < p.pics.size(); i++) {
				pics.put(new JSONObject().put("PicPath", p.pics.get(i)).put("Sound", p.sounds.get(i))
						.put("Playtime", p.seconds.get(i)));
			}
			return o.put("Piclist", pics).put("PicTotal", String.valueOf(p.pics.size()));
		});
		server.on("goodPhoto", r -> {
			Photo p = photo(s, r.p("photoid"));
			if (p == null || s.members.get(r.p("memberid")) == null) {
				return Store.result(false, "照片不存在");
			}
			Like like = likeOf(p, r.p("memberid"));
			if (like != null) {
				p.likes.remove(like);
				return Store.result(true, "已取消喜欢").put("flag", "0");
			}
			like = new Like();
			like.id = s.newId();
			like.photoId = p.id;
			like.memberId = r.p("memberid");
			like.time = Store.now();
			p.likes.add(like);
			return Store.result(true, "喜欢成功").put("flag", "1");
		});
		server.on("delPhoto", r -> {
			Photo p = photo(s, r.p("photoid"));
			if (p == null) {
				return Store.result(false, "照片不存在");
			}
			s.photos.remove(p);
			s.replies.removeIf(reply -> reply.photoId.equals(p.id));
			return Store.result(true, "删除成功");
		});
		server.on("replyPhoto", r -> {
			if (photo(s, r.p("photoid")) == null || s.members.get(r.p("memberid")) == null) {
				return Store.result(false, "照片不存在");
			}
			if (r.p("info").trim().isEmpty()) {
				return Store.result(false, "请填写评论内容");
			}
			Reply reply = new Reply();
			reply.id = s.newId();
			reply.photoId = r.p("photoid");
			reply.memberId = r.p("memberid");
			reply.info = r.p("info");
			reply.time = Store.now();
			s.replies.add(reply);
			return Store.result(true, "评论成功");
		});
		server.on("getRelyListByPhotoId", r -> {
			List<Reply> list = new ArrayList<Reply>();
			for (Reply reply : s.replies) {
				if (reply.photoId.equals(r.p("photoid"))) {
					list.add(0, reply);
				}
			}
			return replyList(s, r.page(list));
		});
		server.on("getLikeListByPhoto", r -> {
			Photo p = photo(s, r.p("id"));
			List<Reply> list = new ArrayList<Reply>();
			for (Like like : p == null ? new ArrayList<Like>() : p.likes) {
				Reply row = new Reply();
				row.id = like.id;
				row.photoId = like.photoId;
				row.memberId = like.memberId;
				row.info = "";
				row.time = like.time;
				list.add(0, row);
			}
			return replyList(s, r.page(list));
		});
		server.on("getOtherInfoBigById", r -> {
			Member m = s.members.get(r.p("memberid"));
			if (m == null) {
				return Store.result(false, "会员不存在");
			}
			List<Photo> own = photosOf(s, m.id);
			JSONArray list = new JSONArray();
			for (Photo p : r.page(own)) {
				list.put(photoJson(s, p, m.id));
			}
			return new JSONObject().put("success", "true").put("Id", m.id).put("Headphoto", m.head)
					.put("Name", m.name).put("SignWord", m.signword).put("PhotoNum", String.valueOf(own.size()))
					.put("LikeNum", String.valueOf(likedBy(s, m.id).size()))
					.put("Cjnum", String.valueOf(likesReceived(s, m.id).size())).put("PhotoList", list);
		});
		server.on("getMyLikeList", r -> photoList(s, r.page(likedBy(s, r.p("memberid"))), r.p("memberid")));
		server.on("getMyPhotoList", r -> photoList(s, r.page(photosOf(s, r.p("memberid"))), r.p("memberid")));
		server.on("getMyAchievementList", r -> {
			JSONArray data = new JSONArray();
			for (Like like : r.page(likesReceived(s, r.p("memberid")))) {
				Member liker = s.members.get(like.memberId);
				Photo p = photo(s, like.photoId);
				data.put(new JSONObject().put("id", liker.id).put("login_name", liker.name)
						.put("headpic", liker.head).put("info", "喜欢了你的照片：" + p.info)
						.put("pic", p.pics.get(0)).put("picid", p.id));
			}
			return new JSONObject().put("success", "true").put("data", data);
		});
	}

	/** A photo as PostsTagActivity sends it: img0..n, sound_<i>_<seconds>, pictop, tag_ids, utag, picinfo. */
	private static Object upload(Store s, Request r) throws Exception {
		if (s.members.get(r.p("member_id")) == null || !r.files.containsKey("img0")) {
			return Store.result(false, "发布失败");
		}
		Photo p = new Photo();
		p.id = s.newId();
		p.memberId = r.p("member_id");
		p.info = r.p("picinfo");
		p.time = Store.now();
		for (int i = 0; r.files.containsKey("img" + i); i++) {
			Upload img = r.files.get("img" + i);
			BufferedImage size = ImageIO.read(new ByteArrayInputStream(img.bytes));
			String w = size == null ? "640" : String.valueOf(size.getWidth());
			String h = size == null ? "640" : String.valueOf(size.getHeight());
			p.pics.add(s.save("upload/" + p.id + "_" + i + "_" + w + "_" + h + ".jpg", img.bytes));
			p.sounds.add("");
			p.seconds.add("");
		}
		for (String name : r.files.keySet()) {
			String[] part = name.split("_");
			if (part[0].equals("sound") && part.length == 3 && Integer.parseInt(part[1]) < p.pics.size()) {
				int i = Integer.parseInt(part[1]);
				p.sounds.set(i, s.save("upload/" + p.id + "_" + i + ".amr", r.files.get(name).bytes));
				p.seconds.set(i, part[2]);
			}
		}
		for (String id : ids(r.p("pictop"))) {
			p.matches.add(TagCalls.tag(s, id));
		}
		for (String id : ids(r.p("tag_ids"))) {
			p.tags.add(TagCalls.tag(s, id));
		}
		for (String name : ids(r.p("utag"))) {
			p.tags.add(TagCalls.custom(s, name));
		}
		p.matches.remove(null);
		p.tags.remove(null);
		s.photos.add(p);
		return Store.result(true, "发布成功");
	}

	/** The entries of "|a|b|". */
	private static List<String> ids(String joined) {
		List<String> list = new ArrayList<String>();
		for (String id : joined.split("\\|")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	static Photo photo(Store s, String id) {
		for (Photo p : s.photos) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	static List<Photo> newestFirst(Store s) {
		List<Photo> list = new ArrayList<Photo>(s.photos);
		Collections.reverse(list);
		return list;
	}

	/** Most liked first; the order so far decides among equals. */
	static void hottestFirst(List<Photo> list) {
		list.sort(Comparator.comparingInt((Photo p) -> -p.likes.size()));
	}

	static List<Photo> photosOf(Store s, String memberId) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : newestFirst(s)) {
			if (p.memberId.equals(memberId)) {
				list.add(p);
			}
		}
		return list;
	}

	/** The photos a member likes, the latest like first. */
	static List<Photo> likedBy(Store s, String memberId) {
		List<Like> likes = new ArrayList<Like>();
		for (Photo p : s.photos) {
			Like like = likeOf(p, memberId);
			if (like != null) {
				likes.add(like);
			}
		}
		likes.sort(LATEST_FIRST);
		List<Photo> list = new ArrayList<Photo>();
		for (Like like : likes) {
			list.add(photo(s, like.photoId));
		}
		return list;
	}

	/** The likes a member's photos received, the latest first. */
	static List<Like> likesReceived(Store s, String memberId) {
		List<Like> list = new ArrayList<Like>();
		for (Photo p : s.photos) {
			if (p.memberId.equals(memberId)) {
				list.addAll(p.likes);
			}
		}
		list.sort(LATEST_FIRST);
		return list;
	}

	static Like likeOf(Photo p, String memberId) {
		for (Like like : p.likes) {
			if (like.memberId.equals(memberId)) {
				return like;
			}
		}
		return null;
	}

	private static boolean has(List<Tag> tags, String id) {
		for (Tag t : tags) {
			if (t.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject photoList(Store s, List<Photo> photos, String viewerId) throws Exception {
		JSONArray data = new JSONArray();
		for (Photo p : photos) {
			data.put(photoJson(s, p, viewerId));
		}
		return new JSONObject().put("success", "true").put("data", data);
	}

	/** A photo card, in the keys of the member page's PhotoList items; IsLike is the viewer's. */
	static JSONObject photoJson(Store s, Photo p, String viewerId) throws Exception {
		Member m = s.members.get(p.memberId);
		int sounds = 0;
		for (String sound : p.sounds) {
			sounds += sound.isEmpty() ? 0 : 1;
		}
		int replies = 0;
		for (Reply reply : s.replies) {
			replies += reply.photoId.equals(p.id) ? 1 : 0;
		}
		return new JSONObject().put("PicId", p.id).put("PicPath", p.pics.get(0)).put("NpicPath", p.pics.get(0))
				.put("ImgIsVoice", sounds > 0 ? "true" : "false").put("Picnum", String.valueOf(p.pics.size()))
				.put("Photonum", String.valueOf(p.pics.size())).put("Soundnum", String.valueOf(sounds))
				.put("MemberHeadPic", m.head).put("MemberName", m.name).put("Memberid", m.id)
				.put("PicInfo", p.info).put("Add_time", p.time).put("Goodnum", String.valueOf(p.likes.size()))
				.put("IsLike", likeOf(p, viewerId) != null ? "true" : "false")
				.put("Replynum", String.valueOf(replies)).put("Tags", tagArray(p.tags))
				.put("MatchTops", tagArray(p.matches));
	}

	private static JSONArray tagArray(List<Tag> tags) throws Exception {
		JSONArray a = new JSONArray();
		for (Tag t : tags) {
			a.put(new JSONObject().put("Id", t.id).put("Name", t.name));
		}
		return a;
	}

	/** Comments (or likes) in the keys ReplyEntity reads. */
	static JSONObject replyList(Store s, List<Reply> replies) throws Exception {
		JSONArray data = new JSONArray();
		for (Reply reply : replies) {
			Member m = s.members.get(reply.memberId);
			Photo p = photo(s, reply.photoId);
			data.put(new JSONObject().put("Id", reply.id).put("PicId", reply.photoId).put("MemberHeadPic", m.head)
					.put("MemberName", m.name).put("Memberid", m.id).put("ReplyInfo", reply.info)
					.put("Pic", p == null ? "" : p.pics.get(0)).put("Time", reply.time));
		}
		return new JSONObject().put("success", "true").put("data", data);
	}
}
