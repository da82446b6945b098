/*
 * Stand-in for the xUtils library's BitmapSize (served by no registry): a width and a height.
 */
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
