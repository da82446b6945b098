/*
 * Mutable holder for one picked image while a photo is being posted: the picture path, its sound,
 * the sound's length and a tag string. All five fields start as "", so the getters return ""
 * rather than null until a setter stores something else.
 */
package cn.pg.app.common.entity;

/**
 * 发布照片时选中的一张图片：路径、语音及其秒数；tag为"add"的一项是添加按钮
 */
public class PostImagePicEntity {
	private String id = "", tag = "", pic = "", sound = "", second = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
}
