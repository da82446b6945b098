/*
 * Stand-in for the afinal library's FinalBitmap (afinal is served by no registry): it hands each image on
 * to Universal Image Loader, showing the loading bitmap first and the failure bitmap when the load fails.
 * Universal Image Loader already sizes a decode to its view, so the width and height hints are not used.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FinalBitmap {
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();
	private final ImageLoader loader = ImageLoader.getInstance();

	public static FinalBitmap create(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String url, Bitmap loading, Bitmap failed) {
		display(imageView, url, 0, 0, loading, failed);
	}

	public void display(ImageView imageView, String url, int width, int height, Bitmap loading,
			final Bitmap failed) {
		imageView.setImageBitmap(loading);
		loader.displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String uri, View view, FailReason reason) {
				// the loader hands no view back once the view is gone
				if (view != null) {
					((ImageView) view).setImageBitmap(failed);
				}
			}
		});
	}

	public void clearCache(String url) {
		clearMemoryCache(url);
		clearDiskCache(url);
	}

	public void clearMemoryCache(String url) {
		MemoryCacheUtil.removeFromCache(url, loader.getMemoryCache());
	}

	public void clearDiskCache(String url) {
		DiscCacheUtil.removeFromCache(url, loader.getDiscCache());
	}
}
