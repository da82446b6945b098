/*
 * Runs the second step of composing a post by collecting the text for the photos chosen in
 * PostsActivity. The pic, sound and second lists arrive as intent extras and are kept unchanged.
 * The next button passes them on, with the entered text, to PostsTagActivity, while an empty text
 * only shows a toast. A watcher keeps the remaining-character label counting down from 140.
 */
package cn.pg.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

import java.util.ArrayList;

/**
 * 发布内容输入类
 * 
 */
public class PostsContentActivity extends CustomActivity {

	Intent i;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity ac;
	/**
	 * 下一步按钮
	 */
	Button btnNext;
	/**
	 * 内容输入框
	 */
	EditText edtContent;
	/**
	 * 字数统计
	 */
	private TextView tvCNum;

	/**
	 * Dialog
	 */
	ProgressDialog progressDialog;
	/**
	 * 用户编号
	 */
	String UID = "";
	/**
	 * 图片集合
	 */
	ArrayList<String> pic = new ArrayList<String>();
	/**
	 * Parallel to pic: the same index describes the same photo, with "" where a photo has no
	 * sound.
	 */
	ArrayList<String> sound = new ArrayList<String>();
	ArrayList<String> second = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_post_content_layout);
		ac = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		i = getIntent();
		// These replace the empty defaults with the lists PostsActivity built; an absent extra
		// leaves the field null.
		pic = i.getStringArrayListExtra("pic");
		sound = i.getStringArrayListExtra("sound");
		second = i.getStringArrayListExtra("second");

		UID = SystemConfig.getSharedPreferences(this, "user_id");

		/**
		 * 初始化控件
		 */
		initView();

	}

	/**
	 * 重写 onNewIntent 方法
	 */
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent; the lists already read in init stay as they were.
		setIntent(intent);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		edtContent = (EditText) findViewById(R.id.image_post_edt_content);
		btnNext = (Button) findViewById(R.id.image_post_btn_next);
		tvCNum = (TextView) findViewById(R.id.image_post_tv_count);

		btnNext.setOnClickListener(nextClickListener);
		edtContent.addTextChangedListener(tw);
	}

	/**
	 * 字数计数显示
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Recomputes from the whole field rather than the change counts, so pastes and
			// deletions are covered; after 12 characters the label reads 还能输入128个字.
			int cnum = 140 - edtContent.length();
			tvCNum.setText("还能输入" + cnum + "个字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 下一步按钮单击事件
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Only an exactly empty text is rejected; whitespace alone passes.
			if (edtContent.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "说点什么吧....",
						Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent(PostsContentActivity.this,
						PostsTagActivity.class);
				// The three lists are passed on unchanged, so PostsTagActivity receives them in
				// the same order.
				intent.putStringArrayListExtra("pic", pic);
				intent.putStringArrayListExtra("sound", sound);
				intent.putStringArrayListExtra("second", second);
				intent.putExtra("content", edtContent.getText().toString());
				startActivity(intent);
			}
		}
	};

	// 提交数据对话框
	private void setProgressDialog() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");

	}
}
