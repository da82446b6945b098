/*
 * Stand-in for the social sharing service's media types (the service itself is not rebuilt).
 */
package com.baidu.cloudsdk.social.core;

public enum MediaType {
	BAIDU
}
