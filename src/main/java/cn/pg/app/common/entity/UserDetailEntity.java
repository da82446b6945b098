/*
 * Parses a user-profile JSON reply into profile fields plus a list of that user's photos, each a
 * ChoiceEntity with its tags. getListEntity stops at the list. getMapEntity also files the photos
 * into a TreeMap keyed by Add_time, so photos sharing a time string form one group and the groups
 * iterate in ascending string order. Both build a fresh instance and never read or change the
 * receiver's fields. list and map stay null until a setter or a parse result supplies them.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetailEntity {
	/**
	 * 用户详情Entity
	 */
	private String userId, userName, userPic, userSg, userLikeNum,
			userPhotoNum, userGoodNum;
	/**
	 * Photos kept in the order they appear in PhotoList.
	 */
	private List<ChoiceEntity> list;
	/**
	 * Maps each Add_time string to the photos carrying it. Only getMapEntity fills this map, and
	 * it is empty rather than null when PhotoList is empty.
	 */
	private TreeMap<String, List<ChoiceEntity>> map;

	/**
	 * Reads the profile keys at the top level and the photos from the required "PhotoList" array;
	 * a missing array throws JSONException.
	 */
	public UserDetailEntity getListEntity(String data) throws Exception {
		UserDetailEntity dse = new UserDetailEntity();
		JSONObject obj = new JSONObject(data);
		dse.setUserId(obj.optString("Id"));
		dse.setUserPic(obj.optString("Headphoto"));
		dse.setUserName(obj.optString("Name"));
		dse.setUserSg(obj.optString("SignWord"));
		dse.setUserPhotoNum(obj.optString("PhotoNum"));
		// PhotoNum, LikeNum and Cjnum stay strings; nothing here converts them to numbers.
		dse.setUserLikeNum(obj.optString("LikeNum"));
		dse.setUserGoodNum(obj.optString("Cjnum"));
		dse.setUserPic(obj.optString("Headphoto"));
		List<ChoiceEntity> list = new ArrayList<ChoiceEntity>();
		JSONArray photoArray = obj.getJSONArray("PhotoList");
		for (int i = 0; i < photoArray.length(); i++) {
			JSONObject item = (JSONObject) photoArray.get(i);
			ChoiceEntity ce = new ChoiceEntity();
			// The image comes from NpicPath here, whereas getMapEntity reads PicPath; every other
			// photo key is the same in both methods.
			ce.setImgPic(item.optString("NpicPath"));
			ce.setImgIsVoice(item.optString("ImgIsVoice"));
			ce.setImgNum(item.optString("Picnum"));
			ce.setImgId(item.optString("PicId"));
			ce.setUserHeadPic(item.optString("MemberHeadPic"));
			ce.setNickName(item.optString("MemberName"));
			ce.setTitle(item.optString("PicInfo"));
			ce.setUserId(item.optString("Memberid"));
			ce.setAddTime(item.optString("Add_time"));
			ce.setLikeCount(item.optString("Goodnum"));
			ce.setIsLike(item.optString("IsLike"));
			ce.setReplyCount(item.optString("Replynum"));
			ce.setPhotoNum(item.optString("Photonum"));
			ce.setSoundNum(item.optString("Soundnum"));
			// Tags and MatchTops are re-parsed from their text form, so each must be present as an
			// array: a missing key yields "" and the JSONArray constructor throws.
			JSONArray tagArray = new JSONArray(item.optString("Tags"));
			List<TagEntity> tags = new ArrayList<TagEntity>();
			for (int j = 0; j < tagArray.length(); j++) {
				JSONObject tagItem = (JSONObject) tagArray.get(j);
				TagEntity te = new TagEntity();
				te.setTagId(tagItem.optString("Id"));
				te.setTagName(tagItem.optString("Name"));
				// Type 0 marks entries from Tags. MatchTops entries get type 1 and are appended
				// after them in the same list.
				te.setType(0);
				tags.add(te);
			}
			JSONArray matchArray = new JSONArray(item.optString("MatchTops"));
			for (int k = 0; k < matchArray.length(); k++) {
				JSONObject tagItem = (JSONObject) matchArray.get(k);
				TagEntity te = new TagEntity();
				te.setTagId(tagItem.optString("Id"));
				te.setTagName(tagItem.optString("Name"));
				te.setType(1);
				tags.add(te);
			}
			ce.setTagList(tags);
			list.add(ce);
		}
		dse.setList(list);
		return dse;
	}

	/**
	 * Parses exactly like getListEntity except for the photo image key, then groups the parsed
	 * list by Add_time.
	 */
	public UserDetailEntity getMapEntity(String data) throws Exception {
		UserDetailEntity dse = new UserDetailEntity();
		TreeMap<String, List<ChoiceEntity>> timeMap = new TreeMap<String, List<ChoiceEntity>>();
		JSONObject obj = new JSONObject(data);
		dse.setUserId(obj.optString("Id"));
		dse.setUserPic(obj.optString("Headphoto"));
		dse.setUserName(obj.optString("Name"));
		dse.setUserSg(obj.optString("SignWord"));
		dse.setUserPhotoNum(obj.optString("PhotoNum"));
		dse.setUserLikeNum(obj.optString("LikeNum"));
		dse.setUserGoodNum(obj.optString("Cjnum"));
		dse.setUserPic(obj.optString("Headphoto"));
		List<ChoiceEntity> list = new ArrayList<ChoiceEntity>();
		JSONArray photoArray = obj.getJSONArray("PhotoList");
		for (int i = 0; i < photoArray.length(); i++) {
			JSONObject item = (JSONObject) photoArray.get(i);
			ChoiceEntity ce = new ChoiceEntity();
			ce.setImgPic(item.optString("PicPath"));
			ce.setImgIsVoice(item.optString("ImgIsVoice"));
			ce.setImgNum(item.optString("Picnum"));
			ce.setImgId(item.optString("PicId"));
			ce.setUserHeadPic(item.optString("MemberHeadPic"));
			ce.setNickName(item.optString("MemberName"));
			ce.setTitle(item.optString("PicInfo"));
			ce.setUserId(item.optString("Memberid"));
			ce.setAddTime(item.optString("Add_time"));
			ce.setLikeCount(item.optString("Goodnum"));
			ce.setIsLike(item.optString("IsLike"));
			ce.setReplyCount(item.optString("Replynum"));
			ce.setPhotoNum(item.optString("Photonum"));
			ce.setSoundNum(item.optString("Soundnum"));
			JSONArray tagArray = new JSONArray(item.optString("Tags"));
			List<TagEntity> tags = new ArrayList<TagEntity>();
			for (int j = 0; j < tagArray.length(); j++) {
				JSONObject tagItem = (JSONObject) tagArray.get(j);
				TagEntity te = new TagEntity();
				te.setTagId(tagItem.optString("Id"));
				te.setTagName(tagItem.optString("Name"));
				te.setType(0);
				tags.add(te);
			}
			JSONArray matchArray = new JSONArray(item.optString("MatchTops"));
			for (int k = 0; k < matchArray.length(); k++) {
				JSONObject tagItem = (JSONObject) matchArray.get(k);
				TagEntity te = new TagEntity();
				te.setTagId(tagItem.optString("Id"));
				te.setTagName(tagItem.optString("Name"));
				te.setType(1);
				tags.add(te);
			}
			ce.setTagList(tags);
			list.add(ce);
		}
		dse.setList(list);
		// An empty photo list skips grouping, leaving timeMap empty rather than null.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				// Inserting each time with a null value collapses duplicates and sorts the keys as
				// plain strings compared character by character, so "9" sorts after "10".
				timeMap.put(list.get(i).getAddTime(), null);
			}
			int keyindex = 0;
			// keys[] takes the TreeMap's sorted order, so groups[i] lines up with the i-th key when
			// values are written back below.
			String[] keys = new String[timeMap.size()];
			for (String key : timeMap.keySet()) {
				keys[keyindex] = key;
				keyindex++;
			}
			Object[] groups = new Object[timeMap.size()];
			// For each key, gather the photos with exactly that Add_time, in list order. Example:
			// times "b","a","b" give keys ["a","b"] and groups [[photo 2],[photo 1, photo 3]].
			for (int i = 0; i < keys.length; i++) {
				// Each key rescans the whole list, so the work grows as keys times photos.
				List<ChoiceEntity> group = new ArrayList<ChoiceEntity>();
				for (int j = 0; j < list.size(); j++) {
					if (keys[i].equals(list.get(j).getAddTime())) {
						group.add(list.get(j));
					}
				}
				groups[i] = group;
			}
			int keysindex = 0;
			// Replacing the values of existing keys keeps this iteration valid, since put on a key
			// that is already present makes no structural change to the TreeMap.
			for (String key : timeMap.keySet()) {
				timeMap.put(key, (List<ChoiceEntity>) groups[keysindex]);
				keysindex++;
			}
		}
		dse.setMap(timeMap);
		return dse;
	}

	/**
	 * Returns the stored map itself, so a caller that changes it changes this entity's grouping.
	 */
	public TreeMap<String, List<ChoiceEntity>> getMap() {
		return map;
	}

	public void setMap(TreeMap<String, List<ChoiceEntity>> map) {
		this.map = map;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getUserSg() {
		return userSg;
	}

	public void setUserSg(String userSg) {
		this.userSg = userSg;
	}

	public String getUserLikeNum() {
		return userLikeNum;
	}

	public void setUserLikeNum(String userLikeNum) {
		this.userLikeNum = userLikeNum;
	}

	public String getUserPhotoNum() {
		return userPhotoNum;
	}

	public void setUserPhotoNum(String userPhotoNum) {
		this.userPhotoNum = userPhotoNum;
	}

	public String getUserGoodNum() {
		return userGoodNum;
	}

	public void setUserGoodNum(String userGoodNum) {
		this.userGoodNum = userGoodNum;
	}

	public List<ChoiceEntity> getList() {
		return list;
	}

	public void setList(List<ChoiceEntity> list) {
		this.list = list;
	}

}
