/*
 * Shows one image file full screen in a zoomable PhotoView, from the path in the intent. The
 * delete button returns result code 102 with the image's index to the calling screen and closes
 * this one.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.photoview.PhotoView;

/**
 * 图片预览界面
 * 
 * @class PreviewImageActivity
 * 
 */
public class PreviewImageActivity extends CustomActivity {

	Intent i;
	/** 预览界面图片 **/
	PhotoView img;
	/** 图片删除按钮 **/
	Button btnDel;

	/** 图片地址 **/
	private String imgpath = "";
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_image_layout);
		initView();
	}

	/**
	 * 初始化界面数据
	 */
	public void initView() {

		i = getIntent();
		imgpath = i.getStringExtra("img_path");
		// Defaults to 0 when no index was passed.
		index = i.getIntExtra("img_index", 0);

		img = (PhotoView) findViewById(R.id.preview_image);
		btnDel = (Button) findViewById(R.id.image_post_btn_del);

		Bitmap bitmap = BitmapFactory.decodeFile(imgpath);

		img.setImageBitmap(bitmap);

		btnDel.setOnClickListener(onClickListener);
	}

	/**
	 * del 监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(PreviewImageActivity.this,PostsActivity.class);
			i.putExtra("img_index", index);
			// The caller tells this result apart by code 102 and reads img_index to know which
			// image to remove.
			setResult(102, i);
			finish();
		}
	};

}
