/*
 * Parses a reply-list JSON response into ReplyEntity records, one per element of "data". Each
 * record carries the reply id, picture id and path, the member's name, id and head picture, the
 * text and the time. Only getListEntity parses; the other methods are plain accessors.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyEntity extends BaseEntity {
	/**
	 * 回复信息类
	 */
	private String replyId, picId, memberHeadPic, memberName, memberid,
			replyInfo, time,picpath;

	/**
	 * Returns an empty list unless "success" reads "true"; with no "success" key optString yields
	 * "" and the result is likewise empty. Each element's keys are capitalised; for example, "Id"
	 * fills replyId.
	 */
	public List<ReplyEntity> getListEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		String rs = obj.optString("success");
		List<ReplyEntity> list = new ArrayList<ReplyEntity>();
		if (rs.equals("true")) {
			// With success true, a missing "data" array throws JSONException and a non-object
			// element throws ClassCastException.
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				ReplyEntity dse = new ReplyEntity();
				dse.setReplyId(item.optString("Id"));
				dse.setPicId(item.optString("PicId"));
				dse.setMemberHeadPic(item.optString("MemberHeadPic"));
				dse.setMemberName(item.optString("MemberName"));
				dse.setMemberid(item.optString("Memberid"));
				dse.setReplyInfo(item.optString("ReplyInfo"));
				dse.setPicpath(item.optString("Pic"));
				dse.setTime(item.optString("Time"));
				list.add(dse);
			}
			return list;
		} else {
			ReplyEntity dse = new ReplyEntity();
			dse.setSuccess(rs);
			dse.setMsg(obj.optString("msg"));
			return list;
		}

	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getMemberHeadPic() {
		return memberHeadPic;
	}

	public void setMemberHeadPic(String memberHeadPic) {
		this.memberHeadPic = memberHeadPic;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getReplyInfo() {
		return replyInfo;
	}

	public void setReplyInfo(String replyInfo) {
		this.replyInfo = replyInfo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

}
