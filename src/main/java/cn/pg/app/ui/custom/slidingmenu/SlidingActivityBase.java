/*
 * Declares what an activity hosting a sliding menu offers: setting the behind view from a layout
 * id or a view, showing the content or either menu, toggling, and getting the SlidingMenu.
 */
package cn.pg.app.ui.custom.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public abstract void setBehindContentView(int id);

	public abstract void setBehindContentView(View view,
			ViewGroup.LayoutParams layoutParams);

	public abstract void setBehindContentView(View view);

	public abstract void showContent();

	public abstract void showMenu();

	public abstract void showSecondaryMenu();

	public abstract SlidingMenu getSlidingMenu();

	public abstract void toggle();

	public abstract void setSlidingActionBarEnabled(boolean b);

}
