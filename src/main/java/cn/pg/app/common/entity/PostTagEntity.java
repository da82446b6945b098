/*
 * Parses the tags offered when posting a photo, keeping only each element's Id and Name from the
 * reply's data array.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布照片时可选的标签
 */
public class PostTagEntity {
	private String id, tagName;

	/**
	 * success为"true"时读取data数组，否则返回空列表
	 */
	public List<PostTagEntity> getListEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<PostTagEntity> list = new ArrayList<PostTagEntity>();
		// Any success value other than "true" gives an empty list; a success of "true" with no
		// data array throws.
		if (obj.optString("success").equals("true")) {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				PostTagEntity pe = new PostTagEntity();
				pe.id = array.getJSONObject(i).optString("Id");
				pe.tagName = array.getJSONObject(i).optString("Name");
				list.add(pe);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTagName() {
		return tagName;
	}
}
