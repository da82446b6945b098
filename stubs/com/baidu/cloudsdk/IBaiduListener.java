/*
 * Stand-in for the social sharing service's listener (the service itself is not rebuilt).
 */
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBaiduListener {
	void onComplete();

	void onComplete(JSONObject data);

	void onComplete(JSONArray data);

	void onError(BaiduException ex);

	void onCancel();
}
