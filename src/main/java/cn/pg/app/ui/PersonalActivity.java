/*
 * Shows the logged-in member's profile page and lets the member replace the profile background.
 * Member info is posted to the info endpoint on create and on every resume. The JSON reply fills
 * `entity`, refreshes counters and badges, and is cached so it can be shown when the network
 * fails. Changing the background runs camera or gallery, then a downscaled copy, a 4:3 crop and an
 * upload, whose success triggers another info fetch. Head and background images are stored under
 * one SD-card folder; SharedPreferences remembers each image's last file name so an unchanged
 * image is not downloaded again.
 */
package cn.pg.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.MyInfoEntity;
import cn.pg.app.common.util.ACache;
import cn.pg.app.common.util.ImageUtil;
import cn.pg.app.common.util.SystemCall;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.imgcut.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PersonalActivity extends CustomActivity{

	
	/**
	 * Member id read once from SharedPreferences in initview and sent with every request and child
	 * screen; it stays as read even after exitLogin clears the stored value.
	 */
	String UID="";
	
	//设置界面控件
	LinearLayout function0;
	LinearLayout function1;
	LinearLayout function2;
	LinearLayout function3;
	LinearLayout function4;
	LinearLayout function5;
	RelativeLayout layout1;
	RelativeLayout layout2;
	RelativeLayout layout3;
	RelativeLayout layoutBG;
	ImageView imgHead;
	ImageView imgBg;
	TextView bv1;
	
	/**
	 * Path of the image file currently moving through the background pipeline; letCamera,
	 * savePhoto, saveImageGroup and saveCutPic each overwrite it, and cutGroupPic and send read
	 * it, so each step depends on the one before having set it.
	 */
	String path = "";
	//系统消息数，回复数
	Button bv2;
	Button bv3;
	
	/**
	 * Replaced wholesale by the parsed server or cached JSON; until the first reply arrives it is
	 * an empty instance.
	 */
	MyInfoEntity entity;	
	/**
	 * Holds the last successful info reply under the key "personal_data" as an offline fallback.
	 */
	ACache cache;
	//创建图片缓存框架
	FinalBitmap fb;
	

	/**
	 * The three counter tiles (and the achievement badge, which reuses onClickListener3) open list
	 * screens scoped to the same member id.
	 */
	private View.OnClickListener onClickListener1=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,PersonalPhotoActivity.class);
			i.putExtra("memberid", UID);
			startActivity(i);
		}
	};
	
	private View.OnClickListener onClickListener2=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,PersonalLikeActivity.class);
			i.putExtra("memberid", UID);
			startActivity(i);
		}
	};
	
	private View.OnClickListener onClickListener3=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,PersonalGoodActivity.class);
			i.putExtra("memberid", UID);
			startActivity(i);
		}
	};
	
	
	/**
	 * Hands the current profile fields to the edit screen with request code 0; onActivityResult
	 * does nothing for code 0, and the fresh data comes from the fetch in onResume instead.
	 */
	private View.OnClickListener fonClickListener0=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,PersonalInfoActivity.class);
			i.putExtra("user_head", entity.getHead());
			i.putExtra("user_nickname", entity.getLogin_name());
			i.putExtra("user_username", entity.getRealName());
			i.putExtra("user_sex", entity.getSex());
			i.putExtra("user_sexid", entity.getSexId());
			i.putExtra("user_birthday", entity.getBrithday());
			i.putExtra("user_tel", entity.getTel());
			i.putExtra("user_remark", entity.getSign_word());
			startActivityForResult(i,0);
		}
	};
	
	private View.OnClickListener fonClickListener1=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,SystemNoticActivity.class);
			startActivity(i);
		}
	};
	
	private View.OnClickListener fonClickListener2=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,LookMyReplyActivity.class);
			startActivity(i);
		}
	};
	

	private View.OnClickListener fonClickListener3=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,JoinActivity.class);
			startActivity(i);
		}
	};
	
	private View.OnClickListener fonClickListener4=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,SettingActivity.class);
			startActivity(i);
		}
	};
	
	private View.OnClickListener fonClickListener5=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			 exitLogin();
		}
	};
	
	/**
	 * Tapping the background area starts the confirm, choose source, crop and upload chain.
	 */
	private View.OnClickListener bgClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			updateBg();
		}
	};
	
	/**
	 * Same extras and request code as fonClickListener0; it is attached to the head image only
	 * once initData has run.
	 */
	private View.OnClickListener userClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(PersonalActivity.this,PersonalInfoActivity.class);
			i.putExtra("user_head", entity.getHead());
			i.putExtra("user_nickname", entity.getLogin_name());
			i.putExtra("user_username", entity.getRealName());
			i.putExtra("user_sex", entity.getSex());
			i.putExtra("user_sexid", entity.getSexId());
			i.putExtra("user_birthday", entity.getBrithday());
			i.putExtra("user_tel", entity.getTel());
			i.putExtra("user_remark", entity.getSign_word());
			startActivityForResult(i,0);
		}
	};
	
	//相机裁剪尺寸
	private int crop = 180;
	
	//个人昵称
	TextView tvNickName;
	//我的相册，喜欢的，点赞的
	TextView tvNum1;
	TextView tvNum2;
	TextView tvNum3;
	
	/**
	 * Static reference kept so setBG, setHead and the download callbacks can reach
	 * SharedPreferences through it.
	 */
	public static Activity activity;
	
	/**
	 * onCreate runs initview, which already fetches data, and onResume fetches again, so a first
	 * start sends two info requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_layout);	
		this.activity = this;
		initview();
	}
	
	/**
	 * Fetching here refreshes counters after returning from any child screen, including the edit
	 * screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
	    getListData();
	}
	
	/**
	 * Must run before any listener fires: it creates the bitmap helper, cache and empty entity and
	 * reads UID, which the listeners and getListData use.
	 */
	public void initview(){
		fb = FinalBitmap.create(this);
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		entity=new MyInfoEntity();	
		cache = ACache.get(this);
		
		
		imgHead = (ImageView)findViewById(R.id.personal_img_head);		
		tvNickName = (TextView)findViewById(R.id.personal_tv_nickname);
		
		layoutBG = (RelativeLayout)findViewById(R.id.personal_layout_bg);
		
		//我的相片 喜欢的 被喜欢的
		layout1 = (RelativeLayout)findViewById(R.id.user_info_layout_photo);
		layout2 = (RelativeLayout)findViewById(R.id.user_info_layout_attend);
		layout3 = (RelativeLayout)findViewById(R.id.user_info_layout_fans);
		
		function0 = (LinearLayout) findViewById(R.id.personal_layout_layout0);
		function1 = (LinearLayout) findViewById(R.id.personal_layout_layout1);
		function2 = (LinearLayout) findViewById(R.id.personal_layout_layout2);
		function3 = (LinearLayout) findViewById(R.id.personal_layout_layout3);
		function4 = (LinearLayout) findViewById(R.id.personal_layout_layout4);
		function5 = (LinearLayout) findViewById(R.id.personal_layout_layout5);
		
		imgBg = (ImageView)findViewById(R.id.personal_img_bg);	
		
		pb =(ProgressBar) findViewById(R.id.personal_pb);
		pb2 =(ProgressBar) findViewById(R.id.personal_pb2);
		
		tvNum1 = (TextView)findViewById(R.id.user_info_tv_photonum);
		tvNum2 = (TextView)findViewById(R.id.user_info_tv_attendnum);
		tvNum3 = (TextView)findViewById(R.id.user_info_tv_fansnum);
		
		bv1 = (TextView)findViewById(R.id.personal_tv_cj);
		bv2 = (Button)findViewById(R.id.personal_sys_num);
		bv3 = (Button)findViewById(R.id.personal_reply_num);

		
		//添加事件
		layout1.setOnClickListener(onClickListener1);
		layout2.setOnClickListener(onClickListener2);
		layout3.setOnClickListener(onClickListener3);
		function1.setOnClickListener(fonClickListener1);
		function2.setOnClickListener(fonClickListener2);
		function3.setOnClickListener(fonClickListener3);
		function4.setOnClickListener(fonClickListener4);
		function5.setOnClickListener(fonClickListener5);
		function0.setOnClickListener(fonClickListener0);
		layoutBG.setOnClickListener(bgClickListener);
		
		getListData();
		
	}
	
	/**
	 * Called only from the network callbacks after entity is replaced; any exception here, such as
	 * a counter that is not a number, leaves initData and is only logged by the caller's catch
	 * block.
	 */
	private void initData(){
		int num1,num2,num3;
		// Only these three counters decide badge visibility; the photo, like and good counts are
		// shown as raw text without parsing.
		num1=Integer.parseInt(entity.getCjnum());
		num2=Integer.parseInt(entity.getSysnum());
		num3=Integer.parseInt(entity.getReplynum());
		// A positive achievement count shows a badge that opens the same screen as the third tile;
		// zero or less hides it with GONE so it takes no space.
		if(num1>0){
			bv1.setText("新获得了"+entity.getCjnum()+"点成就");
			bv1.setVisibility(View.VISIBLE);
			bv1.setOnClickListener(onClickListener3);
		}else {
			bv1.setVisibility(View.GONE);
		}	
		
		if(num2>0){
			bv2.setText(entity.getSysnum());
			bv2.setVisibility(View.VISIBLE);
		}else {
			bv2.setVisibility(View.GONE);
		}
		
		if(num3>0){
			bv3.setText(entity.getReplynum());
			bv3.setVisibility(View.VISIBLE);
		}else {
			bv3.setVisibility(View.GONE);
		}
		
		
		tvNum1.setText(entity.getPhotonum());
		tvNum2.setText(entity.getLikenum());
		tvNum3.setText(entity.getGoodnum());
		
		tvNickName.setText(entity.getLogin_name());
		imgHead.setOnClickListener(userClickListener);
		
		setBG();
		setHead();
	}
	
	/**
	 * Confirming leads to the source chooser; cancelling just closes the options menu.
	 */
	private void updateBg(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要更换背景图？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				showSelectCamera();
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				closeOptionsMenu();
			}
		});
		dialog.show();
	}
	
	//选择相机
	private void showSelectCamera(){
		// Index 0 is the camera and index 1 the gallery; the dialog closes right after either
		// choice.
		String[] items = new String[] { "通过相机", "通过手机图库" };
		AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
		dialog2.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							letCamera();
						} else {
							SystemCall sc = new SystemCall(PersonalActivity.this,
									getApplicationContext());
							sc.getSysImageGroup();
						}
						dialog.dismiss();
					}
				});
		dialog2.show();
	}
	
	/**
	 * Confirming stores "isFirst" as "false", blanks the stored user id, opens the login screen
	 * and finishes this one.
	 */
	private void exitLogin(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要退出？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//记录是否为首次登录
				SystemConfig.setSharedPreferences(PersonalActivity.this,"isFirst","false");
				//清空用户id
				SystemConfig.setSharedPreferences(PersonalActivity.this,"user_id","");
				
				Intent i = new Intent(PersonalActivity.this,LoginActivity.class);
				startActivity(i);
				finish();
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				closeOptionsMenu();
			}
		});
		dialog.show();
	}
	
	//**********联网获取数据************//
	private void getListData() {
		// The three message timestamps from SharedPreferences go along with the member id in the
		// request.
		FinalHttp fh = new FinalHttp();
		String url =String.format(SystemConfig.URL.myinfo);
		AjaxParams ap = new AjaxParams();
		ap.put("m","getMemberInfoById");
		//用户id
		ap.put("id",UID);
		
		ap.put("timesys", SystemConfig.getSharedPreferences(this, "timesys"));
		ap.put("timerreply", SystemConfig.getSharedPreferences(this, "timerreply"));
		ap.put("timecj", SystemConfig.getSharedPreferences(this, "timecj"));
		Log.e("URL",url);
		// Both outcomes end in initData: failure uses the cached reply, success uses the fresh
		// one.
		fh.post(url, ap, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PersonalActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
				
				//读取缓存信息
				String json = cache.getAsString("personal_data");
				// With no cached reply the json value is null, the call on it throws, and the
				// catch only logs, so the page keeps its previous content.
				try {
					Log.e("新闻列表", json.toString());
					entity=entity.getEntity(json.toString());
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}	
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				try {
					// Old background URLs are cleared from the image cache before entity is
					// replaced, because after replacement getUserBG would return the new path
					// instead.
					Log.e("新闻列表", t.toString());
					
					//将之前的背景图删除，使得有新的数据
					fb.clearCache(SystemConfig.HttpConfig.HTTP+"/"+entity.getUserBG());	
					fb.clearDiskCache(SystemConfig.HttpConfig.HTTP+"/"+entity.getUserBG());	
					fb.clearMemoryCache(SystemConfig.HttpConfig.HTTP+"/"+entity.getUserBG());
					
					// The reply is cached only after initData has finished without throwing, so a
					// reply that fails to parse or display never replaces the cached one.
					entity=entity.getEntity(t.toString());
					initData();
					
					//缓存
					cache.put("personal_data",t.toString());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
							
			}
		});
	}
	//进度条
	ProgressDialog progressDialog;

	
	//**********相机处理************//
	//裁剪方法
		private void cutGroupPic() {
			// Starts the crop screen with request code 3 for the file at path, asking for a 4:3
			// frame scaled to 480x320 and for the result to be returned as bitmap data, which
			// saveCutPic reads.
			File f = new File(path);
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(this,CropImage.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			//四比三
			intent.putExtra("aspectX", 4); 
			intent.putExtra("aspectY", 3);
			//宽480，高320
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			//转到裁剪界面
			startActivityForResult(intent, 3);
		}

		private void cutPic(){
			String strImgPath = "/mnt/sdcard/易拍/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";// 照片命名
			File out = new File(strImgPath + fileName);
			path = strImgPath + fileName;
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri uri = Uri.fromFile(out);
			// 拍照后的存放位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("crop", "true");
			//四比三
			intent.putExtra("aspectX", 4); 
			intent.putExtra("aspectY", 3);

			intent.putExtra("outputX", crop);
			intent.putExtra("outputY", crop);
			startActivityForResult(intent, 1);
		}
		
		// 接收拍照、图库及裁剪返回的结果
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Code 1 is the camera, 2 the gallery and 3 the crop; results other than RESULT_OK are
			// ignored, which ends the pipeline.
			if (requestCode == 1) {
				if (resultCode == Activity.RESULT_OK) {
					savePhoto();
				} 
			}else if (requestCode == 2) {
				if (resultCode == Activity.RESULT_OK)
					saveImageGroup(data);
			}else if (requestCode == 3) {
				if (resultCode == Activity.RESULT_OK)
					//存裁剪过后的图片
					saveCutPic(data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		//保存裁剪过后的图片
		private void saveCutPic(Intent data){
			//先存现在的图片
			Bitmap photo = (Bitmap) data.getExtras().getParcelable("data");
			
			// The cropped bitmap is written as a new timestamped JPEG at quality 80, and path is
			// set to it so send uploads this file.
			String strImgPath = "/mnt/sdcard/易拍/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";// 照片命名
			
			path = strImgPath + fileName;
			ImageUtil.savaImage(PersonalActivity.this, photo,strImgPath + fileName, 80);
			
			send();
		}
		
		/**
		 * The camera has written to the file that letCamera stored in path. That file is
		 * downscaled with a 480x800 bound, saved again under a new timestamped name, and path is
		 * moved to the copy before cropping.
		 */
		private void savePhoto() {
			String strImgPath = "/mnt/sdcard/易拍/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";// 照片命名
			int width=480,height=800;
			Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
			ImageUtil.savaImage(PersonalActivity.this, photo,strImgPath + fileName, 80);
			path = strImgPath + fileName;
			cutGroupPic();
		}

		/**
		 * Reads the file path of the picked image from the MediaStore DATA column. Any failure,
		 * such as a null cursor or a missing column, ends in a toast instead of a crop.
		 */
		private void saveImageGroup(Intent data) {
			try {
				Uri uri = data.getData();
				String s = "";
				Cursor cursor = getContentResolver().query(uri, null, null, null,
						null);
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					s = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

				// An empty path stops the pipeline silently; otherwise the same 480x800 downscale
				// and save as savePhoto runs before cropping.
				if (!s.equals("")) {
					String strImgPath = "/mnt/sdcard/易拍/resources/";
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";// 照片命名
					int width=480,height=800;
					Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);
					ImageUtil.savaImage(PersonalActivity.this, photo,strImgPath + fileName, 80);
					path = strImgPath + fileName;
					
					cutGroupPic();
				}

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "不支持第三方软件选取",
						Toast.LENGTH_SHORT).show();
			}
		}
    

		//****************图片上传**************//
	 	private void send(){
	 		
			// Uploads the file at path together with the member id and the three message
			// timestamps.
			FinalHttp fh = new FinalHttp();
			AjaxParams ap = new AjaxParams();
			
			ap.put("m", "upWallPic");
			//1.逐个将数据放入ap中
			ap.put("id", UID);
			//消息记录
			ap.put("timesys", SystemConfig.getSharedPreferences(this, "timesys"));
			ap.put("timerreply", SystemConfig.getSharedPreferences(this, "timerreply"));
			ap.put("timecj", SystemConfig.getSharedPreferences(this, "timecj"));
			
			try {
				//添加文件
				ap.put("file", new File(path));
			} catch (FileNotFoundException e1) {
			}
			
			String url = String.format(SystemConfig.URL.uploadPic);
			Log.e("url",url);
			fh.post(url, ap, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object t) {
					try {	
						Log.e("Json", t.toString());
						JSONObject obj = new JSONObject(t.toString());
						// The flag is set as soon as any reply parses as JSON, whether or not the
						// upload succeeded.
						SystemConfig.personalType=true;
						// Only the exact string "true" counts as success. That triggers a new info
						// fetch, whose success handler clears the old background from the image
						// cache and loads the new one through setBG; any other value shows the
						// server's "msg" text.
						if (obj.optString("success").equals("true")) {
							getListData();
						} else {
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}	
					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
					}					
				}
			});
			
		}
	
	   private void setProgressDialog(){
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("系统提示");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在提交数据，请稍候");
		}
	    
		/**
		 * Names the capture file with a second-resolution timestamp, for example
		 * 20240101120000.jpg, and stores it in path before launching, so savePhoto can find it
		 * under request code 1; the return value is the folder, not the file.
		 */
		public String letCamera() {
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String strImgPath = "/mnt/sdcard/易拍/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";// 照片命名
			File out = new File(strImgPath + fileName);
			path = strImgPath + fileName;
			Uri uri = Uri.fromFile(out);
			// 拍照后的存放位置
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(imageCaptureIntent, 1);
			
			return strImgPath;
		}
		
		//按两次后退键退出应用程序
		boolean isExit = false;
		/**
		 * Resets isExit when the delayed message arrives, closing the double-press window.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isExit = false;
			}
		};

		/**
		 * A first back press sets isExit and schedules the reset 3000 ms later; a second press
		 * before then calls System.exit(0).
		 */
		private void ToQuitTheApp() {
			if (isExit) {
				System.exit(0);
			} else {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}
		/**
		 * Only the back key gets special handling here; every key returns false.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {			
				ToQuitTheApp();
			}
				break;
			}
			return false;
		}
		
		
		ProgressBar pb,pb2;
		//设置背景图
		private void setBG(){
			// The file name is the text after the last "/" in the server path: "upload/bg/abc.jpg"
			// has its last slash at index 9, so the name is "abc.jpg". A path with no slash gives
			// index -1, and +1 takes the whole string.
			String imgName=SystemConfig.getSharedPreferences(activity, "BGImage_Name");
			String fileName=entity.getUserBG();
			fileName=fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
			
			// An empty name, for example from a path ending in "/", skips loading entirely and
			// leaves the current image as it is.
			if(fileName.length()==0){
				return;
			}
			//判断名字是否一样
			if(imgName.equals(fileName)){
				//查看文件是否存在，存在就不下载
				File f = new File("/mnt/sdcard/易拍/head/"+imgName);
				// The local file is used only when both the stored name matches and the file
				// exists; otherwise it is downloaded again.
				if(f.exists()){
				   Bitmap bitmap = ImageUtil.getSmallBitmap("/mnt/sdcard/易拍/head/"+imgName);
				   imgBg.setImageBitmap(bitmap);
				}else{
					downBG();
				}
			}else{
				//不一样就得下载图片
				downBG();
			}
			
		}
		
		//设置头像
		private void setHead(){
			
			// Uses the same name-comparison and local-file rules as setBG, but for the head image
			// under the "HeadImage_Name" key.
			String imgName=SystemConfig.getSharedPreferences(activity, "HeadImage_Name");
			String fileName=entity.getHead();
			fileName=fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
			
			
			if(fileName.length()==0){
				return;
			}
			//判断名字是否一样
			if(imgName.equals(fileName)){
				//查看文件是否存在，存在就不下载
				File f = new File("/mnt/sdcard/易拍/head/"+imgName);
				if(f.exists()){
				   Bitmap bitmap = ImageUtil.getSmallBitmap("/mnt/sdcard/易拍/head/"+imgName);
				   imgHead.setImageBitmap(bitmap);
				}else{
					downHead();
				}
			}else{
				//不一样就得下载图片
				downHead();
			}
			
			
		}
		
		 
		/**
		 * Downloads the background into the shared head folder; on success it decodes the file,
		 * shows it, and only then stores the name so setBG can reuse it later.
		 */
		private void downBG(){
			
			FinalHttp fh = new FinalHttp();
			String bg=entity.getUserBG();
			// The local name is taken from the text after the last "/" in the path, as in setBG,
			// so the two agree about which cached file to look for.
			final String fileName=bg.substring(bg.lastIndexOf("/")+1, bg.length());
			String url = SystemConfig.HttpConfig.HTTP+"/"+entity.getUserBG();
			// Passing false asks the library not to resume a partial download; a failure shows the
			// library's message as a toast and leaves the stored name unchanged.
			fh.download(url, "/mnt/sdcard/易拍/head/"+fileName, false, new AjaxCallBack() {
				public void onLoading(long count, long current) {	
				}
				public void onStart() {
				}
				public void onSuccess(Object t) {	
				   Bitmap bitmap = ImageUtil.getSmallBitmap("/mnt/sdcard/易拍/head/"+fileName);
			     imgBg.setImageBitmap(bitmap);  
					SystemConfig.setSharedPreferences(activity, "BGImage_Name", fileName);
				}
				public void onFailure(Throwable t, String strMsg){
					Toast.makeText(PersonalActivity.this, strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		 
		/**
		 * Works like downBG for the head image: the file goes into the same folder, and
		 * "HeadImage_Name" is updated only after the download succeeds.
		 */
		private void downHead(){
			
			FinalHttp fh = new FinalHttp();
			String bg=entity.getHead();
			final String fileName=bg.substring(bg.lastIndexOf("/")+1, bg.length());
			String url = SystemConfig.HttpConfig.HTTP+"/"+entity.getHead();
			fh.download(url, "/mnt/sdcard/易拍/head/"+fileName, false, new AjaxCallBack() {
				public void onLoading(long count, long current) {	
				}
				public void onStart() {
				}
				public void onSuccess(Object t) {	
				   Bitmap bitmap = ImageUtil.getSmallBitmap("/mnt/sdcard/易拍/head/"+fileName);
			     imgHead.setImageBitmap(bitmap);  
					SystemConfig.setSharedPreferences(activity, "HeadImage_Name", fileName);
				}
				public void onFailure(Throwable t, String strMsg){
					Toast.makeText(PersonalActivity.this, strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
}
