/*
 * Central constants and static helpers for the app: server endpoint URLs built on the
 * HttpConfig.HTTP base, fixed sdcard paths, preference keys, and mutable static fields that
 * screens share. Every preference overload reads and writes the same private "sysConfig" file, so
 * a value stored through one overload can be read back through any other. URL constants are
 * computed when their class is initialized, so a "pg.server" override must be in place before URL
 * or SystemConfig is first loaded. The remaining helpers (unit conversion, network check, device
 * info, image size parsing, shortcut lookup) are independent and keep no state.
 */
package cn.pg.app.common.constant;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.pg.app.ui.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统常量类
 */
public class SystemConfig {
	public static class HttpConfig {
		/**
		 * Read once from the "pg.server" system property when HttpConfig initializes, with the
		 * default used if the property is absent. The field is not final, but URL and SharpURL
		 * copy it during their own initialization, so reassigning it afterwards leaves those
		 * strings unchanged.
		 */
		public static String HTTP = System.getProperty("pg.server", "http://203.0.113.10:80");
	}

	public final static String DEVICE = "Android";
	
	public final static String BaiDuStat_AppKey = "YOUR_BAIDU_STAT_APPKEY";// 百度统计APPKEY

	public static class URL {
		/**
		 * Each entry is the base plus a fixed path. Entries containing %s are String.format
		 * templates filled in order, e.g. getNewPhoto formatted with ("7", "1", "20") ends in
		 * memberid=7&pageindex=1&pagesize=20. Several entries hold the identical string and differ
		 * only in name.
		 */
		public static final String addDevice = HttpConfig.HTTP
				+ "/app/interface.aspx?m=addDevice";
		public static final String Login = HttpConfig.HTTP
				+ "/app/interface.aspx";
		public static final String register = HttpConfig.HTTP
				+ "/app/interface.aspx";
		public static final String getPostTag2 = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getRecommendTags";
		public static final String getPostTag1 = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMatchTop";
		public static final String getNewPhoto = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getNewPhoto&memberid=%s&pageindex=%s&pagesize=%s";
		public static final String getEveryPhoto = HttpConfig.HTTP
				+ "/app/interface.aspx?m=everyPhoto&memberid=%s&pageindex=%s&pagesize=%s";
		public static final String uploadPic = HttpConfig.HTTP
				+ "/app/interface.aspx";
		public static final String getTags = HttpConfig.HTTP
				+ "/app/interface.aspx?m=%s";
		public static final String myinfo = HttpConfig.HTTP
				+ "/app/interface.aspx";
		public static final String picarray = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getPhotoDetailById&memberid=%s&id=%s";
		public static final String editemyInfo = HttpConfig.HTTP
				+ "/app/interface.aspx";
		public static final String goodPhoto = HttpConfig.HTTP
				+ "/app/interface.aspx?m=goodPhoto&photoid=%s&memberid=%s";
		/**
		 * Argument order differs between templates (here pageindex, pagesize, memberid, tag,
		 * sort), so always follow the parameter order in the string being formatted.
		 */
		public static final String lookPhotoList = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getPhotoBytTag&pageindex=%s&pagesize=%s&memberid=%s&tag=%s&sort=%s";
		public static final String likelist = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMyLikeList&memberid=%s&pageindex=%s&pagesize=%s";
		public static final String getMyPhotoList = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMyPhotoList&memberid=%s&pageindex=%s&pagesize=%s";
		public static final String goodlist = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMyAchievementList&memberid=%s&pageindex=%s&pagesize=%s";
		public static final String matchlist = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getPhotoByMatchTop&memberid=%s&tag=%s&pageindex=%s&pagesize=%s";
		public static final String reply = HttpConfig.HTTP
				+ "/app/interface.aspx?m=replyPhoto&memberid=%s&photoid=%s";
		public static final String replylist = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getRelyListByPhotoId&pageindex=%s&pagesize=%s&photoid=%s";
		public static final String matchendlist = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getSortByMatchId&id=%s&memberid=%s";
		public static final String searchtag = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getSeachTag";
		public static final String searchmatch = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMatchBymatch";
		public static final String photodetail = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getPhotoDetailById";
		public static final String getMyReplyList = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMyReplyList&pageindex=%s&pagesize=%s&memberid=%s";
		public static final String getMyPhotoReplyList = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getMyPhotoReplyList&pageindex=%s&pagesize=%s&memberid=%s";
		public static final String delete = HttpConfig.HTTP
				+ "/app/interface.aspx";
		public static final String getOtherUserInfo = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getOtherInfoById&pageindex=%s&pagesize=%s&memberid=%s";
		public static final String getBigOtherUserInfo = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getOtherInfoBigById&pageindex=%s&pagesize=%s&memberid=%s";
		public static final String addFeedBack = HttpConfig.HTTP
				+ "/app/interface.aspx";
		
