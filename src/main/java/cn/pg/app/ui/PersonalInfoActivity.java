/*
 * Lets the signed-in user view and edit a profile (nickname, real name, sex, birthday, phone,
 * signature) and replace the head picture. init reads the user id from shared preferences and the
 * starting values from the launching Intent. initView then binds the widgets, shows those values
 * and asks the server for fresh ones; the reply overwrites the fields and shows them again. The
 * sex and birthday dialogs write into shared fields that save reads when it posts the form. The
 * picture path runs from camera or gallery (request codes 1 and 2) through CropImage (code 3) to
 * saveCutPic and postImg, with imgPath carrying the current file between steps.
 */
package cn.pg.app.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.MyInfoEntity;
import cn.pg.app.common.util.FileTools;
import cn.pg.app.common.util.ImageUtil;
import cn.pg.app.common.util.SystemCall;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.base.CustomApplication;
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

public class PersonalInfoActivity extends CustomActivity{
	LinearLayout layoutSex,layoutBirthday;
	String UID = "";
	TextView tvSex,tvBirthday;
	Button btnSave;
	/**
	 * The order matters: the sex dialog turns index which into sexid which+1, so index 0 gives
	 * "1", 1 gives "2" and 2 gives "3". These are the same codes that init and getUserInfo turn
	 * back into labels.
	 */
	String[] strSex={"男","女","保密"};
	EditText edtNickName,edtUserName,edtTel,edtRemark;
	ImageView imgHead;
	/**
	 * Path of the picture currently being handled. letCamera, saveImageGroup, saveHeadImg and
	 * saveCutPic set it; saveHeadImg, cutGroupPic and postImg read it.
	 */
	String imgPath = "";
	DatePickerDialog dpAlert;
	// 记录修改的生日
	String year = "", month = "", day = "";
	String birthday = "";
	/**
	 * sex holds the label shown in tvSex, while sexid holds the numeric code that save sends. Both
	 * start from the same value and split once sex is turned into a label.
	 */
	String sex = "1",sexid="1";
	String head = "", nickname = "", username = "", tel = "", remark = "";
	Intent intent;
	/**
	 * Created anew by setProgressDialog in each request's onStart, then cancelled in onFailure or
	 * at the end of onSuccess.
	 */
	ProgressDialog progressDialog;
	MyInfoEntity entity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_layout);
		init();
		
	}
	
	private void init()
	{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		SystemConfig.personalType=true;
		intent=getIntent();
		// The id comes from shared preferences, not from the Intent, and every request in this
		// activity sends it.
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		head = intent.getStringExtra("user_head");
		nickname = intent.getStringExtra("user_nickname");
		username = intent.getStringExtra("user_username");
		// The caller must put user_sex in the Intent, because sex.equals is called on it below.
		// sexid keeps the raw code after sex becomes a label.
		sex = intent.getStringExtra("user_sex");
		sexid=intent.getStringExtra("user_sex");
		birthday = intent.getStringExtra("user_birthday");
		tel = intent.getStringExtra("user_tel");
		remark = intent.getStringExtra("user_remark");
		try
		{
			// Date.parse reads loosely formatted text into milliseconds, which are then written as
			// yyyy-MM-dd, so "1/5/2000" becomes "2000-01-05". A missing or unreadable value
			// throws, and the birthday is left blank.
			birthday = sf.format(Date.parse(birthday));
		}
		catch(Exception e)
		{
			birthday = "";
		}
		// Codes "1" and "2" map to the first two labels of strSex; "3" and any other value show
		// the third label.
		if(sex.equals("1"))
		{
			sex = "男";
		}
		else if(sex.equals("2"))
		{
			sex = "女";
		}
		else if(sex.equals("3"))
		{
			sex = "保密";
		}
		else
		{
			sex = "保密";
		}
		initView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	private void initView()
	{
		
		btnSave = (Button) findViewById(R.id.user_info_btn_save);
		imgHead=(ImageView) findViewById(R.id.user_info_img_userhead);
		edtNickName = (EditText) findViewById(R.id.user_detail_edt_nickname);
		edtUserName = (EditText) findViewById(R.id.user_detail_edt_name);
		tvSex = (TextView) findViewById(R.id.user_detail_tv_sex);
		tvBirthday = (TextView) findViewById(R.id.user_detail_tv_birthday);
		edtTel = (EditText) findViewById(R.id.user_detail_edt_tel);
		edtRemark = (EditText) findViewById(R.id.user_detail_edt_remark);
		layoutSex = (LinearLayout)findViewById(R.id.user_detail_layout_sex);
		layoutBirthday = (LinearLayout)findViewById(R.id.user_detail_layout_birthday);
		// getUserInfo is asynchronous, so initValue on the next line first shows the Intent
		// values. The server values replace them when the reply arrives.
		getUserInfo();
		initValue();
		tvSex.setOnClickListener(adClickListener2);
		tvBirthday.setOnClickListener(adClickListener1);
		layoutSex.setOnClickListener(adClickListener2);
		layoutBirthday.setOnClickListener(adClickListener1);
		btnSave.setOnClickListener(onClickListener);
		imgHead.setOnClickListener(imgClickListener);
	}
	
	private void initValue()
	{
		FinalBitmap fb = FinalBitmap.create(this);
		edtNickName.setText(nickname);
		edtUserName.setText(username);
		tvSex.setText(sex);
		tvBirthday.setText(birthday);
		edtTel.setText(tel);
		edtRemark.setText(remark);
		// head is joined to the server root with "/". CustomApplication.load serves as both the
		// loading image and the failure image.
		fb.display(imgHead,SystemConfig.HttpConfig.HTTP+"/"+head,CustomApplication.load,CustomApplication.load);
	}
	private void initBirthDayAlert()
	{
		// The picker opens on today's date, not on the stored birthday.
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		
		dpAlert = new DatePickerDialog(this,
				mDateSetListener, t.year, t.month, t.monthDay);
		dpAlert.show();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                	PersonalInfoActivity.this.year = String.valueOf(year);
                	// DatePicker months are zero-based, hence the +1. Values are not zero-padded,
                	// so 5 March 2001 shows as "2001-3-5", and save sends that text unchanged.
                	PersonalInfoActivity.this.month = String.valueOf(monthOfYear + 1);
                	PersonalInfoActivity.this.day = String.valueOf(dayOfMonth);
                	tvBirthday.setText(year+"-"+PersonalInfoActivity.this.month+"-"+PersonalInfoActivity.this.day);
                	Log.e("time",year+"-"+PersonalInfoActivity.this.month+"-"+PersonalInfoActivity.this.day);
                }
            };
	
	private void initSexAlert()
	{
		AlertDialog.Builder sexBuilder=new AlertDialog.Builder(this);
		// The dialog always opens with the first item checked, whatever the current sex is.
		sexBuilder.setSingleChoiceItems(strSex, 0, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sex=strSex[which];
				// Only picking an item changes sexid; dismissing the dialog keeps the previous
				// code.
				sexid=String.valueOf(which+1);
				tvSex.setText(sex);
				dialog.dismiss();
			}
		});
		sexBuilder.show();
	}
	
	
	private View.OnClickListener adClickListener1=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initBirthDayAlert();
		}
	};
	private View.OnClickListener adClickListener2=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initSexAlert();
		}
	};
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			save();
		}
	};
	/**
	 * Asks for confirmation before offering a picture source. Tapping the head image leads here.
	 */
	private void updateBg()
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要更换背景图？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSelectCamera();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeOptionsMenu();
			}
		});
		dialog.show();
	}
	
	private void showSelectCamera()
	{
		final String[] items={"通过相机","通过手机图库"};		
		AlertDialog.Builder cameraBuilder=new AlertDialog.Builder(this);
		cameraBuilder.setSingleChoiceItems(items,0, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which 0 means the camera, handled through letCamera and request code 1. Any
				// other choice hands off to SystemCall, and onActivityResult reads the picked
				// image's Uri under request code 2.
				SystemCall sc=new SystemCall(PersonalInfoActivity.this, getApplicationContext());				
				if(which==0)
				{
					letCamera();
				}
				else
				{
					sc.getSysImageGroup();
				}
				
				dialog.dismiss();
			}
		});
		cameraBuilder.show();
	}
	
	// 个人信息
	private void getUserInfo()
	{
		// Posts m=getMemberInfoById with the user id and three timestamps read from shared
		// preferences.
		FinalHttp fh=new FinalHttp();
		String url = String.format(SystemConfig.URL.myinfo);
		AjaxParams ap = new AjaxParams();
		ap.put("m", "getMemberInfoById");
		ap.put("id", UID);
		
		ap.put("timesys", SystemConfig.getSharedPreferences(this, "timesys"));
		ap.put("timerreply",SystemConfig.getSharedPreferences(this, "timerreply"));
		ap.put("timecj",SystemConfig.getSharedPreferences(this, "timecj"));

		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>()
		{

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(PersonalInfoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
			}

			// Parses the reply through MyInfoEntity and applies the same date and sex conversions
			// as init. An exception is only logged, so fields assigned before it keep their new
			// values.
			@Override
			public void onSuccess(Object t) {
				try {
					Log.e("新闻列表", t.toString());
					entity=new MyInfoEntity();
					entity=entity.getEntity(t.toString());
					head = entity.getHead();
					nickname=entity.getLogin_name();
					username=entity.getRealName();
					sex = entity.getSex();
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					Date now = new Date();
					birthday = entity.getBrithday();
					try
					{
						birthday = sf.format(Date.parse(birthday));
					}
					catch(Exception e)
					{
						birthday = "";
					}
					tel=entity.getTel();
					remark=entity.getSign_word();
					// sexid gets the raw code here, before sex is rewritten into a label below.
					sexid=entity.getSex();
					if(sex.equals("1"))
					{
						sex = "男";
					}
					else if(sex.equals("2"))
					{
						sex = "女";
					}
					else if(sex.equals("3"))
					{
						sex = "保密";
					}
					else
					{
						sex = "保密";
					}
					// Refreshes every widget, so anything typed before the reply arrived is
					// replaced.
					initValue();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				} 
			}
		});
	}
	
	/**
	 * An empty nickname blocks the request. Otherwise every value is read from the widgets at call
	 * time, the birthday from tvBirthday's text and the sex from sexid.
	 */
	private void save()
	{
		if(edtNickName.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
		}
		else
		{
			FinalHttp fh = new FinalHttp();
			AjaxParams ap = new AjaxParams();
			ap.put("id", UID);
			ap.put("name", edtNickName.getText().toString());
			ap.put("realname", edtUserName.getText().toString());
			ap.put("sex",sexid);
			ap.put("brithday", tvBirthday.getText().toString());
			ap.put("tel", edtTel.getText().toString());
			ap.put("signword", edtRemark.getText().toString());
			ap.put("m", "editeMyInfo");
			String url = String.format(SystemConfig.URL.editemyInfo);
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
				

				// The dialog is built here, just before the request is sent, so each save gets a
				// new one.
				@Override
				public void onStart() {
					setProgressDialog();
					progressDialog.show();
				}

				@Override
				public void onSuccess(Object t) {
					try {
						Log.e("Json", t.toString());
						JSONObject obj = new JSONObject(t.toString());
						if(obj.optString("success").equals("true"))
						{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(PersonalInfoActivity.this, HomeActivity.class);
							// Result code 101 goes back to the caller, and the activity closes
							// only when success is "true". Otherwise the server's msg is shown and
							// the form stays open.
							setResult(101, intent);
							finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
					}
					// Runs after either branch and after a parse exception, so the spinner always
					// closes once a reply arrives.
					progressDialog.cancel();
				}
			});
		}
	}
	
	private View.OnClickListener imgClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			updateBg();
		}
	};
	
	/**
	 * Uploads the file at imgPath as a multipart field with m=upHeadPic to the same endpoint that
	 * save uses. A missing file stops the upload with a toast.
	 */
	private void postImg()
	{
		File f = new File(imgPath);
		if(!FileTools.isExists(f))
		{
			Toast.makeText(getApplicationContext(), "图片没有保存或找不到，请重新选取", Toast.LENGTH_SHORT).show();
		}
		else
		{
			FinalHttp fh = new FinalHttp();
			AjaxParams ap = new AjaxParams();
			ap.put("id", UID);
			ap.put("m", "upHeadPic");
			try {
				// If adding the file throws, the toast is shown and the request below is still
				// sent, carrying only id and m.
				ap.put("file", f);
			} catch (FileNotFoundException e1) {
				Toast.makeText(getApplicationContext(), "文件没有找到", Toast.LENGTH_SHORT).show();
			}
			String url = String.format(SystemConfig.URL.editemyInfo);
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
					setProgressDialog();
					progressDialog.show();
				}

				@Override
				public void onSuccess(Object t) {
					try {
						JSONObject obj = new JSONObject(t.toString());
						if(obj.optString("success").equals("true"))
						{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
							// Both outcomes reload the profile through getUserInfo, so the head
							// image and fields are fetched again from the server.
							getUserInfo();
						}
						else
						{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
							getUserInfo();
						}
					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
					}
					progressDialog.cancel();
				}
			});
			
		}
	}
	
	private void setProgressDialog()
	{
		progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交数据，请稍候");
	}
	
	/**
	 * Request codes: 1 is the camera photo, 2 is a gallery pick, 3 is the crop result. Results
	 * other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if(requestCode==1)
		{
			if (resultCode == RESULT_OK)
			{
				saveHeadImg();
			}
		}
		else if(requestCode==2)
		{
			if(resultCode==RESULT_OK)
			{
				saveImageGroup(data);
			}
		}
		else if(requestCode == 3)
		{
			if(resultCode == RESULT_OK)
			{
				saveCutPic(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void saveCutPic(Intent data)
	{
		// The cropped bitmap arrives in the "data" extra because cutGroupPic asks for return-data.
		// It is saved under a new timestamped name, and imgPath is updated before postImg reads
		// it.
		Bundle extras = data.getExtras();
		Bitmap photo = extras.getParcelable("data");
		String strImgPath = "/mnt/sdcard/易拍/resources/";
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		// Names are local time to the second as 14 digits plus ".jpg". Two pictures made within
		// the same second therefore get the same path.
		String fileName = formatter.format(curDate)+".jpg";
		imgPath = strImgPath+fileName;
		ImageUtil.savaImage(PersonalInfoActivity.this, photo, strImgPath+fileName);
		postImg();
	}
	
	/**
	 * The camera app writes its picture to the EXTRA_OUTPUT file. imgPath is set before launching
	 * so that saveHeadImg can find the file when code 1 returns. Returns the folder, not the file
	 * path.
	 */
	public String letCamera()
	{
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = "/mnt/sdcard/易拍/resources/";
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String fileName = formatter.format(curDate)+".jpg";
		File out = new File(strImgPath + fileName);
		imgPath = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}
	
	/**
	 * Looks up the picked image's file path in the DATA column of the content resolver. It loads
	 * the image scaled with 480 and 800 as bounds, compresses it and saves a copy in the app
	 * folder, then starts cropping on that copy. Any exception on the way shows the toast instead.
	 */
	private void saveImageGroup(Intent data)
	{
		if(data!=null)
		{
			try
			{
				Uri uri=data.getData();
				String picPath="";
				Cursor cursor=this.getContentResolver().query(uri, null, null, null,null);
				cursor.moveToFirst();
				for(int i=0;i<cursor.getColumnCount();i++)
				{
					picPath=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}	
				// An empty path leaves imgPath unchanged and starts no crop.
				if(!picPath.equals(""))
				{
					String strImgPath = "/mnt/sdcard/易拍/resources/";
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());
					String fileName = formatter.format(curDate)+".jpg";
					Bitmap photo = ImageUtil.getSmallBitmap(picPath, 480, 800);
					photo=ImageUtil.compressImage(photo);
					ImageUtil.savaImage(PersonalInfoActivity.this, photo, strImgPath+fileName);
					imgPath = strImgPath + fileName;
					cutGroupPic();//圖片裁減
				}
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), "不支持第三方软件选取", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reloads the camera file scaled with 480 and 800 as bounds, saves it under a new name and
	 * points imgPath at that copy before cropping. A missing file only shows a toast.
	 */
	private void saveHeadImg()
	{
		if(imgPath!="")
		{
			File f = new File(imgPath);
			if(FileTools.isExists(f))
			{
				String strImgPath = "/mnt/sdcard/易拍/resources/";
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				String fileName = formatter.format(curDate)+".jpg";
				Bitmap photo = ImageUtil.getSmallBitmap(imgPath, 480, 800);
				ImageUtil.savaImage(PersonalInfoActivity.this, photo, strImgPath+fileName);
				imgPath = strImgPath + fileName;
				cutGroupPic();//圖片裁減
			}
			else
			{
				Toast.makeText(this, "未拍摄照片", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, "未拍摄照片", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Side length in pixels of the square picture CropImage returns.
	 */
	private int crop=180;
	private void cutGroupPic()
	{
		File f = new File(imgPath);
        Uri uri = Uri.fromFile(f);  
        Intent intent = new Intent(this,CropImage.class);    
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        //aspectX y 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        //outputX,y 是剪切的大小，使用像素  
        intent.putExtra("outputX", crop);  
        intent.putExtra("outputY", crop);  
        // Makes CropImage return the bitmap in the result extras, where saveCutPic reads it under
        // request code 3.
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, 3);
	}
}
