/*
 * Parses tag-like items into TagEntity objects by two routes. getListEntity stamps every item with
 * the type the caller passes and also reads color and image, while getSearchEntity takes each
 * item's type from the server. PhotoTagAdapter uses the type as an index into its kind labels, so
 * there it must stay within 0 to 4.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签实体：标签、比赛、搜索结果或搜索历史。
 * type在标签列表中由调用者给出；照片上的标签为0、比赛为1；搜索结果1进行中的比赛、2已结束的比赛、3标签；4搜索历史
 */
public class TagEntity {
	/**
	 * color and imgURL start as "" and only getListEntity fills them, so search results always
	 * keep "".
	 */
	private String tagId, tagName, color = "", imgURL = "";
	private int type;
	/**
	 * No parser fills childList; it starts empty and changes only through setChildList.
	 */
	private List<TagEntity> childList = new ArrayList<TagEntity>();

	/**
	 * 解析标签列表，每一项的类型为type
	 */
	public List<TagEntity> getListEntity(String data, int type) throws Exception {
		List<TagEntity> list = new ArrayList<TagEntity>();
		JSONObject obj = new JSONObject(data);
		if (obj.optString("success").equals("true")) {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				TagEntity te = new TagEntity();
				te.setTagId(item.optString("Id"));
				te.setTagName(item.optString("Name"));
				te.color = item.optString("Color");
				te.imgURL = item.optString("Img");
				te.setType(type);
				list.add(te);
			}
		}
		return list;
	}

	/**
	 * 解析搜索结果，类型由服务器的Type给出
	 */
	public List<TagEntity> getSearchEntity(String data) throws Exception {
		List<TagEntity> list = new ArrayList<TagEntity>();
		JSONObject obj = new JSONObject(data);
		if (obj.optString("success").equals("true")) {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				TagEntity te = new TagEntity();
				te.setTagId(item.optString("Id"));
				te.setTagName(item.optString("Name"));
				// getInt throws when Type is missing or not a number, which fails the whole search
				// parse; a numeric string such as "3" is accepted.
				te.setType(item.getInt("Type"));
				list.add(te);
			}
		}
		return list;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public String getImgURL() {
		return imgURL;
	}

	public List<TagEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<TagEntity> childList) {
		this.childList = childList;
	}
}
