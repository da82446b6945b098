/*
 * Bitmap helpers for decoding large files at reduced size, saving and shrinking JPEGs, and drawing
 * an unattached view into a bitmap. Each method stands alone and none share state.
 */
package cn.pg.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 按所需宽高取样解码图片，文件不存在或不是图片时返回null
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while halving once more still covers both requested sizes: a
		// 4000x3000 file for 480x800 stops at 2, since 3000/4 = 750 is below 800.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Bitmap getSmallBitmap(String filePath) {
		return getSmallBitmap(filePath, 480, 800);
	}

	/**
	 * 保存为JPEG
	 */
	public static boolean savaImage(Context context, Bitmap bitmap, String path, int quality) {
		if (bitmap == null) {
			return false;
		}
		File f = new File(path);
		// Creates any missing parent directories before the stream is opened.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean savaImage(Context context, Bitmap bitmap, String path) {
		return savaImage(context, bitmap, path, 100);
	}

	/**
	 * 压缩图片质量直到不大于100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size counts whole kilobytes, so up to 103423 bytes passes; quality steps down 100, 90,
		// ... and stops at 10 even if the result is still larger.
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Returns a new bitmap decoded from the compressed bytes, so the JPEG loss shows in it,
		// and the input bitmap is left as it was.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * 把未显示的View画成图片
	 */
	public static Bitmap getViewBitmap(View view) {
		// UNSPECIFIED lets the view take its natural content size, since it has no parent to
		// constrain it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap rejects a zero width or height, so an empty view still yields a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
