/*
 * Shows a picture whose path arrives in the launching intent, lets the user apply one of several
 * image filters, optionally records a voice clip, and hands the result back to the caller. Tapping
 * a filter button runs the filter in a background task that always starts again from the original
 * file. imgBitmap is the shared picture: the filter results and the reset option replace it, and
 * Next saves it. A press-and-hold on the sound button records audio while a once-a-second timer
 * thread writes the clip length to imgSecond, which onTouchEvent reads on release. Next saves the
 * picture as a timestamped JPEG, returns its path plus the clip path and length with result code
 * 3, and finishes.
 */
package cn.pg.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.util.ImageUtil;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.imagefilter.ColorToneFilter;
import cn.pg.app.ui.custom.imagefilter.ConvolutionFilter;
import cn.pg.app.ui.custom.imagefilter.EdgeFilter;
import cn.pg.app.ui.custom.imagefilter.FeatherFilter;
import cn.pg.app.ui.custom.imagefilter.IImageFilter;
import cn.pg.app.ui.custom.imagefilter.Image;
import cn.pg.app.ui.custom.imagefilter.RadialDistortionFilter;
import cn.pg.app.ui.custom.imagefilter.SepiaFilter;
import cn.pg.app.ui.custom.imagefilter.VideoFilter;
import cn.pg.app.ui.custom.imagefilter.VignetteFilter;
import cn.pg.app.ui.custom.imagefilter.VintageFilter;
import cn.pg.app.ui.custom.roundpb.CircleProgressBar;
import cn.pg.app.ui.custom.sound.SoundMeter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFilterActivity extends CustomActivity{

	CircleProgressBar progressBar;
	Intent intent;
	private ImageView imageView;
	/**
	 * The bitmap currently on screen. It starts as the reduced preview and is replaced by filter
	 * results or a fresh full decode, and nextClickListener saves whatever it holds at that
	 * moment.
	 */
	Bitmap imgBitmap;
	int index = 0;
	
	Button btnBack,btnNext;
	ImageView btnSound;
	ImageView btnAddSound;
	
	String UID = "";
	String  imgPath="";
	String imgSound="";
	/**
	 * The recording length in whole seconds, kept as a string and written by the timer thread in
	 * setPb; "0" means there is no usable clip.
	 */
	String imgSecond = "0";
	/**
	 * The cancel area: releasing inside it throws the current recording away.
	 */
	private LinearLayout del_re;
	
	ImageView sc_img1;
	ImageView volume;
	private SoundMeter mSensor;
	private View rcChat_popup;
	private long startVoiceT, endVoiceT;
	private String voiceName;
	/** 轮询间隔 **/
	private static final int POLL_INTERVAL = 300;
	private boolean isShosrt = false;
	/**
	 * 1 while idle and 2 while recording, so that each recording pairs exactly one accepted
	 * ACTION_DOWN with one ACTION_UP.
	 */
	private int flag = 1;
	/**
	 * Set by the sound button's touch listener and never cleared here, so every later touch on the
	 * activity goes through the recording logic.
	 */
	private boolean btn_vocie = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_filter_layout);
		
		intent = getIntent();
		init();
	}

	private void init(){
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		
		imgPath = intent.getStringExtra("img_path");
		index = intent.getIntExtra("img_index", 0);
		
		initView();
	}
	
	/**
	 * Returns false, so the event is not consumed here; it only arms btn_vocie for onTouchEvent.
	 */
	private View.OnTouchListener touch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event)
        {
			btn_vocie = true;
			return false;
       }
	};
	
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		imageView = (ImageView)findViewById(R.id.image_filter_img_pic);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnNext = (Button)findViewById(R.id.image_filter_btn_next);
		btnSound = (ImageView)findViewById(R.id.image_add_sound);
		btnAddSound = (ImageView)findViewById(R.id.image_btn_sound);
		
		del_re = (LinearLayout)findViewById(R.id.del_re);
		del_re.setVisibility(View.GONE);
		sc_img1 = (ImageView)findViewById(R.id.sc_img1);
		volume = (ImageView)findViewById(R.id.volume);
		rcChat_popup=findViewById(R.id.rcChat_popup);
		progressBar = (CircleProgressBar)findViewById(R.id.circleProgressbar);
		
		btnNext.setOnClickListener(nextClickListener);
		// 滤镜选择：按钮的顺序即doImageFilter的序号
		LinearLayout filters = (LinearLayout) findViewById(R.id.image_filter_layout_filters);
		for (int i = 0; i < filters.getChildCount(); i++) {
			// A final copy of the loop index, so each listener keeps its own position.
			final int n = i;
			filters.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doImageFilter(n);
				}
			});
		}
		
		// The first display uses ImageUtil.getSmallBitmap, but choosing index 0 or any filter
		// decodes the full file with BitmapFactory instead.
		Bitmap bitmap = ImageUtil.getSmallBitmap(imgPath);
		imgBitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		
		// The record button stays hidden until showSoundClickListener swaps it in for the
		// add-sound button.
		btnSound.setVisibility(View.GONE);
		btnAddSound.setOnClickListener(showSoundClickListener);
		btnSound.setOnTouchListener(touch);
		
	}
	
	/**
     * 滤镜处理布局
     * @param index
     */
	@SuppressWarnings("deprecation")
	private void doImageFilter(int index){
		
		IImageFilter filter = null;   
		new VideoFilter(VideoFilter.VIDEO_TYPE.VIDEO_STAGGERED);
		
		// Index 0 restores the unfiltered picture synchronously, without a task; an index outside
		// 0 to 9 does nothing.
		if(index == 0){
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			imgBitmap = bitmap;
			imageView.setImageBitmap(bitmap);
		}else if(index == 1){
			filter = new SepiaFilter();
			
			// Each tap starts an independent task, so quick taps can overlap, and whichever
			// finishes last sets imgBitmap.
			new processImageTask(ImageFilterActivity.this,filter).execute();
		}else if(index == 2){
			filter = new ConvolutionFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 3){
			filter = new VignetteFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 4){
			filter = new FeatherFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 5){
			filter = new EdgeFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 6){
			filter = new VintageFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 7){
			filter = new ConvolutionFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 8){
			filter = new ColorToneFilter(0xFF0000, 192);
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}else if(index == 9){
			filter = new RadialDistortionFilter();
			new processImageTask(ImageFilterActivity.this,filter).execute();
			
		}
	}
	
	
	/**
     * 开启语音的事件
     */
    private View.OnClickListener showSoundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			btnAddSound.setVisibility(View.GONE);
			btnSound.setVisibility(View.VISIBLE);
		}
    	
    };
    
    /**
     * 按下下一步跳转发布按钮
     */
    private View.OnClickListener nextClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Fixed output directory; the name is the 14-digit yyyyMMddHHmmss time plus ".jpg", so
			// two saves within the same second get the same name.
			String strImgPath = "/mnt/sdcard/易拍/resources/";
	        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");    
	        String date = sDateFormat.format(new Date());
	        String name = date + ".jpg";	        
	        
	        ImageUtil.savaImage(ImageFilterActivity.this, imgBitmap,
					strImgPath + name);
	        
			Intent intent = new Intent(ImageFilterActivity.this,PostsActivity.class);
			intent.putExtra("img_path", strImgPath + name);
			// With no usable clip the sound extras are empty strings rather than missing, so the
			// receiver can always read both.
			if(imgSecond.equals("0")){
				intent.putExtra("img_sound", "");
				intent.putExtra("img_second", "");
			}else{
				intent.putExtra("img_sound", imgSound);
				intent.putExtra("img_second", imgSecond);
			}
			
			// Result code 3 carries the intent back to the activity that started this one.
			setResult(3, intent);
			
			finish();
		}
	};
	

	/**
	 * 异步处理图片工具
	 */
	public class processImageTask extends AsyncTask<Void, Void, Bitmap>{
		
	    private IImageFilter filter;  
	    private Activity activity;  
	    ProgressDialog progressDialog;
	  
	    public processImageTask(Activity activity,IImageFilter filter) {  
	        this.filter = filter;  
	        this.activity = activity;  
	    }  
	    private void setProgressDialog() {  
	    	progressDialog = new ProgressDialog(activity);  
	        progressDialog.setTitle("系统提示");   
	        // 设置进度条的形式为圆形转动的进度条  
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
	        // 设置ProgressDialog 提示信息  
	        progressDialog.setMessage("正在渲染图片，请稍候");     
	    }  
	        
	    @Override  
	    protected void onPreExecute() {  
	        super.onPreExecute();   
	        setProgressDialog();   
	        progressDialog.show();   
	            
	    }  
	    @Override  
	    public Bitmap doInBackground(Void... arg0) {  
	        Image img = null;  
	        Bitmap image = null;  
	        try {  
	            // Decodes the original file each time, so filters never stack on an earlier
	            // result.
	            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
	            img = new Image(bitmap); 
	            if (filter != null) {  
	                // The filter result is copied back from the pixel buffer before getImage turns
	                // it into a Bitmap.
	                img = filter.process(img);  
	                img.copyPixelsFromBuffer();  
	            }  
	            image = img.getImage();  
	        } catch (Exception e) {  
	            if (img != null && img.destImage.isRecycled()) {  
	                img.destImage.recycle();  
	                img.destImage = null;  
	                System.gc();  
	            }  
	        } finally {  
	            if (img != null && img.image.isRecycled()) {  
	                img.image.recycle();  
	                img.image = null;  
	                System.gc();  
	            }  
	        }  
	        return image;  
	    }  
	      
	    @Override  
	    protected void onPostExecute(Bitmap result) {  
	        // A null result leaves the displayed picture and imgBitmap unchanged; the dialog is
	        // cancelled either way.
	        if(result!=null){  
	            super.onPostExecute(result);  
	            imgBitmap = result;  
	            imageView.setImageBitmap(result);  
	        }  
	        progressDialog.cancel();  
	    }  
	  
	}
	
	
	/*
	 * 功能： 获取开始记录语音时间-->设置界面背景-->开始录制声音,获取按下的时间
	 * */
	int voiceOK = 0;
	int voiceNo = 0; // 第几次录音：计时线程只计它自己的那次
	/**
	 * Runs the recording state machine: ACTION_DOWN on the button starts a clip, ACTION_UP keeps
	 * or discards it, and every event updates the cancel-area display. Nothing happens until
	 * btn_vocie is set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(ImageFilterActivity.this, "No SDCard", Toast.LENGTH_LONG)
			.show();
			return false;
		} else {
			if(btn_vocie==true){
				// Once a clip is kept, further touches are ignored, so each screen records at most
				// one clip.
				if(imgSound.length()>0){
					return false;
				}
		        System.out.println("1");
		        int[] location = new int[2];
				btnSound.getLocationInWindow(location);
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
		        
		        int[] del_location = new int[2];
				del_re.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];
				
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(ImageFilterActivity.this, "No SDCard", Toast.LENGTH_LONG)
						.show();
						return false;
					}
					System.out.println("2");
					// Only the top and left edges of the button are checked, so any press below
					// and to the right of its corner starts recording.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
						System.out.println("3");
						rcChat_popup.setVisibility(View.VISIBLE);
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, POLL_INTERVAL);
						mSensor = new SoundMeter();
						del_re.setVisibility(View.GONE);
						
						//调用progressbar放这里先
						voiceOK = 0;
						setPb();
						
						startVoiceT = SystemClock.currentThreadTimeMillis();
						// The clip file name is the start-time value plus ".amr"; the same name is
						// used for deleting or keeping the clip later.
						voiceName = startVoiceT + ".amr";
						start(voiceName);
						
						// Switching to 2 blocks further downs until the matching release.
						flag = 2;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
					System.out.println("4");
					// Releasing inside the cancel area stops the meter, deletes the file from the
					// sound directory and resets imgSecond to "0".
					if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
						rcChat_popup.setVisibility(View.GONE);
						del_re.setVisibility(View.GONE);
						stop();
						flag = 1;
						voiceOK = 1;
						imgSecond = "0";
						File file = new File(
								"/mnt/sdcard/易拍/sound//" + voiceName);
						if (file.exists()) {
							file.delete();
						}
						System.out.println("file:"+file);
					} else {
						stop();
						endVoiceT = SystemClock.currentThreadTimeMillis();
						flag = 1;
						// imgSecond comes from the timer, which writes 0 at the start, 1 after
						// about a second, and so on; releasing at about 1.5 s reads "1" and is
						// rejected, while releasing at about 2.5 s reads "2" and is kept.
						if (Integer.parseInt(imgSecond) < 2) {
							Toast.makeText(this, "时间太短，请重新录制", Toast.LENGTH_LONG).show();
							voiceOK = 1;
							imgSound = "";
							imgSecond ="0";
							rcChat_popup.setVisibility(View.GONE);
							return false;
						} else {
							voiceOK = 1;
							// Keeping the clip records its full path; nextClickListener sends it
							// only while imgSecond is not "0".
							imgSound = "/mnt/sdcard/易拍/sound/"+voiceName;
							Toast.makeText(this, "录制成功", Toast.LENGTH_LONG).show();
							rcChat_popup.setVisibility(View.GONE);
						}
					}
				}
				// Runs for moves too: a finger above the button's top shows the cancel area, and
				// it is highlighted and animated while the finger is inside it.
				if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
					System.out.println("5");
					Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
							R.anim.cancel_rc);
					Animation mBigAnimation = AnimationUtils.loadAnimation(this,
							R.anim.cancel_rc2);
					del_re.setVisibility(View.VISIBLE);
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
					
					if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
						del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
						sc_img1.startAnimation(mLitteAnimation);
						sc_img1.startAnimation(mBigAnimation);
					}
				} else {// 语音录制按钮的范围内
					del_re.setVisibility(View.GONE);
					del_re.setBackgroundResource(0);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	
	/**
	 * The meter starts first, because the poll task reads its amplitude as soon as it runs.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Callbacks are removed before the meter stops, so no poll runs against a stopped meter, and a
	 * failing stop is only printed so the caller can still update the UI.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		
		try {
			mSensor.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private Handler mHandler = new Handler();
	

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			@SuppressWarnings("unused")
			double amp = mSensor.getAmplitude();
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	
	/*
	 * 设置进度条
	 * */
	private void setPb(){
		// This run's number; a later setPb raises voiceNo, and the older thread then sets the bar
		// to 0 and exits at its next check.
		final int no = ++voiceNo;
		new Thread(){
			@Override
			public void run(){
				int progress = 0; 
				// Counts once a second from 0 to 100 while voiceOK stays 0 and no later recording
				// has started, writing each count to imgSecond as the recording length.
				while(progress<=100){
					try {
						if(voiceOK ==0 && no == voiceNo){
							progressBar.setProgressNotInUiThread(progress);
							imgSecond =progress+"";
							progress ++;
						}else{
							progressBar.setProgressNotInUiThread(0);
							break;
						}
						// About one count per second; at most 100 counts are written, so imgSecond
						// stops at "100" even if recording continues.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

}
