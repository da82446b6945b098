/*
 * Stand-in for the social sharing service's content of a share (the service itself is not rebuilt).
 */
package com.baidu.cloudsdk.social.share;

import android.net.Uri;

public class ShareContent {
	final String title;
	final String content;
	final String linkUrl;
	final Uri imageUri;

	public ShareContent(String title, String content, String linkUrl, Uri imageUri) {
		this.title = title;
		this.content = content;
		this.linkUrl = linkUrl;
		this.imageUri = imageUri;
	}
}
