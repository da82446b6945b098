/*
 * Final registration step. It checks that the nickname and password are not empty, then posts the
 * phone from SystemConfig.phone, the nickname and an MD5Check.get32MD5 hash of the password with
 * m=addUser. On a success reply it shows the server's message and finishes, which returns to
 * whatever screen is below it. On a rejected reply it stays open for another attempt.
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

public class Resgister3Activity extends CustomActivity {

	/**
	 * 注册按钮
	 */
	private Button btnNext;
	/**
	 * 用户昵称
	 */
	private EditText edtName;
	/**
	 * 用户密码
	 */
	private EditText edtPwd;
	
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registr_layout_3);
		initView();
	}
	private void initView(){
		btnNext=(Button)findViewById(R.id.login_btn_regiest);
		edtName=(EditText)findViewById(R.id.login_edt_name);
		edtPwd=(EditText)findViewById(R.id.login_edt_pwd);
		
		btnNext.setOnClickListener(onClickListener);
	}
	
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
	private void sendTel(){
		if(edtName.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
		}else if(edtPwd.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			FinalHttp fh=new FinalHttp();
			fh.addHeader("app", "yipai");
			AjaxParams ap=new AjaxParams();
			// Only this hashed value is sent; the plain password stays in the field.
			String pass=MD5Check.get32MD5(edtPwd.getText().toString());
			// The phone comes from the shared static set by ResgisterActivity, whether or not the
			// code step ran.
			ap.put("tel", SystemConfig.phone);
			ap.put("name", edtName.getText().toString());
			ap.put("password", pass);
			ap.put("m", "addUser");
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
					// Uses the same success rule as the earlier steps: the success field must be
					// the text true.
					if(obj.optString("success").equals("true")){
						Toast.makeText(getApplicationContext(),obj.optString("msg") , Toast.LENGTH_SHORT).show();
						Resgister3Activity.this.finish();
					}else{
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
					}
					catch(Exception e){
						// Unlike the code step, a parse error here is only logged and shows no
						// message.
						Log.e("HTTPERROR", e.toString());
					}
					// Runs after every reply so that the dialog opened in onStart is closed.
					progressDialog.cancel();
				}
			});
		}
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sendTel();
		}
	};
}
