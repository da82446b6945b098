/*
 * Signs a user in. The account and password fields must be non-empty, the password is sent as its
 * MD5Check digest along with m=appLogin, and a reply with a non-empty uid counts as success. On
 * success the account, avatar, name, cover and uid are saved to shared preferences together with a
 * salted PBKDF2 hash of the typed password. The screen then moves to FirstGuideActivity when
 * isFirst is empty, otherwise to HomeActivity, and finishes itself in both cases. The progress
 * dialog is built in the request's onStart and cancelled in both outcomes.
 */
package cn.pg.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.LoginEntity;
import cn.pg.app.common.util.MD5Check;
import cn.pg.app.ui.base.CustomActivity;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登录
 */
public class LoginActivity extends CustomActivity {

	//登录按钮
	Button btnLogin;
	//注册按钮
	Button btnRegiest;
	//忘记密码按钮
	TextView tvForget;
	//用户名输入框
	EditText edtName;
	//密码输入框
	EditText  edtPwd;
	//实体类
	LoginEntity entity = new LoginEntity();

	/**
	 * Created anew by setProgressDialog each time a request starts. onFailure and onSuccess cancel
	 * the instance that the same request's onStart created.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		init();

	}

	private void init(){
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only swaps the stored intent; nothing in this screen reads it again.
		this.setIntent(intent);
	}

	/**
	 * 控件属性赋值
	 */
	private void initView(){

		String login = SystemConfig.getSharedPreferences(LoginActivity.this,
				"user_logintel");
		btnLogin = (Button)findViewById(R.id.login_btn_login);
		btnRegiest = (Button)findViewById(R.id.login_btn_regiest);
		edtName = (EditText)findViewById(R.id.login_edt_name);
		edtPwd = (EditText)findViewById(R.id.login_edt_pwd);
		tvForget = (TextView)findViewById(R.id.login_tv_forget);
		edtName.setText(login);
		btnLogin.setOnClickListener(onClickListener);
		btnRegiest.setOnClickListener(registerClickListener);
		tvForget.setOnClickListener(forgetClickListener);
	}


	
	/**
	 * 更改访问地址
	 */
	private void showAlert(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("更改访问地址");
		final EditText edt = new EditText(this);
		//设置弹出框中显示之前设置过的地址
		edt.setText(SystemConfig.HttpConfig.HTTP);
		dialog.setView(edt);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				//将地址赋值给静态地址参数
				SystemConfig.HttpConfig.HTTP = edt.getText().toString();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginActivity.this.closeOptionsMenu();
			}
		});
		dialog.show();
	}
	
	/**
	 * 登录按钮点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			login();
		}

		
	};
	
	/**
	 * 注册按钮点击事件
	 */
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(LoginActivity.this, ResgisterActivity.class);
			startActivity(i);

		}
	};

	/**
	 * 忘记密码按钮点击事件
	 */
	private View.OnClickListener forgetClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			//开启忘记密码界面
			startActivity(i);
		}
	};
	
	/**
	 * 设置登录时的等待框
	 */
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
		
	}

	/**
	 * 登录的方法类
	 */
	private void login() {
		//判断用户名密码是否已经填写
		if(edtName.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入帐号", Toast.LENGTH_SHORT).show();
		}else if (edtPwd.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
		//登陆数据接口
		FinalHttp fh = new FinalHttp();
		//对输入的密码进行MD5加密
		String pass = MD5Check.get32MD5(edtPwd.getText().toString());  
		//配置请求参数
		AjaxParams ap = new AjaxParams();
		ap.put("loginName",edtName.getText().toString());
		ap.put("password",pass);
		ap.put("m", "appLogin");
		String url = String.format(SystemConfig.URL.Login);
		Log.e("url", url);
		fh.post(url, ap,
		 new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				// Because the dialog is built here, it exists once the request has started;
				// onFailure relies on that when it cancels it.
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(),
						"网络不给力呀",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				try {
					// Replaces the field with the parsed reply. A parse failure, or a null uid in
					// the check below, throws, is logged, and leaves this screen open.
					entity = entity.getEntity(t.toString());
					//如果返回的uid不为空说明则验证登录成功
					if (!entity.getUid().equals("")) {
						//保存登录名称
						SystemConfig.setSharedPreferences(LoginActivity.this,
								"user_logintel",edtName.getText().toString());
						//保存登录用户头像
						SystemConfig.setSharedPreferences(LoginActivity.this,
								"user_loginhead",entity.getHeadimg());
						//保存登录用户名
						SystemConfig.setSharedPreferences(LoginActivity.this,
								"user_loginname",entity.getName());
						//保存登录用户封面
						SystemConfig.setSharedPreferences(LoginActivity.this,
								"logiwallbg",entity.getWallPhoto());
						//保存密码的加盐散列（盐:PBKDF2），不存明文
						byte[] salt = new byte[16];
						// A fresh 16-byte random salt on every login gives a different stored
						// value for the same password each time.
						new SecureRandom().nextBytes(salt);
						// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length yields
						// 32 bytes from the typed password and the salt.
						byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
								edtPwd.getText().toString().toCharArray(), salt, 10000, 256)).getEncoded();
						// Stored as the Base64 salt, a colon, then the Base64 hash, each without
						// line breaks. 16 bytes encode to 24 characters and 32 bytes to 44, so the
						// value is 69 characters long.
						SystemConfig.setSharedPreferences(LoginActivity.this, "user_pwd",
								Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
						SystemConfig.setSharedPreferences(LoginActivity.this,
								"user_id",entity.getUid());
						
						// An empty isFirst value sends the user to the guide screen; any other
						// value goes straight to HomeActivity.
						String isFirst = SystemConfig.getSharedPreferences(LoginActivity.this,"isFirst");
						//跳转到主界面
						if(isFirst.equals("")||isFirst==null){
							Intent intent = new Intent(LoginActivity.this,FirstGuideActivity.class);
							startActivity(intent);
							LoginActivity.this.finish();
						}else{
							Intent intent = new Intent(
									LoginActivity.this,   
									HomeActivity.class);
							startActivity(intent);
							LoginActivity.this.finish();
						}
						//设置Activity跳转时的动画方式
						LoginActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
						
					}else{
						// A reply with an empty uid is a refused login, and its msg text is shown
						// as received.
						Toast.makeText(getApplicationContext(), entity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
								
				// Runs after the try on every successful response, including refused logins and
				// logged parse errors, so the dialog is closed in each of those cases.
				progressDialog.cancel();

			}
		});
		
		
	}
				
	}
}
