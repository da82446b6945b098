/*
 * Supplies ViewPager pages, one per PicArrayEntity, each a zoomable PhotoView loaded from the
 * entity's picpath by the shared ImageLoader singleton. instantiateItem inflates a page, makes a
 * tap on the photo finish the hosting activity, shows a spinner while the image loads and hides it
 * on success or failure, then adds the page to the pager; destroyItem removes that same view. The
 * inflated page is itself the key object, so isViewFromObject only needs an equality check. The
 * list is kept by reference, so getCount reflects its current size.
 */
package cn.pg.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.pg.app.common.entity.PicArrayEntity;
import cn.pg.app.ui.R;
import cn.pg.app.ui.custom.photoview.PhotoView;
import cn.pg.app.ui.custom.photoview.PhotoViewAttacher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	List<PicArrayEntity> list;
	private Activity activity;
	private Context mContext;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ImagePagerAdapter(List<PicArrayEntity> list, Activity activity,
			Context context) {
		this.list = list;
		this.activity = activity;
		this.mContext = context;

		// The inflater comes from the activity, not from mContext.
		inflater = activity.getLayoutInflater();
		// Empty or failing URIs show pic_default, the view is cleared before each load so a reused
		// page never shows an old image, results are cached on disk, and images fade in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		// attachToRoot is false so the container supplies layout params while the page is added
		// explicitly at the end.
		View imageLayout = inflater
				.inflate(R.layout.item_pager_image, view, false);
		
		PhotoView imageView = (PhotoView) imageLayout
				.findViewById(R.id.image);
		
		// A tap on the photo closes the whole activity, not just the page.
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				activity.finish();
			}
		});

		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		imageView.setOnClickListener(onClickListener);

		// position must be within the list, or get throws.
		PicArrayEntity curr = list.get(position);

		imageLoader.displayImage(curr.getPicpath(), imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Maps the failure type to a short message shown in a toast before the
						// spinner is hidden.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "图片错误";
							break;
						case DECODING_ERROR:
							message = "图片格式不对";
							break;
						case NETWORK_DENIED:
							message = "地址不对";
							break;
						case OUT_OF_MEMORY:
							message = "内存溢出";
							break;
						case UNKNOWN:
							message = "未知错误";
							break;
						}
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});

		((ViewPager) view).addView(imageLayout, 0);
		// Returning the page view makes it the key later passed to destroyItem and
		// isViewFromObject.
		return imageLayout;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
		}
	};

	/**
	 * Creates a page indicator point.
	 * 
	 * @param check
	 *            0 for the selected (green) point, anything else for white
	 * @return the point view
	 */
	private View createPointView(int check) {
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView imgPoint = new ImageView(activity);
		imgPoint.setScaleType(ImageView.ScaleType.FIT_XY);
		imgPoint.setLayoutParams(lp);
		imgPoint.setPadding(10, 0, 10, 0);
		// Only 0 gives the green point; every other value gives white, with 10 px padding on each
		// side.
		if (check == 0) {
			imgPoint.setImageResource(R.drawable.icon_poin_green);
		} else {
			imgPoint.setImageResource(R.drawable.icon_poin_white);
		}
		return imgPoint;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no pager state, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
