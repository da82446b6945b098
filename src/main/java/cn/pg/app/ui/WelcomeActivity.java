/*
 * Splash screen: shows a welcome image, saves device details to shared preferences, and after 5
 * seconds opens HomeActivity if a user id is stored and LoginActivity if not. A volatile isEnter
 * flag is shared between the UI thread and the timer thread. It is set on swipe, click, destroy or
 * the mHandler message, and once set it stops the timer from opening the next screen. When a user
 * id exists, a "goto" button and a transparent second page are added, and swiping to that page
 * simply finishes the activity.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.adapter.ViewPagerAdapter;
import cn.pg.app.ui.base.CustomActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WelcomeActivity extends CustomActivity {
	
	String imgpath = "";
	/**
	 * Read before the pages are built, because addview uses it to choose the button visibility and
	 * the page count.
	 */
	String UID = "";
	
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<View> lv;

	private ImageView bg;
	private View view1;
	private View view2;
	LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		
		setContentView(R.layout.welcome);

		init();
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.welcome_page);
		lv = new ArrayList<View>();
		addview();
	}

	private void addview() {
		view1 = getLayoutInflater().inflate(R.layout.welcome_layout, null);
		layout = (LinearLayout) view1.findViewById(R.id.welcome_goto);
		
		if(UID.length()>0){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
		layout.setOnClickListener(onClickListener);
		
		view2 = getLayoutInflater().inflate(R.layout.welcome_transparent, null);

		lv.add(view1);
		// Without a user id the pager has only one page, so onPageSelected(1) can never fire.
		if(UID.length()>0)lv.add(view2);
		
		adapter = new ViewPagerAdapter(lv);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Makes getIntent return the newest intent when the activity is reused.
		setIntent(intent);
	}

	/**
	 * Device details are saved before the timer starts, so they are stored before any move to the
	 * next screen.
	 */
	private void initView() {
		bg= (ImageView) view1.findViewById(R.id.welcome_bg);
		bg.setImageResource(R.drawable.welcome);
		
		saveUserInfo();
		runForwardTo();
	}

	/**
	 * 读取闪屏背景
	 */
	private void downWelcomeBG() {
		FinalHttp fh = new FinalHttp();
		String url = "http://images.example/welcome/bg.jpg";
		fh.download(url, "/mnt/sdcard/易拍/resources/bg.png", false,
				new AjaxCallBack() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object t) {
						setImageBG();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						bg.setImageResource(R.drawable.welcome);
						runForwardTo();
					}

				});
	}
	
	private void setImageBG() {
		Bitmap bm = BitmapFactory.decodeFile("/mnt/sdcard/易拍/resources/"
				+ "bg" + ".png");
		bg.setImageBitmap(bm);
		runForwardTo();
	}

	/**
	 * 延迟进入主页
	 */
	private void runForwardTo() {
		// The background thread waits 5 s, then opens the next screen unless the user already left
		// by swiping, clicking or going back.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					if (!isEnter) {
						// This runs on the timer thread, not the UI thread.
						intentActivity();
					}
				} catch (Exception e) {
					Log.w("error", e.toString());
					intentActivity();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 转屏
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 1 exists only for a stored user. Reaching it marks the splash as left and
			// closes it without opening another screen.
			switch (arg0) {
			case 1:
				isEnter = true;
				finish();
				break;
			}
		}

	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message sets isEnter only later, on the handler, so intentActivity still sees
			// false and navigates now. The flag then stops the timer from navigating a second
			// time.
			mHandler.sendEmptyMessage(0);
			intentActivity();
		}

	};
	
	/**
	 * Volatile because it is written on the UI thread and read by the timer thread.
	 */
	private volatile boolean isEnter = false;

	@Override
	protected void onDestroy() {
		// A page left before the timer runs out (back) keeps the timer from opening the next screen.
		isEnter = true;
		super.onDestroy();
	}

	private void intentActivity() {

		String version = getVersionName(this);
		// A changed app version clears isFirst, so the first-run branch runs again. Example:
		// stored "1.0", running "1.1" gives isFirst "".
		if(!version.equals(SystemConfig.getSharedPreferences(this, "version")))SystemConfig.setSharedPreferences(this, "isFirst", "");
		
		String isFirst = SystemConfig.getSharedPreferences(this,
				"isFirst");
		
		// The current version is stored after the comparison above, so the next launch compares
		// against it.
		SystemConfig.setSharedPreferences(this, "version", getVersionName(getApplicationContext()));

		// Seeds six reply, "cj" and system timestamps with the current time in "yyyy-MM-dd
		// HH:mm:ss" format.
		if (isFirst.equals("") || isFirst == null) {// 首次启动
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = new Date();
			SystemConfig.setSharedPreferences(this, "timerreply",
					df.format(d));
			SystemConfig.setSharedPreferences(this, "timecj",
					df.format(d));
			SystemConfig.setSharedPreferences(this, "timesys",
					df.format(d));

			SystemConfig.setSharedPreferences(this, "read_replytime",
					df.format(d));
			SystemConfig.setSharedPreferences(this, "read_cjtime",
					df.format(d));
			SystemConfig.setSharedPreferences(this, "read_systime",
					df.format(d));
		}

		// The timer, the timer's catch block and the click can all reach this point; isEnter lets
		// only the calls made before the flag is set start the next screen.
		if (!isEnter) {
			Intent i = null;
			if (checkIsLogin()) {
				i = new Intent(this, HomeActivity.class);
			} else {
				i = new Intent(this, LoginActivity.class);
			}
			startActivity(i);
			finish();
		}
	}

	/**
	 * A user counts as logged in when the stored "user_id" is non-empty.
	 */
	private boolean checkIsLogin() {
		boolean b = false;
		String userid = SystemConfig.getSharedPreferences(this,
				"user_id");
		if (!userid.equals("")) {
			b = true;
		}
		return b;
	}
	
	/**
	 * Created on the UI thread, so the flag is set there once queued messages have run.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			isEnter = true;
		}
	};
	
	/**
	 * 保存用户信息，基本信息
	 */
	private void saveUserInfo() {
		// Stores device fields such as MAC, version, screen size, density, model and SDK. appid
		// and appname are stored empty, and network is always "3G".
		SystemConfig.setSharedPreferences(this, "macaddress",
				SystemConfig.getMobileInfo(SystemConfig.MobileInfo.MAC, this));// mac地址
		SystemConfig.setSharedPreferences(this, "appid",
				"");// appid

		SystemConfig.setSharedPreferences(this, "appname",
				"");// appname

		SystemConfig.setSharedPreferences(this, "devicetype",
				"Android");// 设备类别 android/ios

		SystemConfig.setSharedPreferences(this, "appversion",
				getVersionName(this));// app版本号

		SystemConfig.setSharedPreferences(this, "devicewidth", this.getWidth()+"");// 设备分辨率

		SystemConfig.setSharedPreferences(this, "deviceheight", this.getHeight()+"");// 设备分辨率

		SystemConfig.setSharedPreferences(this, "density", this.getDensity()+"");//density

		SystemConfig.setSharedPreferences(this, "devicename", SystemConfig.getMobileInfo(SystemConfig.MobileInfo.BuildName, this));// 设备名

		SystemConfig.setSharedPreferences(this, "deviceversion", SystemConfig.getMoblieSDK());// 操作系统版本号

		SystemConfig.setSharedPreferences(this, "network", "3G");

		SystemConfig.setSharedPreferences(this, "tag", "android");
		
		// Also copies density, width and height into static SystemConfig.AndroidScreen fields,
		// which can be read without going through the preferences.
		SystemConfig.AndroidScreen.density = this.getDensity();
		SystemConfig.AndroidScreen.width = this.getWidth();
		SystemConfig.AndroidScreen.height = this.getHeight();
		
		Log.e("sdk", SystemConfig.getMoblieSDK());
	}

}
