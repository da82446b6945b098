/*
 * Lets the user write a reply to one image, showing how many of 140 characters remain, and posts
 * it to the reply address for the current user and image. On success it opens the reply list for
 * that image, sets the shared IsReply flag and closes; the server message is shown as a toast on
 * success or failure.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 回复页面
 * 
 * @class ReplyActivity
 * 
 */
public class ReplyActivity extends CustomActivity {
	
	Intent i;
	/** 图片Id */
	String imagId;
	/** 回复按钮 */
	private Button btnReply;
	/** 回复输入框 */
	EditText edReply;
	/** 回复内容剩余字数 */
	private TextView tvCNum;
	/** 对话框对象 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_photo);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		i = getIntent();
		// The image id from the imgid extra is used both in the request address and when opening
		// the reply list.
		imagId = i.getStringExtra("imgid");
		initView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		btnReply = (Button) findViewById(R.id.btn_reply);
		tvCNum = (TextView) findViewById(R.id.reply_tv_count);
		edReply = (EditText) findViewById(R.id.reply_edt_content);
		btnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and is
				// not sent.
				String str = edReply.getText().toString().trim();
				if (str.equals("")) {
					Toast.makeText(getApplicationContext(), "请填写评论内容", Toast.LENGTH_SHORT).show();
				} else {
					reply(str);
				}
			}
		});
		edReply.addTextChangedListener(tw);
	}

	/**
	 * EditText 输入监听器
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Remaining count is 140 minus the current length: 25 characters give "还能输入115个字", and
			// past 140 the number goes negative.
			int n = 140 - edReply.length();
			tvCNum.setText("还能输入" + n + "个字");

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	/**
	 * 设置progressdialog
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

	/**
	 * 请求回复接口
	 * 
	 * @param str
	 */
	private void reply(String str) {
		FinalHttp fh = new FinalHttp();

		AjaxParams ap = new AjaxParams();
		ap.put("info", str);
		String userid = SystemConfig.getSharedPreferences(this, "user_id");

		// The address template takes the stored user id and the image id in that order; the reply
		// text goes in the info form field.
		String url = String.format(SystemConfig.URL.reply, userid, imagId);

		Log.e("URL", url);

		fh.post(url, ap, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				// The dialog is created when the request starts and cancelled in both onFailure
				// and onSuccess.
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				try {

					Log.e("评论结果", t.toString());

					JSONObject obj = new JSONObject(t.toString());

					String success = obj.optString("success");
					String message = obj.optString("msg");
					// Only a success of "true" opens the list; the msg toast below runs in either
					// case.
					if (success.equals("true")) {
						Intent i = new Intent(ReplyActivity.this,ReplyListActivity.class);
						i.putExtra("imgid", imagId);
						// Sets the shared SystemConfig.Reply.IsReply flag before the list screen
						// opens.
						SystemConfig.Reply.IsReply = true;
						startActivityForResult(i, 0);
						finish();
					}
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Reached even when the reply is not valid JSON, since the parse error is caught
				// and logged above.
				progressDialog.cancel();
			}
		});
	}
}
