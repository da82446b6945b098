/*
 * Parses the list of likes a member's photos received, one entity per element of the reply's data
 * array, each pairing the liker with the liked photo. Fields are copied straight from lowercase
 * keys, and only relation can be changed afterwards.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成就实体：会员的照片收到的一个喜欢（id、login_name、headpic为喜欢的人，picid、pic、info为照片）
 */
public class GoodEntity {
	private String id, login_name, headpic, info, pic, picid, relation, email;

	/**
	 * success为"true"时读取data数组，否则返回空列表
	 */
	public List<GoodEntity> getListEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<GoodEntity> list = new ArrayList<GoodEntity>();
		// A missing success, or one other than "true", yields an empty list; a key missing inside
		// an element yields "".
		if (obj.optString("success").equals("true")) {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				GoodEntity ge = new GoodEntity();
				ge.id = item.optString("id");
				ge.login_name = item.optString("login_name");
				ge.headpic = item.optString("headpic");
				ge.info = item.optString("info");
				ge.pic = item.optString("pic");
				ge.picid = item.optString("picid");
				// relation is taken as the server sends it; it is the only field that has a
				// setter.
				ge.relation = item.optString("relation");
				ge.email = item.optString("email");
				list.add(ge);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public String getHeadpic() {
		return headpic;
	}

	public String getInfo() {
		return info;
	}

	public String getPic() {
		return pic;
	}

	public String getPicid() {
		return picid;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getEmail() {
		return email;
	}
}
