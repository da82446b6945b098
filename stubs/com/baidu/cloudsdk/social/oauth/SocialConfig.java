/*
 * Stand-in for the social sharing service's configuration (the service itself is not rebuilt):
 * no client is registered here, so every client id is empty.
 */
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialConfig {
	public static SocialConfig getInstance(Context context) {
		return new SocialConfig();
	}

	public String getClientId(MediaType type) {
		return "";
	}
}
