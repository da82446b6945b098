/*
 * Settings screen whose rows each start one action: clearing cached data, checking for an app
 * update, opening feedback, or opening the password-change screen. initView finds four row layouts
 * and attaches one click listener to each.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.util.UpDataApk;
import cn.pg.app.ui.base.CustomActivity;

import java.io.File;

public class SettingActivity extends CustomActivity {

	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	LinearLayout layout5;
	TextView tvsina, tvtx;
	String tagSina = "0";
	String tagTx = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initView();
	}

	private void initView() {

		layout1 = (LinearLayout) findViewById(R.id.setting_layout_layout1);
		layout2 = (LinearLayout) findViewById(R.id.setting_layout_layout2);
		layout3 = (LinearLayout) findViewById(R.id.setting_layout_layout3);
		
		layout4 = (LinearLayout) findViewById(R.id.setting_layout_layout4);

		layout1.setOnClickListener(onClickListener1);
		layout2.setOnClickListener(onClickListener2);
		layout3.setOnClickListener(onClickListener3);
		layout4.setOnClickListener(onClickListener4);
	}

	private View.OnClickListener onClickListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 清理缓存
			File file = getCacheDir();
			// Only the entries directly inside the cache directory are deleted, then the directory
			// itself. The boolean results of delete are not checked.
			if (file != null && file.exists() && file.isDirectory()) {
				for (File item : file.listFiles()) {
					item.delete();
				}
				file.delete();
			}
			// The same top-level deletion is applied to a fixed resources folder on external
			// storage, if it exists as a directory.
			File f = new File("/mnt/sdcard/易拍/resources/");
			if (f != null && f.exists() && f.isDirectory()) {
				for (File item : f.listFiles()) {
					item.delete();
				}
				f.delete();
			}
			// These four databases are removed by name through the context. The toast is shown
			// whatever any of the deletions returned.
			deleteDatabase("filedownlog");
			deleteDatabase("filedown");
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
			Toast.makeText(SettingActivity.this, "缓存已清理", Toast.LENGTH_LONG).show();
		}
	};
	private View.OnClickListener onClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			checkUpdateAPK();
		}
	};
	private View.OnClickListener onClickListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent i = new Intent(SettingActivity.this, FeedBackActivity.class);
			startActivity(i);
		}
	};
	private View.OnClickListener onClickListener4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent i = new Intent(SettingActivity.this,
					UpdatePwdActivity.class);
			startActivity(i);
		}
	};

	private void checkUpdateAPK() {

		// UpDataApk receives the running version name, read through getVersionName from
		// CustomActivity, and update() is called on it at once.
		UpDataApk apk = new UpDataApk(SettingActivity.this,
				getVersionName(getApplicationContext()));
		apk.update();

	}
}
