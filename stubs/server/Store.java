/*
 * The stand-in server's state while it runs: members, photos with their pictures and voice notes,
 * likes, comments, tags and matches, notices, and the files it serves back.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds all server state in plain lists and maps, which callers must lock through the Store
 * itself. The photos, likes, comments and custom tags made in the shown code all draw ids from one
 * counter, so the first id handed out is "1001". Files are written under dir and read back by
 * their relative path, and a path containing ".." gives null.
 */
public class Store {
	public static class Member {
		public String id, tel, name, password, head = "", wall = "", realname = "", sex = "3", brithday = "",
				signword = "", regtime;
	}

	public static class Photo {
		public String id, memberId, info, time;
		public final List<String> pics = new ArrayList<String>();
		/** Voice note path per picture, "" for none, and its seconds. */
		public final List<String> sounds = new ArrayList<String>();
		public final List<String> seconds = new ArrayList<String>();
		public final List<Tag> tags = new ArrayList<Tag>();
		public final List<Tag> matches = new ArrayList<Tag>();
		public final List<Like> likes = new ArrayList<Like>();
	}

	public static class Like {
		public String id, photoId, memberId, time;
	}

	public static class Reply {
		public String id, photoId, memberId, info, time;
	}

	/** A tag or a match: kind "tag" (hot when hot is set) or "match" (running until its end date passes). */
	public static class Tag {
		public String id, name, kind, color = "", img = "", endDate = "", rule = "";
		public boolean hot, recommended;
	}

	/** A system notice of the server's own data. */
	public static class Notice {
		public String id, info, time;
	}

	final File dir;
	private int nextId = 1000;
	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final List<Photo> photos = new ArrayList<Photo>();
	public final List<Reply> replies = new ArrayList<Reply>();
	public final List<Tag> tags = new ArrayList<Tag>();
	public final List<Notice> notices = new ArrayList<Notice>();
	/** Records the app sends and nothing reads back: feedback, devices, traffic reports. */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> flows = new ArrayList<Map<String, String>>();
	/** SMS codes sent, by phone number; numbers whose code was checked. */
	final Map<String, String> codes = new LinkedHashMap<String, String>();
	final List<String> verified = new ArrayList<String>();

	Store(File dir) {
		this.dir = dir;
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject result(boolean success, String msg) {
		JSONObject o = new JSONObject();
		try {
			o.put("success", success ? "true" : "false");
			o.put("msg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** The SMS code last sent to a number (the stand-in has no SMS gateway: it logs the code instead). */
	public String sentCode(String tel) {
		return codes.get(tel);
	}

	Member memberByTel(String tel) {
		for (Member m : members.values()) {
			if (m.tel.equals(tel)) {
				return m;
			}
		}
		return null;
	}

	/** Stores a file under the given relative path, served back at HTTP/path. */
	String save(String path, byte[] data) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return path;
	}

	byte[] file(String path) throws IOException {
		File f = new File(dir, path);
		if (path.contains("..") || !f.isFile()) {
			return null;
		}
		return Files.readAllBytes(f.toPath());
	}
}
