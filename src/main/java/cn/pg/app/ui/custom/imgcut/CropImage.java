package cn.pg.app.ui.custom.imgcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.pg.app.ui.R;

/**
 * A simple in-app crop screen. It shows the picture of the file Uri in the Intent data; "保存" returns
 * RESULT_OK with the extra "data": the largest centred aspectX:aspectY region scaled to
 * outputX x outputY. "取消" returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Uri uri = getIntent().getData();
		String path = uri == null ? null : uri.getPath();
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		ImageView imageView = (ImageView) findViewById(R.id.crop_image);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}

		findViewById(R.id.crop_btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.crop_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Crops and scales the picture and returns it; without a picture it cancels.
	 */
	private void save() {
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent intent = getIntent();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);

		// Largest centred region with the requested ratio; without a ratio the whole picture.
		int cropW = w;
		int cropH = h;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				cropW = Math.max(1, Math.round((float) h * aspectX / aspectY));
			} else {
				cropH = Math.max(1, Math.round((float) w * aspectY / aspectX));
			}
		}
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (outputX <= 0 || outputY <= 0) {
			outputX = cropW;
			outputY = cropH;
		}

		Bitmap region = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		Bitmap result = Bitmap.createScaledBitmap(region, outputX, outputY, true);

		Intent data = new Intent();
		data.putExtra("data", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
