/*
 * Stand-in for the xUtils library's BitmapUtils (served by no registry): the app only constructs it.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
