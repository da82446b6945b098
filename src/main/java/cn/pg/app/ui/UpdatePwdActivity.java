/*
 * Lets a logged-in user change their password. One button checks the three fields, then posts the
 * old and new passwords to SystemConfig.URL.register with the "editePassword" method, each
 * password first passed through MD5Check.get32MD5, along with the saved login phone number.
 * FinalHttp drives the request through callbacks: onStart builds and shows progressDialog, and
 * onSuccess and onFailure cancel it. If the server's success flag is "true", its message is shown
 * and the activity closes; otherwise the message is shown and the form stays open.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.util.MD5Check;
import cn.pg.app.ui.base.CustomActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends CustomActivity {
	private Button btnNext;

	private EditText edtPwd1;
	private EditText edtPwd2;
	private EditText edtPwd3;
	/**
	 * setProgressDialog creates a new dialog each time a request starts, and the callbacks cancel
	 * whichever instance is current.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uppwd_layout);

		initView();
	}

	private void initView() {
		btnNext = (Button) findViewById(R.id.login_btn_regiest);
		edtPwd1 = (EditText) findViewById(R.id.login_edt_pwd1);
		edtPwd2 = (EditText) findViewById(R.id.login_edt_pwd2);
		edtPwd3 = (EditText) findViewById(R.id.login_edt_pwd3);
		btnNext.setOnClickListener(onClickListener);
		
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendTel();
		}

	};
	/**
	 * Only sets up the dialog; the request's onStart is what shows it.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

	/**
	 * Checks run in order and stop at the first failure: empty old password, empty new password,
	 * then new password not matching its repeat. For example, old "a", new "b" and repeat "c" pass
	 * the first two checks, stop at the mismatch toast, and send nothing. The old password is
	 * never checked locally; the server decides whether it is right.
	 */
	private void sendTel() {
		if(edtPwd1.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入原密码", Toast.LENGTH_SHORT).show();
		}else if(edtPwd2.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(!edtPwd2.getText().toString().equals(edtPwd3.getText().toString())){
			Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
		}else{
		FinalHttp fh = new FinalHttp();
		// Custom header sent on every request; the "m" parameter below picks the server-side
		// action.
		fh.addHeader("app", "yipai");
		AjaxParams ap = new AjaxParams();
		// The phone number saved in shared preferences at login identifies the account and is sent
		// as "tel".
		String tel = SystemConfig.getSharedPreferences(this, "user_logintel");
		String pass1=MD5Check.get32MD5(edtPwd1.getText().toString());
		String pass2=MD5Check.get32MD5(edtPwd2.getText().toString());

		ap.put("oldpassword", pass1);
		ap.put("newspassword", pass2);
		ap.put("tel", tel);
		ap.put("m", "editePassword");
		String url=String.format(SystemConfig.URL.register);
		Log.e("url",url);
		fh.post(url,ap , new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				try {
					// 转换成json数据处理
					JSONObject obj = new JSONObject(t.toString());
					// optString gives "" for a missing key, so a reply without the flag goes to
					// the else branch and shows whatever "msg" holds.
					if (obj.optString("success").equals("true")) {
						Toast.makeText(getApplicationContext(), obj.optString("msg"),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), obj.optString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs after both the success path and the parse-failure path, so the spinner is
				// dismissed even when the body is not valid JSON.
				progressDialog.cancel();
			}
		});}
	}
}
