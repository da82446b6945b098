/*
 * Shows a swipeable gallery of pictures fetched for the stored user id and the picture id passed
 * in the intent, with a page counter, a caption, an optional voice clip per picture and a download
 * button. getListData loads the list once, attaches ImagePagerAdapter and calls initSound for page
 * 0. Later page changes update index and call initSound again. A sound click starts PlayerSound
 * and a worker thread that posts one message per second to mHandler, which animates the icon until
 * the clip's playtime runs out or isCurrent is cleared. downLoad saves the current page's picture
 * under a timestamped name.
 */
package cn.pg.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.PicArrayEntity;
import cn.pg.app.ui.adapter.ImagePagerAdapter;
import cn.pg.app.ui.base.CustomActivity;
import cn.pg.app.ui.custom.sound.PlayerSound;
import cn.pg.app.ui.custom.viewpager.HackyViewPager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ShowPicActivity extends CustomActivity {
	String UID = "";
	String PID = "";
	String title = "";
	/**
	 * Page currently shown, set by onPageSelected; initSound and downLoad both read the list entry
	 * at this position.
	 */
	int index = 0;
	/**
	 * Parsed from the first entry's getPicCount when the list arrives.
	 */
	int pagerPosition = 0;
	Intent i;
	/**
	 * True while a clip is playing; cleared by the stop click or by mHandler's reset message, so
	 * the next click starts a new clip.
	 */
	boolean isPlay = false;
	/**
	 * Created fresh on each start click; onDestroy and the worker thread stop it.
	 */
	PlayerSound play;
	public MediaPlayer mediaPlayer;

	private View.OnClickListener onSoundClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isPlay toggles per click. The first click starts the clip and the icon animation,
			// and the next click stops both; the icon's reset at the clip's end clears it too.
			if (!isPlay) {
				play = new PlayerSound();
				Toast.makeText(ShowPicActivity.this, "播放开始", Toast.LENGTH_SHORT).show();
				// Set before the worker thread starts, so the thread's first check sees playback
				// as current.
				isCurrent = true;
				// The tag holds the page index that initSound bound, e.g. 2 on the third page, so
				// list.get(2)'s clip plays.
				int index = Integer.parseInt(v.getTag().toString());
				play.playUrl(list.get(index).getSound());
				// getPlaytime must be a whole number of seconds or parseInt throws; it drives how
				// long the icon animates.
				runForwardTo(Integer.parseInt(list.get(index).getPlaytime()));
				isPlay = true;
			} else {
				Toast.makeText(ShowPicActivity.this, "播放停止", Toast.LENGTH_SHORT).show();
				play.stop();
				// The running thread sees this at its next check, waits one more second, posts the
				// reset message and stops the player again.
				isCurrent = false;
				isPlay = false;
			}
		}
	};

	private static final String STATE_POSITION = "STATE_POSITION";
	private View.OnClickListener downClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downLoad();
		}
	};
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		@SuppressWarnings("deprecation")
		public void onPageSelected(int position) {
			// Clearing isCurrent ends any animation thread left from the previous page; initSound
			// then rebinds the controls to the new index.
			index = position;
			// position is zero-based, so position 2 of 7 pictures shows "3/7".
			tvTitle.setText((position + 1) + "/" + list.size());
			isCurrent = false;
			initSound();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic_layout);
		initView();
	}

	private void initView() {
		i = getIntent();
		PID = i.getStringExtra("picid");// 取出传入的数据
		title = i.getStringExtra("picinfo");// 取出传入的数据
		UID = SystemConfig
				.getSharedPreferences(ShowPicActivity.this, "user_id");
		pager = (HackyViewPager) findViewById(R.id.pager);
		btnDown = (Button) findViewById(R.id.user_detail_btn_download);
		pb = (ProgressBar) findViewById(R.id.show_pic_pb);
		tvTitle = (TextView) findViewById(R.id.layout_tv_num);

		tvInfo = (TextView) findViewById(R.id.showpic_info);
		tvSound = (TextView) findViewById(R.id.sound);
		imgSound = (ImageView) findViewById(R.id.img_sound);
		layoutSound = (LinearLayout) findViewById(R.id.layout_sound);

		// Hidden until the list arrives and initSound decides from the first entry.
		layoutSound.setVisibility(View.GONE);

		btnDown.setOnClickListener(downClickListener);
		tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Configures the global image loader before getListData's adapter can request images.
		initImageLoader(this);
		getListData();// 获取数据
	}

	/**
	 * 初始化播放组件
	 */
	private void initSound() {
		// Controls are hidden when the entry has no sound URL or a playtime of "0". getSound and
		// getPlaytime must not be null, since equals is called on them.
		if (list.get(index).getSound().equals("")) {
			tvSound.setVisibility(View.GONE);
			layoutSound.setVisibility(View.GONE);
		} else {
			if (list.get(index).getPlaytime().equals("0")) {
				tvSound.setVisibility(View.GONE);
				layoutSound.setVisibility(View.GONE);
			} else {
				tvSound.setVisibility(View.VISIBLE);
				layoutSound.setVisibility(View.VISIBLE);
			}
		}

		// The duration label and click target are bound even when hidden; a playtime of "12" shows
		// 12''.
		tvSound.setText(list.get(index).getPlaytime() + "''");
		tvSound.setTag(index);
		tvSound.setOnClickListener(onSoundClickListener);

		layoutSound.setTag(index);
		layoutSound.setOnClickListener(onSoundClickListener);
	}

	/**
	 * 返回事件
	 */
	public void back(View view) {
		this.finish();
	}

	HackyViewPager pager;
	ImagePagerAdapter adapter;
	ProgressBar pb;
	Button btnDown;
	List<PicArrayEntity> list;
	TextView tvTitle;
	TextView tvInfo;
	TextView tvSound;
	ImageView imgSound;
	LinearLayout layoutSound;

	/**
	 * 获取数据
	 */
	private void getListData() {
		FinalHttp fh = new FinalHttp();

		// The picarray template takes UID first, then PID.
		String url = String.format(SystemConfig.URL.picarray, UID, PID);
		Log.e("URL", url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(ShowPicActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(Object t) {
				PicArrayEntity entity = new PicArrayEntity();
				try {
					Log.e("新闻列表", t.toString());
					list = entity.getEntity(t.toString());
					adapter = new ImagePagerAdapter(list,
							ShowPicActivity.this, ShowPicActivity.this);
					// An empty list leaves counter, caption and sound controls untouched, but the
					// adapter is still attached.
					if (list.size() != 0) {
						// A non-numeric count throws here; the catch below then skips attaching
						// the adapter to the pager.
						pagerPosition = Integer.parseInt(list.get(0)
								.getPicCount());
						tvInfo.setText(list.get(0).getPicinfo());
						tvTitle.setText("1" + "/" + list.size());
						initSound();
					}
					pager.setAdapter(adapter);
					pager.setCurrentItem(0);
					pager.setOnClickListener(imgClickListener);
					// Attached after setCurrentItem(0), so page 0 relies on the setup above rather
					// than on onPageSelected.
					pager.setOnPageChangeListener(changeListener);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs after both a normal parse and a caught exception.
				pb.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sets the ImageLoader singleton: worker threads below normal priority, one cached size per
	 * image in memory, MD5 names for disk cache files and LIFO order so the newest requests load
	 * first.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	ProgressDialog progressDialog;

	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void downLoad() {
		// No picture shown yet (the list failed, is loading or came back empty): nothing to download.
		if (list == null || index >= list.size()) {
			return;
		}
		FinalHttp fh = new FinalHttp();
		String url = list.get(index).getPicpath();
		String strImgPath = "/mnt/sdcard/易拍/图片下载/";
		// Named by the current time to the second, so two downloads within the same second target
		// the same file.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		String savePath = strImgPath + fileName;
		fh.download(url, savePath, false, new AjaxCallBack() {
			@Override
			public void onStart() {
				// The dialog is rebuilt for each download; onSuccess and onFailure cancel it.
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.cancel();
				Toast.makeText(ShowPicActivity.this, "图片下载成功", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				progressDialog.cancel();
				Toast.makeText(ShowPicActivity.this, "图片下载失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(ShowPicActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在下载图片，请稍候");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page under STATE_POSITION.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Frame to show on the next tick; cycles sound_01, sound_02, sound_03, then back to sound_01.
	 */
	int soundBg = R.drawable.sound_01;
	/**
	 * Shared between the UI thread and the worker thread, which reads it once per second.
	 */
	boolean isCurrent = true;
	/**
	 * what 1 shows the pending frame and advances soundBg. Any other value restores icon_sound,
	 * rewinds to the first frame and clears isPlay.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (soundBg == R.drawable.sound_01) {
					imgSound.setImageResource(soundBg);
					soundBg = R.drawable.sound_02;
				} else if (soundBg == R.drawable.sound_02) {
					imgSound.setImageResource(soundBg);
					soundBg = R.drawable.sound_03;
				} else if (soundBg == R.drawable.sound_03) {
					imgSound.setImageResource(soundBg);
					soundBg = R.drawable.sound_01;
				}
			} else {
				imgSound.setImageResource(R.drawable.icon_sound);
				soundBg = R.drawable.sound_01;
				isPlay = false;
			}
		}
	};

	/**
	 * The worker makes second + 1 passes, each sleeping 1 s before posting. With second = 3, frame
	 * messages follow at 1, 2 and 3 s and the reset at 4 s. If isCurrent is false when a pass
	 * starts, it sleeps, posts the reset, stops play and exits. Views are touched only through
	 * mHandler because this runs off the UI thread.
	 */
	private void runForwardTo(final int second) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {

					for (int i = 0; i <= second; i++) {
						if (!isCurrent) {
							// 等待1
							Thread.sleep(1000); // 批通知主线程可以更新UI
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
							play.stop();
							return;
						}
						if (i != second) {
							// 等待1
							Thread.sleep(1000); // 批通知主线程可以更新UI
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							// 等待1
							Thread.sleep(1000); // 批通知主线程可以更新UI
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Log.w("error", e.toString());
					return;
				}
			}
		};
		new Thread(r).start();
	}

	@Override
	protected void onDestroy() {
		// play stays null until the first sound click.
		if (play != null) {
			play.stop();
		}
		super.onDestroy();
	}
}
