/*
 * Stand-in for the social sharing service's error type (the service itself is not rebuilt).
 */
package com.baidu.cloudsdk;

public class BaiduException extends RuntimeException {
	public BaiduException(String message) {
		super(message);
	}
}
