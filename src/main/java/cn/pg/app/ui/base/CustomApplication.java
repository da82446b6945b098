/*
 * Decodes the default placeholder bitmap once at startup into two static fields.
 */
package cn.pg.app.ui.base;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pg.app.ui.R;

/**
 * 应用程序入口，持有图片加载中显示的默认图
 */
public class CustomApplication extends Application {
	public static Bitmap load;
	public static Bitmap imgload;

	@Override
	public void onCreate() {
		super.onCreate();
		load = BitmapFactory.decodeResource(getResources(), R.drawable.pic_default);
		// Both fields refer to the same Bitmap object, so recycling one also affects the other.
		imgload = load;
	}
}
