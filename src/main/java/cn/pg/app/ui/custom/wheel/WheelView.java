/*
 * Empty View subclass whose one constructor passes the context to View unchanged.
 */
package cn.pg.app.ui.custom.wheel;

import android.content.Context;
import android.view.View;

/**
 * 滚轮选择器的类型占位：只作为 {@link OnWheelChangedListener}、{@link OnWheelScrollListener} 的参数类型，本应用没有用到滚轮。
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
