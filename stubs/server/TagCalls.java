/*
 * The stand-in server's tags and matches, as data of its own, and their calls: the match and tag
 * lists, search, a match's ranking and its rules.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Store.Photo;
import server.Store.Tag;

/**
 * Builds the fixed tags and matches from DATA at registration, saving a 200-by-200 one-colour JPEG
 * for each ordinary tag, then adds handlers that filter Store.tags into lists. A match has ended
 * once its yyyy-MM-dd end date sorts as text before today's date, so "2013-10-31" counts as ended
 * and "2099-12-31" as running. The ranking call sorts the match's photos by likes and gives place
 * 1 to the first photo, place 2 to the next three and place 3 to the next ten.
 */
class TagCalls {
	/** id, name, kind, colour, hot, recommended, end date (matches), rule (matches). */
	private static final String[][] DATA = {
			{ "101", "春日花语", "match", "#E8603C", "", "", "2099-12-31", "拍下身边的春花，每人最多投稿三组；喜欢最多的照片获胜。" },
			{ "102", "城市夜色", "match", "#3C6EE8", "", "", "2013-10-31", "记录城市的夜晚；比赛已结束，按喜欢数排名。" },
			{ "201", "风景", "tag", "#4CAF50", "hot", "recommended", "", "" },
			{ "202", "人像", "tag", "#E91E63", "hot", "recommended", "", "" },
			{ "203", "美食", "tag", "#FF9800", "hot", "", "", "" },
			{ "204", "宠物", "tag", "#795548", "", "recommended", "", "" },
			{ "205", "旅行", "tag", "#009688", "hot", "", "", "" } };

	static void register(StandInServer server) throws Exception {
		final Store s = server.store;
		for (String[] d : DATA) {
			Tag t = new Tag();
			t.id = d[0];
			t.name = d[1];
			t.kind = d[2];
			t.color = d[3];
			t.hot = !d[4].isEmpty();
			t.recommended = !d[5].isEmpty();
			t.endDate = d[6];
			t.rule = d[7];
			if (t.kind.equals("tag")) {
				t.img = s.save("tags/" + t.id + "_200_200.jpg", picture(Color.decode(t.color)));
			}
			s.tags.add(t);
		}
		server.on("getMatchTop", r -> tagList(s, "running"));
		server.on("getMatchTopBefor", r -> tagList(s, "ended"));
		server.on("getTags", r -> tagList(s, "hot"));
		server.on("getRecommendTags", r -> tagList(s, "recommended"));
		server.on("getSeachTag", r -> {
			JSONArray data = new JSONArray();
			for (Tag t : s.tags) {
				if (!r.p("key").isEmpty() && t.name.contains(r.p("key"))) {
					int type = t.kind.equals("tag") ? 3 : ended(t) ? 2 : 1;
					data.put(new JSONObject().put("Id", t.id).put("Name", t.name).put("Type", type));
				}
			}
			return new JSONObject().put("success", "true").put("data", data);
		});
		server.on("getMatchBymatch", r -> {
			Tag t = tag(s, r.p("id"));
			if (t == null || !t.kind.equals("match")) {
				return Store.result(false, "比赛不存在");
			}
			return new JSONObject().put("success", "true").put("Id", t.id).put("Name", t.name).put("Rule", t.rule)
					.put("EndDate", t.endDate);
		});
		server.on("getSortByMatchId", r -> {
			Tag t = tag(s, r.p("id"));
			List<Photo> list = new ArrayList<Photo>();
			for (Photo p : s.photos) {
				if (p.matches.contains(t)) {
					list.add(p);
				}
			}
			PhotoCalls.hottestFirst(list);
			JSONArray data = new JSONArray();
			// places: the first photo is first, the next three second, the next ten third
			int[] winners = { 1, 3, 10 };
			for (int place = 0, i = 0; place < winners.length; place++) {
				for (int seq = 1; seq <= winners[place] && i < list.size(); seq++, i++) {
					data.put(PhotoCalls.photoJson(s, list.get(i), r.p("memberid")).put("Places", String.valueOf(place + 1))
							.put("Sequence", String.valueOf(seq)).put("EndDate", t.endDate));
				}
			}
			return new JSONObject().put("success", "true").put("EndDate", t == null ? "" : t.endDate).put("data", data);
		});
	}

	/** Tags of one kind of list: running or ended matches, hot or recommended tags. */
	private static JSONObject tagList(Store s, String which) throws Exception {
		JSONArray data = new JSONArray();
		for (Tag t : s.tags) {
			boolean match = t.kind.equals("match");
			if (which.equals("running") ? match && !ended(t) : which.equals("ended") ? match && ended(t)
					: which.equals("hot") ? t.hot : t.recommended) {
				data.put(new JSONObject().put("Id", t.id).put("Name", t.name).put("Color", t.color).put("Img", t.img));
			}
		}
		return new JSONObject().put("success", "true").put("data", data);
	}

	private static boolean ended(Tag t) {
		return t.endDate.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	static Tag tag(Store s, String id) {
		for (Tag t : s.tags) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	/** A member's own tag, made the first time its name is used. */
	static Tag custom(Store s, String name) {
		for (Tag t : s.tags) {
			if (t.kind.equals("tag") && t.name.equals(name)) {
				return t;
			}
		}
		Tag t = new Tag();
		t.id = s.newId();
		t.name = name;
		t.kind = "tag";
		s.tags.add(t);
		return t;
	}

	/** A small picture of one colour, for a tag's image. */
	private static byte[] picture(Color color) throws Exception {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
