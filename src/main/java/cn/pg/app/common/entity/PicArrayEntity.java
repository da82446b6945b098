/*
 * Turns a picture-list JSON reply into one PicArrayEntity per element of "Piclist", expanding
 * relative media paths with the configured HTTP prefix. Unlike its neighbours it does not extend
 * BaseEntity and carries no status.
 */
package cn.pg.app.common.entity;

import cn.pg.app.common.constant.SystemConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicArrayEntity {

	private String picid;
	private String picpath;
	private String picCount;
	private String sound;
	private String picinfo, playtime;
	/**
	 * PicTotal and PicInfo are read from the outer object, so every entry repeats the same count
	 * and caption; picid is never filled here.
	 */
	public List<PicArrayEntity> getEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<PicArrayEntity> list = new ArrayList<PicArrayEntity>();
		JSONArray array = obj.getJSONArray("Piclist");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = (JSONObject) array.get(i);
			PicArrayEntity dse = new PicArrayEntity();
			dse.setPicCount(obj.optString("PicTotal"));
			dse.setPicinfo(obj.optString("PicInfo"));
			String pathsound = item.optString("Sound");
			// An entry without a Sound path gets "" for both sound and playtime. Playtime is read
			// only when a sound path exists.
			if (pathsound.equals("")) {
				dse.setSound("");
				dse.setPlaytime("");
			} else {
				dse.setSound(SystemConfig.HttpConfig.HTTP + "/"
						+ item.optString("Sound"));
				dse.setPlaytime(item.optString("Playtime"));
			}

			// PicPath gets the prefix unconditionally, so an absent path still yields the prefix
			// followed by "/".
			dse.setPicpath(SystemConfig.HttpConfig.HTTP + "/"
					+ item.optString("PicPath"));

			list.add(dse);
		}
		return list;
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

	public String getPicCount() {
		return picCount;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getPicinfo() {
		return picinfo;
	}

	public void setPicinfo(String picinfo) {
		this.picinfo = picinfo;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

}
