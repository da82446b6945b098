/*
 * Stand-in for the social sharing service's share panel (the service itself is not rebuilt): a plain
 * dialog showing what would be shared; "分享" reports the share as done to the listener, "取消" as cancelled.
 */
package com.baidu.cloudsdk.social.share;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;

public class SocialShare {
	public enum UIWidgetStyle {
		IOS_LIKE
	}

	private final Context context;

	private SocialShare(Context context) {
		this.context = context;
	}

	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare(context);
	}

	/**
	 * Ignores anchor and style, which the Baidu share panel uses for its placement and its look.
	 */
	public void show(View anchor, ShareContent content, UIWidgetStyle style, final IBaiduListener listener) {
		new AlertDialog.Builder(context).setTitle(content.title).setMessage(content.content)
				.setPositiveButton("分享", (d, w) -> listener.onComplete())
				.setNegativeButton("取消", (d, w) -> listener.onCancel()).show();
	}
}
