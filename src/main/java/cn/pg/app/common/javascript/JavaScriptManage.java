/*
 * Exposes device and app details, dialogs, toasts and navigation to page script; the methods
 * marked @JavascriptInterface are the ones callable from JavaScript once an instance is registered
 * with a WebView. The constructor keeps the hosting activity's launch Intent, so getPicID reads
 * its "picid" extra, and getJson combines that id with getMemberID into a request for photo
 * details. imageClick starts ShowPicActivity with a "picid" extra under the same key that getPicID
 * reads.
 */
package cn.pg.app.common.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.util.HttpClientData;
import cn.pg.app.ui.ShowPicActivity;

/**
 * 
 * HTML 同Android交互的JS方法接口实现类
 * 
 */
public class JavaScriptManage {
	private Activity activity;
	/**
	 * Taken from getIntent() once, in the constructor, so getPicID sees the extras the activity
	 * had at that moment.
	 */
	private Intent intent;
	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private Context context;

	public JavaScriptManage(Activity activity, Context context) {

		this.activity = activity;
		this.context = context;
		this.intent = this.activity.getIntent();

	}

	/**
	 * 获得系统版本号
	 */
	@JavascriptInterface
	public String getSysVerSion() {
		// Stays empty when the package lookup fails, so script receives "" rather than an
		// exception.
		String version = "";

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获得设备的ID
	 */
	@JavascriptInterface
	public String getDeviceID() {
		return "";
	}

	/**
	 * 弹出消息显示
	 * 
	 * @param msg
	 *            要显示的消息
	 */
	@JavascriptInterface
	public void getToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 获得所在设备的像素的高
	 */
	@JavascriptInterface
	public String getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Concatenating with "" turns the int into its decimal text, e.g. a height of 1920 becomes
		// "1920".
		return dm.heightPixels + "";
	}

	/**
	 * 获得所在设备的像素宽
	 */
	@JavascriptInterface
	public String getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "";
	}

	/**
	 * 此方法用于显示一个对话框
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	@JavascriptInterface
	public void showAlert(String title, String content) {
		// 新建一个对话框
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		// 设置对话框标题
		alertDialog.setTitle(title);
		// 设置内容
		alertDialog.setMessage(content);
		// 是否可以取消
		alertDialog.setCancelable(true);
		// The button's listener only calls closeOptionsMenu; closing the dialog itself is left to
		// the builder's standard button handling.
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.closeOptionsMenu();
					}
				});
		// This later call overrides setCancelable(true) above, so the back key cannot dismiss the
		// dialog and only the button closes it.
		alertDialog.setCancelable(false);
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * 此方法用于显示一个选择对话框
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param OK
	 *            确定显示的内容
	 * @param cancle
	 *            取消显示的内容
	 * @param index
	 *            索引值
	 */
	@JavascriptInterface
	public void showAlert(String title, String content, String OK,
			String cancle, final int index) {
		// 新建一个对话框
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		// 设置对话框标题
		alertDialog.setTitle(title);
		// 设置内容
		alertDialog.setMessage(content);
		// 是否可以取消
		alertDialog.setCancelable(true);
		// The positive button has an empty listener, so pressing it only closes the dialog; the
		// index argument is not read anywhere in this method.
		alertDialog.setPositiveButton(OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.setNegativeButton(cancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.closeOptionsMenu();
					}
				});
		// As in the one-message overload, this final setCancelable(false) is the value that takes
		// effect.
		alertDialog.setCancelable(false);
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * 获得JSON数据
	 */
	public String getJson(String value, String jsonTag) {
		// Lacking @JavascriptInterface, this overload cannot be called from page script; only the
		// no-argument getJson is exposed.
		return "";
	}

	/**
	 * 获得要显示的大图片的ID
	 */
	@JavascriptInterface
	public String getPicID() {
		// Returns null when the launching Intent carried no "picid" extra.
		return intent.getStringExtra("picid");
	}

	/**
	 * 获得用户的ID
	 */
	@JavascriptInterface
	public String getMemberID() {
		// Reads the value stored under the "user_id" key through SystemConfig.
		return SystemConfig.getSharedPreferences(activity, "user_id");
	}

	/**
	 * 获得网络的根路径
	 */
	@JavascriptInterface
	public String getRootPath() {
		return SystemConfig.HttpConfig.HTTP;
	}

	/**
	 * 获得JSON数据
	 */
	@JavascriptInterface
	public String getJson() {
		HttpClientData client = new HttpClientData();
		// String concatenation builds the URL without encoding, e.g. picid "12" and member "7"
		// give HTTP + "/app/interface.aspx?m=getPhotoDetailById&id=12&memberid=7"; a null id
		// becomes the text "null".
		return client.getHttpDate(SystemConfig.HttpConfig.HTTP
				+ "/app/interface.aspx?m=getPhotoDetailById&id=" + getPicID()
				+ "&memberid=" + getMemberID());
	}

	/**
	 * 图片单击时触发此事件
	 */
	@JavascriptInterface
	public void imageClick(String id, String info) {
		// This local Intent shadows the field; the new activity receives the clicked image's id as
		// "picid" and its text as "picinfo".
		Intent intent = new Intent(activity, ShowPicActivity.class);
		intent.putExtra("picid", id);
		intent.putExtra("picinfo", info);
		activity.startActivity(intent);
	}
}
