/*
 * Base activity that adds version lookup and display-metric helpers; onCreate only delegates to
 * Activity.
 */
package cn.pg.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 所有界面的基类
 */
public class CustomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 获取当前版本名称
	 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives "" rather than an exception.
			return "";
		}
	}

	/**
	 * 屏幕宽度(px)
	 */
	public int getWidth() {
		// Metrics follow the current orientation, so width and height swap on rotation.
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public int getHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕密度
	 */
	public float getDensity() {
		// Multiply dp by this to get pixels: 18 dp at density 2.0 is 36 px.
		return getResources().getDisplayMetrics().density;
	}
}
