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
	private List<ChoiceEntity> list;
	private TreeMap<String, List<ChoiceEntity>> map;

	/**
	 * Builds the user header and a flat photo list in a new entity. map stays null here; only
	 * getMapEntity fills it.
	 */
	public UserDetailEntity getListEntity(String data) throws Exception {
		UserDetailEntity dse = new UserDetailEntity();
		JSONObject obj = new JSONObject(data);
		dse.setUserId(obj.optString("Id"));
		dse.setUserPic(obj.optString("Headphoto"));
		dse.setUserName(obj.optString("Name"));
		dse.setUserSg(obj.optString("SignWord"));
		dse.setUserPhotoNum(obj.optString("PhotoNum"));
		dse.setUserLikeNum(obj.optString("LikeNum"));
		// Cjnum feeds userGoodNum.
		dse.setUserGoodNum(obj.optString("Cjnum"));
		dse.setUserPic(obj.optString("Headphoto"));
		List<ChoiceEntity> list = new ArrayList<ChoiceEntity>();
		JSONArray array1 = obj.getJSONArray("PhotoList");
		for (int i = 0; i < array1.length(); i++) {
			JSONObject obj1 = (JSONObject) array1.get(i);
			ChoiceEntity ce1 = new ChoiceEntity();
			// This version takes the image from NpicPath, while getMapEntity takes it from
			// PicPath.
			ce1.setImgPic(obj1.optString("NpicPath"));
			ce1.setImgIsVoice(obj1.optString("ImgIsVoice"));
			ce1.setImgNum(obj1.optString("Picnum"));
			ce1.setImgId(obj1.optString("PicId"));
			ce1.setUserHeadPic(obj1.optString("MemberHeadPic"));
			ce1.setNickName(obj1.optString("MemberName"));
			ce1.setTitle(obj1.optString("PicInfo"));
			ce1.setUserId(obj1.optString("Memberid"));
			ce1.setAddTime(obj1.optString("Add_time"));
			ce1.setLikeCount(obj1.optString("Goodnum"));
			ce1.setIsLike(obj1.optString("IsLike"));
			ce1.setReplyCount(obj1.optString("Replynum"));
			ce1.setPhotoNum(obj1.optString("Photonum"));
			ce1.setSoundNum(obj1.optString("Soundnum"));
			// Tags and MatchTops are read as text and parsed again. A missing key gives "", which
			// the JSONArray constructor rejects, so both keys must be present, even if only as [].
			JSONArray array2 = new JSONArray(obj1.optString("Tags"));
			List<TagEntity> l1 = new ArrayList<TagEntity>();
			for (int j = 0; j < array2.length(); j++) {
				JSONObject obj2 = (JSONObject) array2.get(j);
				TagEntity te = new TagEntity();
				te.setTagId(obj2.optString("Id"));
				te.setTagName(obj2.optString("Name"));
				// Type 0 marks a Tags entry and type 1 a MatchTops entry. Tags entries always come
				// first in tagList.
				te.setType(0);
				l1.add(te);
			}
			JSONArray array3 = new JSONArray(obj1.optString("MatchTops"));
			for (int k = 0; k < array3.length(); k++) {
				JSONObject obj2 = (JSONObject) array3.get(k);
				TagEntity te = new TagEntity();
				te.setTagId(obj2.optString("Id"));
				te.setTagName(obj2.optString("Name"));
				te.setType(1);
				l1.add(te);
			}
			ce1.setTagList(l1);
			list.add(ce1);
		}
		dse.setList(list);
		return dse;
	}

	/**
	 * Same parse as getListEntity, except the image path. It also groups photos by Add_time into a
	 * TreeMap whose keys run in ascending string order.
	 */
	public UserDetailEntity getMapEntity(String data) throws Exception {
		UserDetailEntity dse = new UserDetailEntity();
		TreeMap<String, List<ChoiceEntity>> mapz = new TreeMap<String, List<ChoiceEntity>>();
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
		JSONArray array1 = obj.getJSONArray("PhotoList");
		for (int i = 0; i < array1.length(); i++) {
			JSONObject obj1 = (JSONObject) array1.get(i);
			ChoiceEntity ce1 = new ChoiceEntity();
			ce1.setImgPic(obj1.optString("PicPath"));
			ce1.setImgIsVoice(obj1.optString("ImgIsVoice"));
			ce1.setImgNum(obj1.optString("Picnum"));
			ce1.setImgId(obj1.optString("PicId"));
			ce1.setUserHeadPic(obj1.optString("MemberHeadPic"));
			ce1.setNickName(obj1.optString("MemberName"));
			ce1.setTitle(obj1.optString("PicInfo"));
			ce1.setUserId(obj1.optString("Memberid"));
			ce1.setAddTime(obj1.optString("Add_time"));
			ce1.setLikeCount(obj1.optString("Goodnum"));
			ce1.setIsLike(obj1.optString("IsLike"));
			ce1.setReplyCount(obj1.optString("Replynum"));
			ce1.setPhotoNum(obj1.optString("Photonum"));
			ce1.setSoundNum(obj1.optString("Soundnum"));
			JSONArray array2 = new JSONArray(obj1.optString("Tags"));
			List<TagEntity> l1 = new ArrayList<TagEntity>();
			for (int j = 0; j < array2.length(); j++) {
				JSONObject obj2 = (JSONObject) array2.get(j);
				TagEntity te = new TagEntity();
				te.setTagId(obj2.optString("Id"));
				te.setTagName(obj2.optString("Name"));
				te.setType(0);
				l1.add(te);
			}
			JSONArray array3 = new JSONArray(obj1.optString("MatchTops"));
			for (int k = 0; k < array3.length(); k++) {
				JSONObject obj2 = (JSONObject) array3.get(k);
				TagEntity te = new TagEntity();
				te.setTagId(obj2.optString("Id"));
				te.setTagName(obj2.optString("Name"));
				te.setType(1);
				l1.add(te);
			}
			ce1.setTagList(l1);
			list.add(ce1);
		}
		dse.setList(list);
		// With no photos, map is set to an empty TreeMap, not null.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				// The first pass only registers keys. Duplicate Add_time values collapse into one
				// key. Keys are never null, since optString gives "" for a missing value.
				mapz.put(list.get(i).getAddTime(), null);
			}
			int keyindex = 0;
			// keys[] takes the TreeMap's sorted order, so os[i] lines up with the i-th key when
			// values are written back below.
			String[] keys = new String[mapz.size()];
			for (String key : mapz.keySet()) {
				keys[keyindex] = key;
				keyindex++;
			}
			Object[] os = new Object[mapz.size()];
			// For each key, gather the photos with exactly that Add_time, in list order. Example:
			// times "b","a","b" give keys ["a","b"] and os [[photo 2],[photo 1, photo 3]].
			for (int i = 0; i < keys.length; i++) {
				List<ChoiceEntity> list1 = new ArrayList<ChoiceEntity>();
				for (int j = 0; j < list.size(); j++) {
					if (keys[i].equals(list.get(j).getAddTime())) {
						list1.add(list.get(j));
					}
				}
				os[i] = list1;
			}
			int keysindex = 0;
			// Only values of existing keys are replaced, so iterating keySet meanwhile does not
			// change its order or structure.
			for (String values : mapz.keySet()) {
				mapz.put(values, (List<ChoiceEntity>) os[keysindex]);
				keysindex++;
			}
		}
		dse.setMap(mapz);
		return dse;
	}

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
