/*
 * Main screen: a TabActivity hosting four tabs (daily, photo, race, personal) that a bottom
 * RadioGroup switches between, plus a camera button that opens a chooser for PostsActivity.
 * onCreate starts push work, loads the user id from shared preferences and fetches member info,
 * whose three counts are summed into a badge on the personal button. Push intents that arrive
 * through onNewIntent with the expected action are turned into a system notification. The field id
 * tracks the last real tab so that the camera button, which is not a tab, can restore the
 * selection.
 */
package cn.pg.app.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.MyInfoEntity;
import cn.pg.app.common.entity.PushEntity;
import cn.pg.app.ui.custom.badgeview.BadgeView;
import cn.pg.app.ui.receiver.PushUtils;

import com.baidu.android.pushservice.PushManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Top Tab content
 */
public class HomeActivity extends TabActivity {
	RadioGroup radioGroup;
	TabHost tabHost;
	RadioButton rbPersonal;
	TabHost.TabSpec tabSpec;
	int startLeft;
	RelativeLayout bottom_layout;
	MyInfoEntity entity;
	BadgeView bv1;
	/**
	 * Filled from the user_id preference in onCreate and sent as the id of the member-info
	 * request.
	 */
	String UID = "";
	/**
	 * Radio id of the tab currently shown; the camera case rechecks it so the group does not stay
	 * on the camera button.
	 */
	int id = R.id.radio_daily;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		entity = new MyInfoEntity();
		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);
		initReceiver();// 初始化推送消息

		UID = SystemConfig.getSharedPreferences(this, "user_id");
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("daily")
				.setIndicator("Daily")
				.setContent(
						new Intent(HomeActivity.this, DailyPicksActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("photo")
				.setIndicator("Photo")
				.setContent(
						new Intent(HomeActivity.this, PhotoTypeActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("race")
				.setIndicator("Race")
				.setContent(
						new Intent(HomeActivity.this, PhotoMatchActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("personal")
				.setIndicator("Personal")
				.setContent(
						new Intent(HomeActivity.this, PersonalActivity.class)));
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		bv1 = new BadgeView(HomeActivity.this, rbPersonal);
		bv1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		rbPersonal = (RadioButton) findViewById(R.id.radio_personal);
		rbPersonal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabHost.setCurrentTabByTag("personal");
				id = R.id.radio_personal;
				radioGroup.check(id);
				bv1.setText("");
				bv1.setVisibility(View.GONE);

			}
		});
		// Runs after the tabs and listeners exist, since the reply's handler draws the badge onto
		// rbPersonal.
		getListData();

	}

	// Set bottom numbers
	private void setPersonlNum() {
		// Each count must be an integer string; null or non-numeric text throws
		// NumberFormatException, which the onSuccess catch only logs, leaving the badge as it was.
		// Example: 2, 0 and 3 give a badge of 5, and all zeros hide it.
		int num1 = Integer.parseInt(entity.getCjnum());
		int num2 = Integer.parseInt(entity.getReplynum());
		int num3 = Integer.parseInt(entity.getSysnum());
		int num = num1 + num2 + num3;
		// A fresh BadgeView is attached on every call instead of reusing the one made in onCreate.
		bv1 = new BadgeView(HomeActivity.this, rbPersonal);
		if (num > 0) {
			bv1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			bv1.setText(num + "");
			bv1.show();
		} else {
			bv1.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化推送
	 */
	private void initReceiver() {
		SystemConfig.getSharedPreferences(this, "isPullMsg");
		// Starts the push service with the api_key value returned by PushUtils.getMetaValue.
		PushManager.startWork(
				getApplicationContext(),
				0,
				PushUtils.getMetaValue(HomeActivity.this, "api_key"));

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Any exception from parsing the push payload is printed and dropped, so a bad message
		// does not end the activity.
		try {
			handleIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleIntent(Intent intent) throws Exception {
		String action = intent.getAction();

		// Other actions are ignored; only this action string leads to a notification.
		if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
			String message = intent
					.getStringExtra("message");
			PushEntity entity = new PushEntity();
			entity = entity.getEntity(message);
			sendNotification(entity.getNoticTitle(), entity.getMessage(),
					intent);

		}

	}

	/**
	 * 弹出Notification
	 */
	private void sendNotification(String title, String msg, Intent itent) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				msg, System.currentTimeMillis());// 创建一个Notification
		// The copy has its action cleared, so if the tap delivers it back to onNewIntent,
		// handleIntent's action test fails and no second notification follows.
		PendingIntent pitent = PendingIntent.getActivity(this, 0, new Intent(itent).setAction(null), 0);
		notification.setLatestEventInfo(getApplicationContext(), title, msg,
				pitent);// 设置标题，内容
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 设置点击此消息后自动删除
		notification.defaults = Notification.DEFAULT_SOUND;// 设置声音
		// A fixed id of 0 makes each new push replace the previous notification instead of
		// stacking.
		nm.notify(0, notification);// 让该notification显示出来
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_daily:
				tabHost.setCurrentTabByTag("daily");
				id = R.id.radio_daily;
				startLeft = 0;
				break;
			case R.id.radio_photo:
				tabHost.setCurrentTabByTag("photo");
				id = R.id.radio_photo;
				break;
			case R.id.radio_race:
				tabHost.setCurrentTabByTag("race");
				id = R.id.radio_race;
				break;
			case R.id.radio_personal:
				tabHost.setCurrentTabByTag("personal");
				id = R.id.radio_personal;
				break;
			case R.id.radio_camera:
				showSelectCamera();
				// Checking the previous id fires this listener again with that tab's id, which
				// simply reselects the same tab.
				radioGroup.check(id);
				break;
			default:
				break;
			}
		}
	};

	// 弹出图片选择进入发帖子界面
	// type 0 相机，1手机图库
	private void showSelectCamera() {
		final String[] items = { "通过相机", "通过手机图库" };
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent postsIntent = new Intent(HomeActivity.this,
								PostsActivity.class);
						// The choice index becomes a string extra: "0" for the camera and "1" for
						// the gallery, matching the item order above.
						postsIntent.putExtra("type", which + "");
						startActivityForResult(postsIntent, 0);
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public static void moveFrontBg(View v, int startX, int toX, int startY,
			int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(200);
		// Fill-after keeps the view drawn at its end position once the 200 ms move finishes.
		anim.setFillAfter(true);
		v.startAnimation(anim);

	}

	/**
	 * Results from PostsActivity, started with request code 0, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	// 获取个人信息设置每个信息的数量
	private void getListData() {
		FinalHttp fh = new FinalHttp();
		String url = String.format(SystemConfig.URL.myinfo);
		AjaxParams ap = new AjaxParams();
		ap.put("m", "getMemberInfoById");
		ap.put("id", UID);
		// The three stored times are sent under the same names they have in shared preferences.
		ap.put("timesys", SystemConfig.getSharedPreferences(this, "timesys"));
		ap.put("timerreply",
				SystemConfig.getSharedPreferences(this, "timerreply"));
		ap.put("timecj", SystemConfig.getSharedPreferences(this, "timecj"));
		Log.e("URL", url);
		fh.post(url, ap, new AjaxCallBack<Object>() {
			// Failures are silent: no message is shown and the badge keeps its previous state.
			@Override
			public void onFailure(Throwable t, String strMsg) {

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
					entity = entity.getEntity(t.toString());
					// 设置三类信息的数量
					setPersonlNum();

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void ToQuitTheApp() {
		// A second call within 3 seconds exits the process; otherwise it sets isExit and schedules
		// the reset below.
		if (isExit) {
			System.exit(0);
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	boolean isExit = false;

	/**
	 * Created along with the activity on the main thread, so the delayed message clears isExit
	 * there, closing the 3-second window.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

}
