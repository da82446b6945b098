/*
 * Acts as the launch router. It creates the app's folders on external storage, then opens the
 * welcome screen when no user id is stored. When a user id is stored, it opens the home screen and
 * then the welcome screen. Either way it finishes itself. After that, if the isFirst preference is
 * empty and no shortcut exists, it asks the launcher to add a home-screen shortcut to this
 * activity.
 */
package cn.pg.app.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.ui.base.CustomActivity;

import java.io.File;

public class FirstActivity extends CustomActivity {
	String UID="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createFiles();
		UID=SystemConfig.getSharedPreferences(this, "user_id");
		if(UID.length()==0){//未登录
			Intent i=new Intent(this,WelcomeActivity.class);
			this.startActivity(i);
			finish();
		}
		else{//已登录
			Intent homeIntent=new Intent(this, HomeActivity.class);
			Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
			startActivity(homeIntent);
			// Welcome is started after home, so it sits on top of home.
			startActivity(welcomeIntent);  
			finish();
		}
		
		
		// finish() does not end onCreate, so the shortcut check below still runs.
		String isFirst=SystemConfig.getSharedPreferences(this, "isFirst");
		if(isFirst.equals("")||isFirst==null) {
			boolean hasShortCut;
			hasShortCut=SystemConfig.hasShortCut(this);
			if(hasShortCut==false)//没有创建快捷方式
				addShortCut();
		}
	}
	private void createFiles(){
		// Fixed absolute paths; missing folders and their parents are created with mkdirs.
		String[]s=new String[]{"/mnt/sdcard/易拍/resources/",
				"/mnt/sdcard/易拍/图片下载/",
				"/mnt/sdcard/易拍/head/",
				"/mnt/sdcard/易拍/sound/"
				};
		for(int i=0;i<s.length;i++){
			File file=new File(s[i]);
			if(!file.exists())
				file.mkdirs();
		}
	}
	public void addShortCut() {
		// 创建快捷方式的Intent    
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");    
		// 快捷方式的名称    
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));    
		//不允许重复创建
		shortcut.putExtra("duplicate", false);    

		// 指定快捷方式的 启动对象和启动动作    
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");   
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);   
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
		// The shortcut targets this router, so tapping it runs the login check again.
		shortcutIntent.setClass(this, FirstActivity.class);   

		System.out.println("createIcon");   
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 快捷方式的图标    
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);   
		// Sent as a broadcast; a shortcut appears only if the launcher handles this action.
		sendBroadcast(shortcut);     
	}
}
