/*
 * Last step of password recovery: it hashes the new password with MD5Check.get32MD5 and posts it
 * to the configured register URL, together with the phone number kept in SystemConfig.phone from
 * the earlier steps. The click handler calls sendTel, whose callback builds the progress dialog in
 * onStart and cancels it in onFailure or onSuccess. A positive reply just finishes this screen.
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
 * 忘记密码第三步：设置新密码
 */
public class ForgetPwd3Activity extends CustomActivity {
	private Button btnNext;
	ProgressDialog progressDialog;
	private EditText edtPwd;


	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_layout_3);
		initView();
	}

	private void initView(){
		btnNext = (Button)findViewById(R.id.login_btn_regiest);
		edtPwd = (EditText)findViewById(R.id.login_edt_pwd);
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
		// Any non-empty text, even a single space, is accepted and hashed.
		if (edtPwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			FinalHttp fh = new FinalHttp();
			fh.addHeader("app", "yipai");
			AjaxParams ap = new AjaxParams();
			// Only the hash is put into the request parameters; the plain text stays in the field.
			String pass = MD5Check.get32MD5(this.edtPwd.getText().toString());
			ap.put("tel", SystemConfig.phone);
			ap.put("newspassword", pass);
			ap.put("m", "editePassword1");
			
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
						// A "success" value of "true" (string or boolean) closes the screen, which
						// returns to whatever activity lies below, since step two already finished
						// itself when it opened this one.
						if(obj.optString("success").equals("true")){						
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A body that is not JSON is only logged; unlike the earlier steps, no
						// message is shown, and the dialog is still cancelled below.
						Log.e("HTTPERROR", e.toString());
					}
					progressDialog.cancel();
				}
			});
		}
	}
}
