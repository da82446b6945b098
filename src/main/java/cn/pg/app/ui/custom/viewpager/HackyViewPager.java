/*
 * Overrides only touch interception. An IllegalArgumentException from ViewPager becomes false, so
 * the event is not taken from the children. Every other exception still propagates.
 */
package cn.pg.app.ui.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片（PhotoView）用的 ViewPager：双指缩放时 ViewPager 取触点可能抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉它并且不拦截这次事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
