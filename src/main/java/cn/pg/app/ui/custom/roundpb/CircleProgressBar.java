package cn.pg.app.ui.custom.roundpb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring: a grey circle with a coloured arc clockwise from the top for the progress
 * (0..100).
 */
public class CircleProgressBar extends View {

	private static final int MAX = 100;

	private volatile int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Sets the progress (clamped to 0..100) from any thread and redraws.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		float stroke = Math.max(2f, size / 10f);
		float left = getPaddingLeft() + (w - size) / 2f + stroke / 2f;
		float top = getPaddingTop() + (h - size) / 2f + stroke / 2f;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
