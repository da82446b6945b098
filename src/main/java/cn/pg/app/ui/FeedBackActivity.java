/*
 * Sends a user's feedback text to the server and shows the server's reply message. send rejects
 * empty text, then posts the member id, the text and the action name feedback. The progress dialog
 * is built and shown in onStart and cancelled in both the failure and success callbacks, so it
 * lasts for one request.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FeedBackActivity extends CustomActivity {
	ProgressDialog progressDialog;
	String UID="";
	EditText edtContent;
	Intent i;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		i=getIntent();
		UID=SystemConfig.getSharedPreferences(this, "user_id");
		edtContent=(EditText)findViewById(R.id.feedback_edt_content);
	}
	
	private void setProgressDialog(){
		//加载等待条
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}
	
	public void send(View view){
		// Only a fully empty string is rejected; text made only of spaces is still sent.
		if(edtContent.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		FinalHttp fh=new FinalHttp();
		AjaxParams ap=new AjaxParams();
		ap.put("memberid",UID);
		ap.put("message",edtContent.getText().toString());
		ap.put("m", "feedback");
		// format gets no arguments, so the configured URL can hold no placeholder that needs one.
		String url=String.format(SystemConfig.URL.addFeedBack);
		Log.e("url", url);
		fh.post(url,ap
		, new AjaxCallBack<Object>(){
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
				// The dialog is created here, so progressDialog is set before either result
				// callback cancels it.
				setProgressDialog();
				progressDialog.show();
			}
	
			@Override
			public void onSuccess(Object t) {
				try{
					Log.e("Json", t.toString());
					JSONObject obj=new JSONObject(t.toString());
					// Both outcomes only show the server's msg text. A reply that is not JSON is
					// logged and shows nothing.
					if(obj.optString("success").equals("true")){
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){Log.e("HTTPERROR",e.toString());}
				// Placed after the try, so the dialog closes even when parsing fails.
				progressDialog.cancel();
			}
		});
	}
}