		public static final String upPwd = HttpConfig.HTTP
				+ "/app/interface.aspx";
		
		public static final String getLikeListByPhoto = HttpConfig.HTTP
				+ "/app/interface.aspx?m=getLikeListByPhoto&id=%s&pageindex=%s&pagesize=%s";

		public static final String getSysNotice = HttpConfig.HTTP
				+ "/app/interface.aspx";
		
		public static final String UpdateAPK = HttpConfig.HTTP
				+ "/app/interface.aspx?m=checkAndroidVersion";
	}

	public static class UserHeadSize {
		public static final String big = "big";
		public static final String middle = "middle";
		public static final String small = "small";
	}

	public static class AndroidScreen {
		/**
		 * These stay at 0 until assigned elsewhere; nothing in this class sets them.
		 */
		public static float density;
		public static int width;
		public static int height;
	}

	public static class AndroidConfig {
		public final static String FILEPATH = "易拍/";
		/**
		 * The longer paths repeat the SDPATH and FILEPATH prefix as literals, so changing FILEPATH
		 * or SDPATH does not move them.
		 */
		public final static String SDPATH = "/mnt/sdcard/";
		public final static String FILEREHEAD = "/mnt/sdcard/易拍/head/";
		public final static String FILEREBG = "/mnt/sdcard/易拍/图片下载/";
		public final static String FILERESOURCES = "/mnt/sdcard/易拍/resources/";
		public final static String FILERESOUND = "/mnt/sdcard/易拍/sound/";
	}

	public static class MobileInfo {
		/**
		 * These values are the map keys getMobileInfo stores and looks up. They are not final, so
		 * reassigning one changes the key getMobileInfo expects.
		 */
		public static String DeviceId = "DeviceId";
		public static String SubscriberId = "SubscriberId";
		public static String SimSerialNumber = "SimSerialNumber";
		public static String MAC = "MAC";
		public static String BuildName = "BuildName";
	}
	
	public static class Reply{
		/**
		 * Shared mutable state that starts at -1 and false; any screen can read or overwrite it.
		 */
		public static int  Postion= -1;
		public static Boolean IsReply = false;
	}

	/**
	 * Template taking a single id, built from the base address when SystemConfig is loaded.
	 */
	public static String SharpURL = HttpConfig.HTTP + "/photo.aspx?id=%s";
	public static String phone = "";
	public static String imagePath = "";
	public static String imageTag = "add";
	public static boolean personalType = true;

	/**
	 * mkdirs also creates missing parents and does nothing if the folder exists, so repeated calls
	 * are harmless. Only the base and resources folders are created here, not head, sound or the
	 * download folder.
	 */
	public static void createSystemFiles(Context c) {
		String[] savePaths = { "/mnt/sdcard/易拍/", "/mnt/sdcard/易拍/resources/" };
		for (int i = 0; i < savePaths.length; i++) {
			File sp = new File(savePaths[i]);
			// 不存在此文件路径就创建一个;
			sp.mkdirs();
		}
	}

	/**
	 * 设置Share配置参数
	 */
	public static boolean setSharedPreferences(Activity c, String key,
			String value) {
		// commit writes synchronously and returns whether the write reached storage.
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.edit().putString(key, value).commit();
	}

