/*
 * Reads the server's latest-version reply into a new entity, carrying success and msg through the
 * BaseEntity fields.
 */
package cn.pg.app.common.entity;

import org.json.JSONObject;

/**
 * 版本更新实体
 */
public class UpdateAPKEntity extends BaseEntity {
	private String version;
	private String leave;
	private String filepath;

	/**
	 * 解析服务器返回的最新版本信息
	 */
	public UpdateAPKEntity getModel(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		UpdateAPKEntity entity = new UpdateAPKEntity();
		entity.setSuccess(obj.optString("success"));
		entity.setMsg(obj.optString("msg"));
		// version is required because getString throws if it is absent, while leave and filepath
		// default to "".
		entity.version = obj.getString("version");
		entity.leave = obj.optString("leave");
		entity.filepath = obj.optString("filepath");
		return entity;
	}

	public String getVersion() {
		return version;
	}

	public String getLeave() {
		return leave;
	}

	public String getFilepath() {
		return filepath;
	}
}
