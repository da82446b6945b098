/*
 * Stand-in for the push service (the service itself is not rebuilt). startWork answers the app as the
 * service's bind does: it broadcasts the RECEIVE action with method "method_bind" and the bind result
 * (appid, channel_id, user_id) to the app's own receiver. No message is ever pushed by it.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {
	/**
	 * loginType is ignored here, whereas Baidu's startWork reads it to tell an API key from an
	 * access token.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Random random = new Random();
		String content = "{\"response_params\":{\"appid\":\"" + Math.abs(String.valueOf(apiKey).hashCode())
				+ "\",\"channel_id\":\"" + Math.abs(random.nextLong()) + "\",\"user_id\":\""
				+ Math.abs(random.nextLong()) + "\"}}";
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
