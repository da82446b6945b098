/*
 * Parses JSON replies into reply records built on BaseEntity's success and msg fields. getEntity
 * keeps only that status pair. getListEntity turns each element of the "data" array into a record
 * with author, text and tag fields. Both methods create new instances and leave the receiver's
 * fields unchanged.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalReplyEntity extends BaseEntity {
	/**
	 * 回复信息类
	 */
	private String atm;
	private String headpic;
	private String id;
	private String info;
	private String login_name;
	private String tagid;
	private String tagname;

	/**
	 * success and msg are copied the same way whatever success holds, and a missing key yields ""
	 * rather than null.
	 */
	public PersonalReplyEntity getEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		PersonalReplyEntity dse = new PersonalReplyEntity();
		String rs = obj.optString("success");
		if (rs.equals("true")) {
			dse.setSuccess(rs);
			dse.setMsg(obj.optString("msg"));
		} else {
			dse.setSuccess(rs);
			dse.setMsg(obj.optString("msg"));
		}
		return dse;
	}

	/**
	 * Returns an empty list unless "success" reads exactly "true"; a JSON boolean true also reads
	 * as "true" through optString. The server's msg never reaches the caller from here.
	 */
	public List<PersonalReplyEntity> getListEntity(String data)
			throws Exception {
		JSONObject obj = new JSONObject(data);
		String rs = obj.optString("success");
		List<PersonalReplyEntity> list = new ArrayList<PersonalReplyEntity>();
		if (rs.equals("true")) {
			// When success is "true", a missing "data" array throws JSONException and a non-object
			// element throws ClassCastException.
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				PersonalReplyEntity dse = new PersonalReplyEntity();
				dse.setAtm(item.optString("atm"));
				dse.setHeadpic(item.optString("headpic"));
				dse.setId(item.optString("id"));
				dse.setLogin_name(item.optString("login_name"));
				dse.setInfo(item.optString("info"));
				dse.setTagid(item.optString("tagid"));
				dse.setTagname(item.optString("tagname"));
				list.add(dse);
			}
			return list;
		} else {
			PersonalReplyEntity dse = new PersonalReplyEntity();
			dse.setSuccess(rs);
			dse.setMsg(obj.optString("msg"));
			return list;
		}
	}

	public String getAtm() {
		return atm;
	}

	public void setAtm(String atm) {
		this.atm = atm;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String loginName) {
		login_name = loginName;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

}
