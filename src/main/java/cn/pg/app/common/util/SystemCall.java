/*
 * Wraps system features that are reached through intents or the media player: playing a default
 * sound, opening the camera, video recorder, gallery chooser, browser, or a video or text viewer.
 * Methods that expect a result start their activity with startActivityForResult on the stored
 * activity, so that activity's onActivityResult receives the outcome under request codes 1 or 2.
 */
package cn.pg.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * 此类实现系统功能的调用
 * 
 */
public class SystemCall {
	private Context context;
	private Activity activity;

	public SystemCall(Activity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	public void PlaySound(int type) {
		final MediaPlayer mp = new MediaPlayer();
		mp.reset();
		try {
			// type is a RingtoneManager type constant whose default sound is played; any failure
			// in loading or playback is only printed.
			mp.setDataSource(context, RingtoneManager.getDefaultUri(type));
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void letCamera() { // 调用相机

		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Photo capture and video capture (letVideo) both use request code 1, so onActivityResult
		// cannot tell them apart by code alone.
		activity.startActivityForResult(imageCaptureIntent, 1);
	}

	public void letVideo() {
		Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		activity.startActivityForResult(intentVideo, 1);
	}

	public void playVideo(String filePath) { // 打开视频文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is parsed as a URI and paired with an explicit MIME type, so the system picks
		// an app that handles that type.
		Uri uri = Uri.parse(filePath);
		intent.setDataAndType(uri, "video/mp4");
		activity.startActivity(intent);
	}
	public void openText(String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(filePath);
		intent.setDataAndType(uri, "text/plain");
		activity.startActivity(intent);
	}

	public void getSysImageGroup() { // 调用系统图片

		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		// A chooser with a null title lets the user pick the gallery app; its result comes back
		// under request code 2.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		activity.startActivityForResult(wrapperIntent, 2);

	}

	public static String getMobileSDK() { // 获得系统SDK版本
		// Returns the API level as text, e.g. "19".
		return android.os.Build.VERSION.SDK;
	}

	/**
	 * 调用手机浏览器
	 * 
	 * @param url
	 *            要打开的地址
	 */
	public void letBrowser(String url) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		it.setData(content_url);
		activity.startActivity(it);
	}

}
