/*
 * Checks a server for a newer app version and, if the user agrees, downloads and installs it.
 * update starts an asynchronous FinalHttp GET. Its success callback parses the reply into model
 * and compares versions; when the server's version is newer, isUpdate shows a prompt whose buttons
 * lead to downFilew or to saving the time of the refusal. A finished download calls installAPK,
 * which opens the same file path that the download wrote to. model and progressDialog are shared
 * across these callbacks, so they must be set before the later steps read them.
 */
package cn.pg.app.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.UpdateAPKEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpDataApk {
	ProgressDialog progressDialog;
	UpdateAPKEntity model;
	String version;
	/**
	 * downFilew writes to this directory and installAPK reads from it, both using the file name
	 * 易拍.apk.
	 */
	String FilePath = "/mnt/sdcard/易拍/resources/";
	Activity activity;

	public UpDataApk(Activity activity, String version) {
		this.activity = activity;
		this.version = version;
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("系统提示");
		// Builds the dialog without showing it; onStart of the version check calls this.
		progressDialog.setMessage("正在检测是否有新版本.");
	}

	/**
	 * 执行自动升级
	 */
	public void update() {
		checkVersion();
	}

	/**
	 * 升级等级
	 * 
	 * @return Map
	 */
	private Map<String, String> updateLeave() {
		Map<String, String> updateLeave = new HashMap<String, String>();
		// Keys are levels from the server and values are the text shown, e.g. "紧急" is displayed as
		// "中等".
		updateLeave.put("普通", "普通");
		updateLeave.put("紧急", "中等");
		updateLeave.put("重要", "重要");
		return updateLeave;
	}

	/**
	 * 检查是否为最新版本 如果不为最新版本则请求ok,是则不提示
	 */

	private void checkVersion() {
		FinalHttp http = new FinalHttp();
		String url = SystemConfig.URL.UpdateAPK;
		http.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(activity.getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
				Log.e("Update", strMsg.toString());
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				model = new UpdateAPKEntity();
				Log.e("Update", t.toString());
				try {
					model = model.getModel(t.toString());
					String getVersion = model.getVersion();
					// Versions are compared as decimals, e.g. server "1.2" against local "1.1"
					// prompts, while "1.10" parses to 1.1 and does not beat "1.9". A version that
					// fails to parse, or any exception raised in isUpdate, is caught below, and no
					// prompt appears.
					if (Double.parseDouble(getVersion) > Double
							.parseDouble(version)) {
						isUpdate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				setProgressDialog();
			}
		});
	}

	/**
	 * 判断是否更新
	 */
	private void isUpdate() {
		// A level missing from updateLeave gives null, which makes leave.equals throw; the catch
		// in onSuccess then swallows it and no dialog is shown.
		String leave = updateLeave().get(model.getLeave());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle("系统提示");
		alertDialog.setMessage("检测到新版本，是否下载更新?" + "\n更新等级:" + leave + "\n新版本更新描述:"
				+ "\n" + model.getMsg());
		alertDialog.setPositiveButton("确定", okOnClickListener);
		// For the "重要" level the cancel button is left out, so the dialog offers only 确定.
		if (!leave.equals("重要")) {
			alertDialog.setNegativeButton("取消", canelOnClickListener);
		}
		alertDialog.show();

	}

	private DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			downFilew();
		}
	};
	private DialogInterface.OnClickListener canelOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:ss");// 设置日期格式
			// Declining saves the current time under "update_apk_time" in shared preferences.
			SystemConfig.setSharedPreferences(activity, "update_apk_time",
					sdf.format(d));
			activity.closeOptionsMenu();
		}
	};

	/**
	 * 版本需要更新时，下载新版本文件
	 */

	private void downFilew() {
		progressDialog = null;
		// A new horizontal dialog replaces the one from the version check, so download progress
		// can be shown as a bar.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在下载请稍候.....");
		FinalHttp f = new FinalHttp();
		f.download(SystemConfig.HttpConfig.HTTP + "/" + model.getFilepath(),
				FilePath + "易拍.apk", false, new AjaxCallBack() {
					@Override
					public void onLoading(long count, long current) {
						// Progress is a percentage, e.g. 512 of 2048 bytes gives 25; a count of 0
						// would divide by zero.
						progressDialog.setProgress((int) (current * 100 / count));
					}

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						Toast.makeText(activity.getApplicationContext(), "文件下载成功",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
						// Installation starts only after a successful download; a failure just
						// closes the dialog.
						installAPK();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						Toast.makeText(activity.getApplicationContext(), "文件下载失败",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}
				});

	}

	/**
	 * 安装最新版本
	 */
	private void installAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile points at the same path that the download wrote to, and the package-archive
		// MIME type hands the file to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(FilePath, "易拍.apk")),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
