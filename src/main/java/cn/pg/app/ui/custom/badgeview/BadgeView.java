/*
 * Draws a count badge over another view by restructuring the view tree. The constructor fixes the
 * look and hides the badge, and show wraps the target at most once, guarded by the attached flag.
 * createLayoutParams turns badgePosition into FrameLayout gravity plus a margin; it is used when
 * the badge is attached and again when the position changes afterwards.
 */
package cn.pg.app.ui.custom.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标视图某个角上的红底白字小 TextView（如未读数）。
 * 第一次 {@link #show()} 时，目标视图在父布局中被换成一个 FrameLayout（同样的 LayoutParams 和位置），
 * FrameLayout 里放目标视图和角标。目标为 null 时 show() 只是让角标可见。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * Set only after a successful wrap; while it is false, position changes are just stored.
	 */
	private boolean attached;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		// Sizes are in dp scaled by density: at density 2 the minimum width is 36 px and the
		// corner radius 18 px.
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), (int) (1 * density), (int) (5 * density), (int) (1 * density));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(9 * density);
		setBackground(background);
		// Starts hidden, so the badge appears only after show.
		setVisibility(View.GONE);
	}

	/** 角标所在的角：POSITION_TOP_LEFT、POSITION_TOP_RIGHT、POSITION_BOTTOM_LEFT 或 POSITION_BOTTOM_RIGHT。 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		if (attached) {
			setLayoutParams(createLayoutParams());
		}
	}

	/** 显示角标；第一次显示时把它放到目标视图上。 */
	public void show() {
		if (target != null && !attached) {
			attachToTarget();
		}
		setVisibility(View.VISIBLE);
	}

	private void attachToTarget() {
		ViewParent parent = target.getParent();
		// A target that is not yet in a layout is left alone and attached stays false, so a later
		// show tries again.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		// The index and layout params are read before removal so the wrapper takes the target's
		// exact slot and size.
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The target must leave its parent first, because a view can have only one parent and
		// addView would throw.
		group.removeViewAt(index);

		FrameLayout container = new FrameLayout(getContext());
		if (lp != null) {
			group.addView(container, index, lp);
		} else {
			group.addView(container, index);
		}
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the target so the badge draws on top of it.
		container.addView(this, createLayoutParams());
		attached = true;
	}

	private FrameLayout.LayoutParams createLayoutParams() {
		int gravity;
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		// POSITION_TOP_RIGHT and any unknown value end up here.
		default:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
		// A 4 dp inset from the chosen corner, which is 12 px at density 3.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		lp.setMargins(margin, margin, margin, margin);
		return lp;
	}
}
