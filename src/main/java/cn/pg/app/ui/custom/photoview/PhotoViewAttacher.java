package cn.pg.app.ui.custom.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放手势：双指缩放（ScaleGestureDetector）、双击放大到 2 倍 / 再双击还原、
 * 放大后单指拖动（GestureDetector），倍数限制在 1～3 倍。图片通过 image Matrix 显示：
 * 基础矩阵把图片居中完整放入视图，再叠加用户的缩放 / 平移矩阵。
 * 单击落在图片内时回调 {@link OnPhotoTapListener}，否则按普通点击（performClick）处理。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/** 单击图片的回调，x、y 是点击位置占图片显示宽、高的比例（0～1）。 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		Context context = imageView.getContext();
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() < DOUBLE_TAP_SCALE - 0.01f) {
					zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				} else {
					suppMatrix.reset();
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onSingleTap(e.getX(), e.getY());
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		// Double tap zooms in steps; the double-tap-and-drag "quick scale" would compete with it.
		scaleDetector.setQuickScaleEnabled(false);
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && v.getParent() != null) {
			// A pinch must not turn into a page swipe of an enclosing pager.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	/** 图片或视图尺寸变了：重新居中放入，取消缩放。 */
	void update() {
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable d = imageView.getDrawable();
		int w = contentWidth();
		int h = contentHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w <= 0 || h <= 0) {
			imageView.setImageMatrix(baseMatrix);
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/** 放大后图片能否朝该方向平移（供 ViewPager 判断是否把横向拖动留给图片）。 */
	boolean canScrollHorizontally(int direction) {
		RectF r = getDisplayRect();
		if (r == null) {
			return false;
		}
		return direction < 0 ? r.left < -0.5f : r.right > contentWidth() + 0.5f;
	}

	private void zoomTo(float scale, float x, float y) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = target / getScale();
		suppMatrix.postScale(factor, factor, x - imageView.getPaddingLeft(), y - imageView.getPaddingTop());
		applyMatrix();
	}

	private void onSingleTap(float x, float y) {
		RectF r = getDisplayRect();
		if (photoTapListener != null && r != null) {
			r.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
			if (r.contains(x, y)) {
				photoTapListener.onPhotoTap(imageView, (x - r.left) / r.width(), (y - r.top) / r.height());
				return;
			}
		}
		imageView.performClick();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 把用户矩阵限制在不留多余空白的范围内，然后交给 ImageView。 */
	private void applyMatrix() {
		RectF r = getDisplayRect();
		if (r == null) {
			return;
		}
		float w = contentWidth();
		float h = contentHeight();
		float dx = 0;
		float dy = 0;
		if (r.width() <= w) {
			dx = (w - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < w) {
			dx = w - r.right;
		}
		if (r.height() <= h) {
			dy = (h - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < h) {
			dy = h - r.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(computeDrawMatrix());
	}

	private Matrix computeDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** 图片当前显示的范围（内容区坐标，不含 padding），没有图片时为 null。 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		computeDrawMatrix().mapRect(r);
		return r;
	}

	private int contentWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int contentHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}
}
