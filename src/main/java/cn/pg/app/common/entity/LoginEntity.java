/*
 * Holds a logged-in user's id, name, avatar and wall photo read from a JSON reply, plus a password
 * that only its setter fills. getEntity builds a fresh instance and leaves the receiver's own
 * fields untouched.
 */
package cn.pg.app.common.entity;

import org.json.JSONObject;

public class LoginEntity extends BaseEntity {

	private String uid;
	private String name;
	private String pwd;
	private String headimg;
	private String wallPhoto;

	/**
	 * Reads only top-level keys: the user id comes from "id" and the avatar from "headPhoto".
	 * optString gives "" for any missing key, so only malformed JSON makes this throw.
	 */
	public LoginEntity getEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		LoginEntity dse = new LoginEntity();
		dse.setMsg(obj.optString("msg"));
		dse.setWallPhoto(obj.optString("wallPhoto"));
		dse.setUid(obj.optString("id"));
		dse.setHeadimg(obj.optString("headPhoto"));
		dse.setName(obj.optString("name"));
		return dse;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getWallPhoto() {
		return wallPhoto;
	}

	public void setWallPhoto(String wallPhoto) {
		this.wallPhoto = wallPhoto;
	}

}
