/*
 * Parses the ranked photos of a finished match. getListEntity turns the reply's data array into
 * flat entities in server order and folds each photo's Tags and MatchTops into one id-to-name map.
 * getMapEntity then groups that list by the places string. Most fields have only getters; like
 * count, reply count and isLike can be changed after parsing.
 */
package cn.pg.app.common.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已结束比赛的排名照片：places为名次，sequence为名次内的序号
 */
public class EndMatchEntity {
	private String places, sequence, userId, imgId, imgNum, likeCount, nickName, title, imgPic, replyCount, imgIsVoice, userHeadPic, endDate;
	public String isLike;
	/**
	 * LinkedHashMap keeps tags in arrival order, Tags before MatchTops; a repeated Id overwrites
	 * the earlier name but keeps its first position.
	 */
	private Map<String, String> tagList = new LinkedHashMap<String, String>();

	/**
	 * 按排名顺序解析，success不为"true"时返回空列表
	 */
	public List<EndMatchEntity> getListEntity(String data) throws Exception {
		JSONObject obj = new JSONObject(data);
		List<EndMatchEntity> list = new ArrayList<EndMatchEntity>();
		// Any success value other than "true" gives an empty list.
		if (obj.optString("success").equals("true")) {
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				EndMatchEntity em = new EndMatchEntity();
				em.places = item.optString("Places");
				em.sequence = item.optString("Sequence");
				em.userId = item.optString("Memberid");
				em.imgId = item.optString("PicId");
				em.imgNum = item.optString("Picnum");
				em.likeCount = item.optString("Goodnum");
				em.nickName = item.optString("MemberName");
				em.title = item.optString("PicInfo");
				em.imgPic = item.optString("PicPath");
				em.replyCount = item.optString("Replynum");
				em.imgIsVoice = item.optString("ImgIsVoice");
				em.userHeadPic = item.optString("MemberHeadPic");
				em.endDate = item.optString("EndDate");
				em.isLike = item.optString("IsLike");
				// Both keys must be present as arrays, because getJSONArray throws on a missing
				// one and the whole parse fails; an empty array adds no tags.
				for (String key : new String[] { "Tags", "MatchTops" }) {
					JSONArray tags = item.getJSONArray(key);
					for (int j = 0; j < tags.length(); j++) {
						em.tagList.put(tags.getJSONObject(j).optString("Id"), tags.getJSONObject(j).optString("Name"));
					}
				}
				list.add(em);
			}
		}
		return list;
	}

	/**
	 * 按名次分组，键为名次
	 */
	public TreeMap<String, List<EndMatchEntity>> getMapEntity(String data) throws Exception {
		// Keys compare as strings, so places "10" sorts before "2", and a missing Places (which
		// optString turns into "") sorts first.
		TreeMap<String, List<EndMatchEntity>> map = new TreeMap<String, List<EndMatchEntity>>();
		for (EndMatchEntity em : getListEntity(data)) {
			// Each group keeps server order: entries A then B, both with places "1", give {"1":
			// [A, B]}.
			if (!map.containsKey(em.places)) {
				map.put(em.places, new ArrayList<EndMatchEntity>());
			}
			map.get(em.places).add(em);
		}
		return map;
	}

	public String getPlaces() {
		return places;
	}

	public String getSequence() {
		return sequence;
	}

	public String getUserId() {
		return userId;
	}

	public String getImgId() {
		return imgId;
	}

	public String getImgNum() {
		return imgNum;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTitle() {
		return title;
	}

	public String getImgPic() {
		return imgPic;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getImgIsVoice() {
		return imgIsVoice;
	}

	public String getUserHeadPic() {
		return userHeadPic;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public Map<String, String> getTagList() {
		return tagList;
	}
}