	/**
	 * 获取Share配置参数
	 */
	public static String getSharedPreferences(Activity c, String key) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		// A missing key yields "" rather than null, so an unset key cannot be told apart from a
		// stored empty string.
		return sf.getString(key, "");
	}

	/**
	 * 设置Share配置参数
	 */
	public static boolean setSharedPreferences(Context c, String key,
			String value) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.edit().putString(key, value).commit();
	}

	/**
	 * 获取Share配置参数
	 */
	public static String getSharedPreferences(Context c, String key) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.getString(key, "");
	}

	/**
	 * 获取Share配置参数
	 */
	public static String getSharedPreferences(Application c, String key) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.getString(key, "");
	}

	/**
	 * 设置Share配置参数
	 */
	public static boolean setSharedPreferences(Application c, String key,
			String value) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.edit().putString(key, value).commit();
	}

	/**
	 * 获取Share配置参数
	 */
	public static String getSharedPreferences(Service c, String key) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.getString(key, "");
	}

	/**
	 * 设置Share配置参数
	 */
	public static boolean setSharedPreferences(Service c, String key,
			String value) {
		SharedPreferences sf = c.getSharedPreferences("sysConfig", Context.MODE_PRIVATE);
		return sf.edit().putString(key, value).commit();
	}

	/**
	 * Key names for the sysConfig file. UID ("user_id") and userid ("userid") are distinct keys
	 * and do not share a stored value.
	 */
	public class SharedPreferencesKey {
		public final static String UID = "user_id";
		public final static String appid = "appid";
		public final static String appname = "appname";
		public final static String appversion = "appversion";
		public final static String channelid = "channelid";
		public final static String density = "density";
		public final static String deviceheight = "deviceheight";
		public final static String devicename = "devicename";
		public final static String devicetype = "devicetype";
		public final static String deviceversion = "deviceversion";
		public final static String devicewidth = "devicewidth";
		public final static String loginemail = "user_email";
		public final static String loginhead = "user_loginhead";
		public final static String loginname = "user_loginname";
		public final static String loginpwd = "user_pwd";
		public final static String logintel = "user_logintel";
		public final static String logiwallbg = "logiwallbg";
		public final static String macaddress = "macaddress";
		public final static String network = "network";
		public final static String tags = "tag";
		public final static String type = "type";
		public final static String userid = "userid";
	}

	/**
	 * 根据手机密度和dip来计算px
	 */
	public static int dip2px(Context c, float dipValue) {
		float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dip at
		// density 1.5 gives 15.5, then 15. Negative input truncates toward zero instead: -10 at
		// 1.5 gives -14.5, then -14.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机密度和px来计算dip
	 */
	public static int px2dip(Context c, float pxValue) {
		final float scale = c.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 100px at density 2.0 gives 50.5, then 50.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 检测网络连接状态
	 */
	public static boolean checkNet(Activity c, Context context) {
		boolean netstate = true;

		// Only the connectivity service from c is queried. The result stays true unless there is
		// no active network or that network reports itself unavailable.
		ConnectivityManager connectivity = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			netstate = false;
		}

		return netstate;
	}

	/**
	 * 获取手机详情
	 */
	public static String getMobileInfo(String key, Activity c) {
		// A fresh map of all five values is built on every call and only the one for key is
		// returned. A key that is not one of the MobileInfo values returns null.
		Map<String, String> map = new HashMap<String, String>();
		TelephonyManager telephonyManager = (TelephonyManager) c
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) c
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		map.put(MobileInfo.DeviceId, telephonyManager.getDeviceId()); // 获取设备ID
		map.put(MobileInfo.MAC, wifiInfo.getMacAddress()); // 获取Mac地址
		map.put(MobileInfo.SubscriberId, telephonyManager.getSubscriberId()); // 获取用户ID
		map.put(MobileInfo.SimSerialNumber, telephonyManager.getSimSerialNumber()); // 获取SIM卡的序列号
		map.put(MobileInfo.BuildName, android.os.Build.MODEL);

		return map.get(key);
	}

	/**
	 * 获取图片的宽和高PX，格式是长_宽_PX
	 */
	public static String[] getImagePX(String url) {
		// Expects a name ending in "_width_height.jpg". For "a/b_640_480.jpg", head is "a/b_640",
		// s1 is "640" and s2 is "480". With no underscore at all, substring(0, -1) throws and the
		// 640 by 640 default is returned; a null url also falls back to the default. With a single
		// underscore, as in "x_480.jpg", nothing throws and s1 becomes the whole head "x".
		// Extensions other than ".jpg" are left on s2.
		String[] s = { "640", "640" };
		try {
			String head = url.substring(0, url.lastIndexOf("_"));
			String s1 = head.substring(head.lastIndexOf("_") + 1);
			String s2 = url.substring(url.lastIndexOf("_") + 1).replace(".jpg",
					"");
			s[0] = s1;
			s[1] = s2;
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * 获取android系统sdk版本
	 */
	public static int getMobileLeave() {
		// Returns the numeric API level, which hasShortCut compares against version codes.
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 判断是否有快捷键
	 */
	public static boolean hasShortCut(Context context) {
		System.out.println(getMobileLeave());
		String url;
		// Below FROYO the launcher favorites provider is queried under
		// com.android.launcher.settings, otherwise under com.android.launcher2.settings.
		if (getMobileLeave() < Build.VERSION_CODES.FROYO) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();
		// Matches favorites whose title equals the app_name string resource. A shortcut is
		// reported when the query returns a cursor with at least one row.
		Cursor cursor = resolver.query(Uri.parse(url), null, "title=?",
				new String[] { context.getString(R.string.app_name) }, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			result = true;
		}
		return result;
	}

	/**
	 * 获取Android系统的版本号
	 */
	public static String getMoblieSDK() {
		// Returns the release name string, unlike getMobileLeave, which returns the integer API
		// level.
		return android.os.Build.VERSION.RELEASE;
	}

}
