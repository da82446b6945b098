/*
 * First registration step. It checks that the phone number is 11 characters long, then picks a
 * path by the carrier that TelUtil.getOperators reports. Numbers of the matched carrier are posted
 * with m=register; on a success reply the number is saved to SystemConfig.phone and the code step
 * opens. All other numbers are saved and go straight to the account step without a request.
 * SystemConfig.phone is the shared value the later steps read.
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
import cn.pg.app.common.util.TelUtil;
import cn.pg.app.ui.base.CustomActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ResgisterActivity extends CustomActivity {

	/**
	 * 下一步按钮
	 */
	private Button btnNext;
	/**
	 * 手机号
	 */
	private EditText edtTel;
	
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registr_layout_1);
		initView();
	}
	private void initView(){
		btnNext=(Button)findViewById(R.id.regiest_btn_next);
		edtTel=(EditText)findViewById(R.id.login_edt_tel);
		
		btnNext.setOnClickListener(onClickListener);
	}
	
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
	private void sendTel(){
		if(edtTel.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(edtTel.getText().length()!=11){
			Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}else{
			// Any returned value other than the string tested below, including null, takes the
			// else branch. So only one carrier goes through the server and code steps.
			String operator=TelUtil.getOperators(edtTel.getText().toString());
			// 电信号码需先经过验证码校验
			if("电信".equals(operator)){
				FinalHttp fh=new FinalHttp();
				fh.addHeader("app", "yipai");
				AjaxParams ap=new AjaxParams();
				ap.put("tel", edtTel.getText().toString());
				ap.put("m", "register");
				String url=String.format(SystemConfig.URL.register);
				Log.e("url", url);
				fh.post(url,ap, new AjaxCallBack<Object>() {
					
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
						try{
						JSONObject obj=new JSONObject(t.toString());
						if(obj.optString("success").equals("true")){
							// The phone is stored only after the server accepts it, so a rejected
							// number never reaches the code step.
							SystemConfig.phone=edtTel.getText().toString();
							Toast.makeText(getApplicationContext(),obj.optString("msg") , Toast.LENGTH_SHORT).show();
							Intent i=new Intent(ResgisterActivity.this,Resgister2Activity.class);
							startActivity(i);
							ResgisterActivity.this.finish();
						}else{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
						}
						catch(Exception e){
							Toast.makeText(getApplicationContext(), "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
							Log.e("HTTPERROR", e.toString());
						}
						progressDialog.cancel();
					}
				});
			}else{
				// No server call is made on this path; Resgister3Activity receives the number as
				// typed.
				SystemConfig.phone=edtTel.getText().toString();
				Intent i=new Intent(ResgisterActivity.this,Resgister3Activity.class);
				startActivity(i);
				ResgisterActivity.this.finish();
			}
		}
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sendTel();
		}
	};
}
