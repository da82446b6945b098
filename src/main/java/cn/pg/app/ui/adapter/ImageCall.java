/*
 * Declares a one-method callback that receives an ImageView to act on.
 */
package cn.pg.app.ui.adapter;

import android.widget.ImageView;

public interface ImageCall {
	public abstract void imageCall(ImageView view);
}
