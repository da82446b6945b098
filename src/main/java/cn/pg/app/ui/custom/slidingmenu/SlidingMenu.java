/*
 * Declares an empty RelativeLayout subclass whose one constructor hands the context straight to
 * RelativeLayout.
 */
package cn.pg.app.ui.custom.slidingmenu;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 侧滑菜单的类型占位：只作为 {@link SlidingActivityBase#getSlidingMenu()} 的返回类型，本应用没有实现它的 Activity。
 */
public class SlidingMenu extends RelativeLayout {

	public SlidingMenu(Context context) {
		super(context);
	}
}
