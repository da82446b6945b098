/*
 * Turns server JSON about photos into ChoiceEntity objects. getListEntity reads a reply whose data
 * array holds many photos, while getListDetailEntity treats the whole reply as one photo, and both
 * hand each photo object to parse. parse copies the flat fields and, through addTags, builds one
 * tag list from the Tags and MatchTops arrays. The parsers build fresh entities and never touch
 * the instance they are called on, so any throwaway ChoiceEntity can be used to call them.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 照片实体：列表中的一张照片卡片
 */
public class ChoiceEntity {
	/**
	 * Every field holds the raw string from the reply, and optString gives "" for a missing key,
	 * so counts such as likeCount stay strings that the reader must parse.
	 */
	private String imgPic, imgIsVoice, imgNum, imgId, userHeadPic, nickName, title, userId, addTime,
			likeCount, replyCount, photoNum, soundNum;
	/**
	 * isLike is public and also has a getter and setter, so it can be read or written either way.
	 */
	public String isLike;
	private List<TagEntity> tagList;

	/**
	 * 解析照片列表：success为"true"时读取data数组，否则返回空列表
	 */
	public List<ChoiceEntity> getListEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<ChoiceEntity> list = new ArrayList<ChoiceEntity>();
		// optString turns both the string "true" and a JSON boolean true into "true"; a missing or
		// any other success value yields an empty list, not an exception.
		if (obj.optString("success").equals("true")) {
			// A missing data array throws, and one element lacking Tags or MatchTops makes parse
			// throw, so the whole call fails rather than skipping that element.
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				list.add(parse(array.getJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * 解析照片详情：整个对象就是一张照片
	 */
	public List<ChoiceEntity> getListDetailEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<ChoiceEntity> list = new ArrayList<ChoiceEntity>();
		// Here the photo's fields sit at the top level beside success, so the list has at most one
		// entry.
		if (obj.optString("success").equals("true")) {
			list.add(parse(obj));
		}
		return list;
	}

	private static ChoiceEntity parse(JSONObject obj) throws Exception {
		ChoiceEntity ce = new ChoiceEntity();
		ce.setImgPic(obj.optString("PicPath"));
		ce.setImgIsVoice(obj.optString("ImgIsVoice"));
		ce.setImgNum(obj.optString("Picnum"));
		ce.setImgId(obj.optString("PicId"));
		ce.setUserHeadPic(obj.optString("MemberHeadPic"));
		ce.setNickName(obj.optString("MemberName"));
		ce.setTitle(obj.optString("PicInfo"));
		ce.setUserId(obj.optString("Memberid"));
		ce.setAddTime(obj.optString("Add_time"));
		ce.setLikeCount(obj.optString("Goodnum"));
		ce.setIsLike(obj.optString("IsLike"));
		ce.setReplyCount(obj.optString("Replynum"));
		ce.setPhotoNum(obj.optString("Photonum"));
		ce.setSoundNum(obj.optString("Soundnum"));
		List<TagEntity> tags = new ArrayList<TagEntity>();
		// Tags become type 0 and MatchTops type 1, with Tags first; both arrays are required
		// because getJSONArray throws on a missing key, while an empty array just adds nothing.
		addTags(tags, obj.getJSONArray("Tags"), 0);
		addTags(tags, obj.getJSONArray("MatchTops"), 1);
		ce.setTagList(tags);
		return ce;
	}

	/**
	 * Appends to the caller's list, so two calls in a row concatenate; an element missing Id or
	 * Name gets "" for it.
	 */
	private static void addTags(List<TagEntity> tags, JSONArray array, int type) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			TagEntity te = new TagEntity();
			te.setTagId(array.getJSONObject(i).optString("Id"));
			te.setTagName(array.getJSONObject(i).optString("Name"));
			te.setType(type);
			tags.add(te);
		}
	}

	public String getImgPic() {
		return imgPic;
	}

	public void setImgPic(String imgPic) {
		this.imgPic = imgPic;
	}

	public String getImgIsVoice() {
		return imgIsVoice;
	}

	public void setImgIsVoice(String imgIsVoice) {
		this.imgIsVoice = imgIsVoice;
	}

	public String getImgNum() {
		return imgNum;
	}

	public void setImgNum(String imgNum) {
		this.imgNum = imgNum;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getUserHeadPic() {
		return userHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		this.userHeadPic = userHeadPic;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

	public String getSoundNum() {
		return soundNum;
	}

	public void setSoundNum(String soundNum) {
		this.soundNum = soundNum;
	}

	public List<TagEntity> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagEntity> tagList) {
		this.tagList = tagList;
	}
}
