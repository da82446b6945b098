/*
 * Parses the current member's profile and counters from one flat JSON object into a new
 * MyInfoEntity, leaving the instance getEntity is called on untouched. Unlike the list parsers
 * there is no success check, so any well-formed object yields an entity, with "" for each missing
 * key. All values stay strings, including the counts.
 */
package cn.pg.app.common.entity;

import org.json.JSONObject;

/**
 * 我的信息：资料、照片数、喜欢数、成就数，以及自上次查看以来新的成就、评论和系统通知数
 */
public class MyInfoEntity {
	/**
	 * Every field starts as "" so a bare instance never returns null from its getters.
	 */
	private String head = "", login_name = "", realName = "", sex = "", sexId = "", brithday = "", tel = "",
			sign_word = "", cjnum = "", sysnum = "", replynum = "", photonum = "", likenum = "", goodnum = "",
			userBG = "";

	/**
	 * 解析会员信息，返回新的实体
	 */
	public MyInfoEntity getEntity(String data) throws Exception {
		// Throws a JSONException if data is not a JSON object.
		JSONObject obj = new JSONObject(data);
		MyInfoEntity me = new MyInfoEntity();
		me.head = obj.optString("head");
		me.login_name = obj.optString("login_name");
		// Some JSON keys differ from the field names: realname fills realName, sexid fills sexId,
		// and wallphoto fills userBG.
		me.realName = obj.optString("realname");
		me.sex = obj.optString("sex");
		me.sexId = obj.optString("sexid");
		me.brithday = obj.optString("brithday");
		me.tel = obj.optString("tel");
		me.sign_word = obj.optString("sign_word");
		me.cjnum = obj.optString("cjnum");
		me.sysnum = obj.optString("sysnum");
		me.replynum = obj.optString("replynum");
		me.photonum = obj.optString("photonum");
		me.likenum = obj.optString("likenum");
		me.goodnum = obj.optString("goodnum");
		me.userBG = obj.optString("wallphoto");
		return me;
	}

	public String getHead() {
		return head;
	}

	public String getLogin_name() {
		return login_name;
	}

	public String getRealName() {
		return realName;
	}

	public String getSex() {
		return sex;
	}

	public String getSexId() {
		return sexId;
	}

	public String getBrithday() {
		return brithday;
	}

	public String getTel() {
		return tel;
	}

	public String getSign_word() {
		return sign_word;
	}

	public String getCjnum() {
		return cjnum;
	}

	public String getSysnum() {
		return sysnum;
	}

	public String getReplynum() {
		return replynum;
	}

	public String getPhotonum() {
		return photonum;
	}

	public String getLikenum() {
		return likenum;
	}

	public String getGoodnum() {
		return goodnum;
	}

	public String getUserBG() {
		return userBG;
	}
}
