/*
 * Stand-in for the xUtils library's BitmapDisplayConfig (served by no registry): holds the largest size
 * a bitmap is decoded to.
 */
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}
}
