/*
 * Parses system notices from the reply's data array into read-only entities, one per element, in
 * server order.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统通知：memberHeadPic为"yes"时是系统自己的通知，为"no"时是照片的通知（picId、picpath为该照片）
 */
public class SysNoticEntity {
	/**
	 * memberHeadPic holds the yes/no marker, not an image; picId and picpath are "" when an
	 * element lacks them.
	 */
	private String picId, memberHeadPic, sysInfo, picpath;

	/**
	 * success为"true"时读取data数组，否则返回空列表
	 */
	public List<SysNoticEntity> getListEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<SysNoticEntity> list = new ArrayList<SysNoticEntity>();
		if (obj.optString("success").equals("true")) {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				SysNoticEntity se = new SysNoticEntity();
				se.picId = item.optString("PicId");
				se.memberHeadPic = item.optString("MemberHeadPic");
				se.sysInfo = item.optString("SysInfo");
				// The path key here is spelled Picpath, unlike PicPath in the photo parsers, and
				// the server's casing must match it.
				se.picpath = item.optString("Picpath");
				list.add(se);
			}
		}
		return list;
	}

	public String getPicId() {
		return picId;
	}

	public String getMemberHeadPic() {
		return memberHeadPic;
	}

	public String getSysInfo() {
		return sysInfo;
	}

	public String getPicpath() {
		return picpath;
	}
}
