/*
 * Handles three push actions: a pass-through message reopens HomeActivity with the text, a bind
 * answer has its channel and user ids parsed from JSON and saved, and a notification click is only
 * logged. After saving, addDevice reads those ids and other stored device details back from
 * preferences and posts them to the server, but only when a login id is stored.
 */
package cn.pg.app.ui.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.HomeActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理百度推送的广播：透传消息、绑定结果和通知点击。
 * 绑定成功后保存 channelid / userid，已登录时向服务器登记设备。
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	AlertDialog.Builder builder;
	/**
	 * Login id, reloaded from the "user_id" preference at the start of every onReceive; empty
	 * means no user is logged in.
	 */
	String UID = "";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		UID = SystemConfig.getSharedPreferences(context, "user_id");
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		// Any action other than these three falls through and does nothing beyond the log line.
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");
			Log.i(TAG, "onMessage: " + message);
			Intent responseIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
			responseIntent.putExtra("message", message);
			responseIntent.setClass(context, HomeActivity.class);
			// A receiver's context is not an activity, so a new task is needed to start
			// HomeActivity from here.
			responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(responseIntent);

		

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent.getStringExtra("method");
			// The code is read from the "error_msg" extra, defaults to 0 and is only logged.
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = new String(intent.getByteArrayExtra("content"));
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);

			// An answer without them (a failed bind, another method) keeps the stored ids.
			String channelid = "";
			String userid = "";
			try {
				JSONObject json = new JSONObject(content);
				JSONObject params = json.getJSONObject("response_params");
				// Read only so that a missing appid throws and the stored ids are kept.
				params.getString("appid");
				channelid= params.getString("channel_id");
				userid =  params.getString("user_id");
				Log.d("channelid", channelid);
				Log.d("userid", userid);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			// These keys differ from "user_id": here "userid" is the push service's id, while
			// "user_id" holds the login id.
			SystemConfig.setSharedPreferences(context, "channelid", channelid);
			SystemConfig.setSharedPreferences(context, "userid", userid);
			// Without a login there is no member to link, so the ids are saved but no device is
			// registered.
			if(!UID.equals("")){
				addDevice(context);
			}
			

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			Log.d(TAG, "intent=" + intent.toUri(0));
		}
	}
	/**
	 * Every field is read back from shared preferences, so this must run after the saves above for
	 * channelid and userid to be current.
	 */
	private void addDevice (Context c) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("type", "android");
		ap.put("channelid", SystemConfig.getSharedPreferences(c, "channelid"));
		ap.put("userid", SystemConfig.getSharedPreferences(c, "userid"));
		ap.put("macaddress", SystemConfig.getSharedPreferences(c, "macaddress"));
		ap.put("appname", SystemConfig.getSharedPreferences(c, "appname"));
		ap.put("appversion", SystemConfig.getSharedPreferences(c, "appversion"));
		ap.put("devicewidth", SystemConfig.getSharedPreferences(c, "devicewidth"));
		ap.put("deviceheight", SystemConfig.getSharedPreferences(c, "deviceheight"));
		ap.put("devicename", SystemConfig.getSharedPreferences(c, "devicename"));
		ap.put("deviceversion", SystemConfig.getSharedPreferences(c, "deviceversion"));
		ap.put("network", SystemConfig.getSharedPreferences(c, "network"));
		ap.put("tag", SystemConfig.getSharedPreferences(c, "tag"));
		// memberid carries the login id, which links the push ids to the account.
		ap.put("memberid", SystemConfig.getSharedPreferences(c, "user_id"));
		
		String url = String.format(SystemConfig.URL.addDevice);
		Log.e("url", url);
		fh.addHeader("app", "yipai");
		fh.post(url, ap,new AjaxCallBack<Object>() {

			// Failures are only logged; there is no retry, and the device stays unregistered until
			// the next bind answer arrives while logged in.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Log.e("JSON", t.toString());
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				Log.e("JSON", t.toString());
			}
			
		});
		
	}
}
