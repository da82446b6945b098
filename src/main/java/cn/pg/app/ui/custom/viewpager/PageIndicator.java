package cn.pg.app.ui.custom.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The indicator is itself the pager's page change listener, so other listeners receive events only
 * as forwarded through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(HackyViewPager view);

	/**
	 * initialPosition selects the page shown once the pager is bound.
	 */
	public void setViewPager(HackyViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.<br> This must
	 * be used if you need to set the page before the views are drawn on screen
	 * (e.g., default start page).
	 *
	 * @param item
	 */
	public void setCurrentItem(int item);

	public void setOnClick(View.OnClickListener onClickListener);

	/**
	 * Set a page change listener which will receive forwarded events.
	 *
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();

}
