/*
 * Reads one string entry from the application's manifest meta-data through the PackageManager.
 * Returns null when the package is not found or there is no meta-data bundle.
 */
package cn.pg.app.ui.receiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送工具类
 */
public class PushUtils {
	/**
	 * 读取AndroidManifest.xml中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
