/*
 * Decodes a push message whose payload sits under a "content" key into one flat object of notice,
 * picture, action, chat and sender fields. Only getEntity fills them, and it reads every value
 * from the inner content object, none from the outer envelope. It builds a new instance and leaves
 * the receiver untouched. The class stands alone, without BaseEntity.
 */
package cn.pg.app.common.entity;

import org.json.JSONObject;

public class PushEntity {
	/**
	 * Push信息类
	 */
	private String noticTitle;
	private String noticContent;
	/**
	 * Every field is a string exactly as optString returned it, so after getEntity an absent key
	 * reads as "", while an instance that was never parsed holds null.
	 */
	private String picid, picpath, push_time, action_user_name, action_user_id,
			action_user_head, action_type, action_info, uid, add_time,
			message, receive_headpic, receive_userid, send_headpic, send_userid;

	public PushEntity getEntity(String data) throws Exception {
		PushEntity dse = new PushEntity();
		JSONObject obj = new JSONObject(data);
		// content is fetched as text and parsed again. This works both when it arrives as a JSON
		// string and when it arrives as a nested object, because optString returns the object's
		// JSON text. A missing content key gives "", and parsing that throws JSONException.
		JSONObject content = new JSONObject(obj.optString("content"));
		dse.setNoticTitle(content.optString("title"));
		dse.setNoticContent(content.optString("description"));
		// uid is taken from the push_user_id key; title and description fill the notice pair
		// above.
		dse.setUid(content.optString("push_user_id"));
		dse.setPicid(content.optString("picid"));
		dse.setPicpath(content.optString("picpath"));
		dse.setPush_time(content.optString("push_time"));

		// The five action_* keys map one-to-one onto same-named fields, and action_type is stored
		// as raw text with no check of its values.
		dse.setAction_user_name(content.optString("action_user_name"));
		dse.setAction_user_id(content.optString("action_user_id"));
		dse.setAction_user_head(content.optString("action_user_head"));
		dse.setAction_type(content.optString("action_type"));
		dse.setAction_info(content.optString("action_info"));

		dse.setAdd_time(content.optString("add_time"));
		// The "msg" key fills message, one of the few fields whose key name differs from the field
		// name.
		dse.setMessage(content.optString("msg"));

		// The receiver and the sender each contribute a head picture and a user id, read as plain
		// strings with no URL prefix added.
		dse.setReceive_headpic(content.optString("receive_headpic"));
		dse.setReceive_userid(content.optString("receive_userid"));

		dse.setSend_headpic(content.optString("send_headpic"));
		dse.setSend_userid(content.optString("send_userid"));

		return dse;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String addTime) {
		add_time = addTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReceive_headpic() {
		return receive_headpic;
	}

	public void setReceive_headpic(String receiveHeadpic) {
		receive_headpic = receiveHeadpic;
	}

	public String getReceive_userid() {
		return receive_userid;
	}

	public void setReceive_userid(String receiveUserid) {
		receive_userid = receiveUserid;
	}

	public String getSend_headpic() {
		return send_headpic;
	}

	public void setSend_headpic(String sendHeadpic) {
		send_headpic = sendHeadpic;
	}

	public String getSend_userid() {
		return send_userid;
	}

	public void setSend_userid(String sendUserid) {
		send_userid = sendUserid;
	}

	public String getNoticTitle() {
		return noticTitle;
	}

	public void setNoticTitle(String noticTitle) {
		this.noticTitle = noticTitle;
	}

	public String getNoticContent() {
		return noticContent;
	}

	public void setNoticContent(String noticContent) {
		this.noticContent = noticContent;
	}

	public String getPicid() {
		return picid;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String pushTime) {
		push_time = pushTime;
	}

	public String getAction_user_name() {
		return action_user_name;
	}

	public void setAction_user_name(String actionUserName) {
		action_user_name = actionUserName;
	}

	public String getAction_user_id() {
		return action_user_id;
	}

	public void setAction_user_id(String actionUserId) {
		action_user_id = actionUserId;
	}

	public String getAction_user_head() {
		return action_user_head;
	}

	public void setAction_user_head(String actionUserHead) {
		action_user_head = actionUserHead;
	}

	public String getAction_type() {
		return action_type;
	}

	public void setAction_type(String actionType) {
		action_type = actionType;
	}

	public String getAction_info() {
		return action_info;
	}

	public void setAction_info(String actionInfo) {
		action_info = actionInfo;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
