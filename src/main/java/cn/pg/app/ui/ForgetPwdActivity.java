/*
 * First step of password recovery: it posts the typed phone number with the forgetPassword action
 * to the configured register URL. When the server answers with success, the number is stored in
 * the static SystemConfig.phone, which ForgetPwd2Activity and ForgetPwd3Activity read, and step
 * two is started. A progress dialog is created in the callback's onStart and cancelled in
 * onFailure or onSuccess.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 忘记密码第一步：输入手机号码
 */
@SuppressWarnings("deprecation")
public class ForgetPwdActivity extends CustomActivity {
	private Button btnNext;
	/**
	 * Null until the first request starts; each request replaces it with a new dialog built in
	 * setProgressDialog.
	 */
	ProgressDialog progressDialog;
	private EditText edtTel;

	/* (non-Javadoc)
	 * @see cn.pg.app.ui.base.CustomActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_layout_1);
		initView();
	}

	private void initView(){
		btnNext = (Button)findViewById(R.id.regiest_btn_next);
		edtTel = (EditText)findViewById(R.id.login_edt_tel);
		btnNext.setOnClickListener(onClickListener);
	}

	//create a progressDialog
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			sendTel();	
		}
	};

	private void sendTel() {
		// Any non-empty text is sent as the number.
		if (edtTel.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else{
			FinalHttp fh = new FinalHttp();
			fh.addHeader("app", "yipai");
			AjaxParams ap = new AjaxParams();
			ap.put("tel", edtTel.getText().toString());
			ap.put("m", "forgetPassword");
			
			String url=String.format(SystemConfig.URL.register);
			Log.e("url", url);
			fh.post(url, ap, new AjaxCallBack<Object>() {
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
					// 开启等待框
					setProgressDialog();
					progressDialog.show();
				}

				@Override
				public void onSuccess(Object t) {
					try {
						JSONObject obj=new JSONObject(t.toString());
						if(obj.optString("success").equals("true")){	
							// The field is read again when the reply arrives, so whatever it holds
							// at that moment becomes the number that steps two and three send.
							SystemConfig.phone = edtTel.getText().toString();	
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ForgetPwdActivity.this,ForgetPwd2Activity.class);
							ForgetPwdActivity.this.startActivity(intent);
							// Finishing keeps this screen out of the back stack once step two is
							// open.
							finish();
						}else{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Reached when the body is not valid JSON; the dialog is still cancelled
						// after the catch.
						Toast.makeText(getApplicationContext(), "服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();;
						Log.e("HTTPERROR", e.toString());
					}
					progressDialog.cancel();
				}
			});
		}
	}
}
