/*
 * Runs the home flows end to end against the test server: the start and welcome routing, login
 * with its first-time guide, the home tab host and its unread badge, the daily feed, the personal
 * area and the screens it opens, profile editing with head and background replacement, and push
 * registration with its notification. Each test makes its own members and photos in server.store,
 * logs in, launches activities, and waits with idleUntil, awaitStarted and awaitToast for answers
 * and started screens. The helpers at the end wait for the profile's reload, run the crop screen,
 * read a shown bitmap and look up a registered device.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.common.util.MD5Check;
import cn.pg.app.ui.base.CustomApplication;
import cn.pg.app.ui.custom.imgcut.CropImage;
import server.Store;

/** Issue 6's jobs: start, login, the home tabs, the daily feed, my area, my profile and push. */
public class HomeJobsTest extends HomeScreens {

	@Test
	public void startGoesToLoginWithoutAUserAndHomeWithOne() throws Exception {
		launch(FirstActivity.class);
		// Without a stored user, the welcome page hides its go button and leaves only by its
		// timer.
		WelcomeActivity welcome = launch(WelcomeActivity.class, awaitStarted(WelcomeActivity.class));
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_goto).getVisibility());
		awaitStarted(LoginActivity.class); // when its 5 s timer runs out, on the timer's thread
		idleUntil("the welcome page to close", welcome::isFinishing);

		loggedIn(member("18900006101", "小起", "pw"));
		launch(FirstActivity.class);
		Intent top = awaitStarted(WelcomeActivity.class); // the latest start first: the welcome page on top
		awaitStarted(HomeActivity.class);
		// Relaunched from the intent it was started with, now with a logged-in user, so its button
		// is there to click.
		welcome = launch(WelcomeActivity.class, top);
		click(welcome, R.id.welcome_goto);
		awaitStarted(HomeActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginGoesThroughTheGuideTheFirstTimeOnly() {
		Store.Member me = member("18900006201", "小登", "secret");
		LoginActivity login = launch(LoginActivity.class);
		// Empty fields are checked in order: the account first, then the password.
		click(login, R.id.login_btn_login);
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_edt_name, me.tel);
		click(login, R.id.login_btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_edt_pwd, "wrong");
		click(login, R.id.login_btn_login);
		awaitToast("用户名或密码错误");
		// A wrong password shows its toast and starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());

		type(login, R.id.login_edt_pwd, "secret");
		FirstGuideActivity guide = launch(FirstGuideActivity.class, opens(login, R.id.login_btn_login, FirstGuideActivity.class));
		assertEquals(me.id, SystemConfig.getSharedPreferences(app(), "user_id"));
		String kept = SystemConfig.getSharedPreferences(app(), "user_pwd");
		// The kept password is neither the plain text nor its 32-character MD5, so neither can be
		// read back from preferences.
		assertTrue(!kept.contains("secret") && !kept.contains(MD5Check.get32MD5("secret")));
		opens(guide, R.id.first_guide_btn_start, HomeActivity.class);

		// At the second login the account is filled in and the guide is skipped, so the app goes
		// straight to home.
		login = launch(LoginActivity.class);
		assertEquals(me.tel, text(login, R.id.login_edt_name));
		type(login, R.id.login_edt_pwd, "secret");
		opens(login, R.id.login_btn_login, HomeActivity.class);
	}

	@Test
	public void homeSwitchesTabsShowsTheUnreadBadgeAndStartsPosting() throws Exception {
		Store.Member me = member("18900006301", "小家", "pw"), fan = member("18900006302", "小粉", "pw");
		loggedIn(me);
		since(at(-60), at(-60), at(0));
		Store.Photo mine = photo(me, "我的照片");
		// One like and one reply from fan on my photo make the badge read 2.
		like(mine, fan, at(-30));
		reply(mine, fan, "真好看", at(-30));
		HomeActivity home = home();
		assertEquals("2", badge(home));

		Object[][] tabs = { { R.id.radio_photo, "photo", PhotoTypeActivity.class },
				{ R.id.radio_race, "race", PhotoMatchActivity.class }, { R.id.radio_daily, "daily", DailyPicksActivity.class },
				{ R.id.radio_personal, "personal", PersonalActivity.class } };
		// Each radio button selects its tab by tag, and that tab's intent names the matching
		// activity.
		for (Object[] t : tabs) {
			home.findViewById((Integer) t[0]).performClick();
			assertEquals(t[1], home.getTabHost().getCurrentTabTag());
			assertEquals(((Class<?>) t[2]).getName(), tab(home, (String) t[1]).getComponent().getClassName());
		}
		// Once all four tabs have been visited, the badge is gone.
		assertNull(badge(home));

		home.findViewById(R.id.radio_camera).performClick();
		assertArrayEquals(new String[] { "通过相机", "通过手机图库" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// Item 1 is the gallery entry. Posting starts for a result with type "1", and the current
		// tab stays on personal.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult posting = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PostsActivity.class.getName(), posting.intent.getComponent().getClassName());
		assertEquals("1", posting.intent.getStringExtra("type"));
		assertEquals("personal", home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void dailyFeedShowsBothFeedsRefreshesLoadsMoreAndReports() throws Exception {
		Store.Member me = member("18900006401", "小日", "pw");
		loggedIn(me);
		Store.Photo hot = photo(me, "最热的一张");
		for (int i = 0; i < 5; i++) {
			photo(me, "新照片" + i);
		}
		// Finds the most likes any photo in the store has. The loop below then gives hot one more
		// than that, so it is the hottest photo: with most = 2 it gets 3 likes.
		int most = 0;
		synchronized (server.store) {
			for (Store.Photo p : server.store.photos) {
				most = Math.max(most, p.likes.size());
			}
		}
		for (int i = 0; i <= most; i++) {
			// Each fan gets an 11-digit number: "18900068" followed by i padded to three digits.
			like(hot, member("18900068" + String.format("%03d", i), "粉" + i, "pw"), at(-1));
		}
		DailyPicksActivity daily = launch(DailyPicksActivity.class, tab(launch(HomeActivity.class), "daily"));
		ListView rows = list(daily, R.id.home_lv_choice);
		idleUntil("每日精选", () -> rows.getAdapter() != null);
		assertEquals("最热的一张", title(rows, 0));
		// An update dialog also comes up when the feed opens.
		assertTrue(shadowOf(awaitDialog()).getMessage().toString().startsWith("检测到新版本"));
		idleUntil("the traffic report", () -> {
			synchronized (server.store) {
				return server.store.flows.stream().anyMatch(f -> me.id.equals(f.get("memberid")));
			}
		});

		// The title opens a popup. Its second entry switches the feed to the newest photos.
		click(daily, R.id.home_center_layout_title);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.pop_layout_type_02).performClick();
		assertEquals("最新照片", text(daily, R.id.home_center_tv_title));
		// 新照片4 was posted last of the five, and the newest comes first.
		idleUntil("最新照片", () -> "新照片4".equals(title(rows, 0)));

		photo(me, "刚发的");
		pull(daily.findViewById(R.id.home_lv_choice), true);
		idleUntil("the refresh", () -> "刚发的".equals(title(rows, 0)));
		// The selection is moved to the last row because a pull up only counts at the list's end.
		rows.setSelection(rows.getCount() - 1);
		pull(daily.findViewById(R.id.home_lv_choice), false);
		idleUntil("more", () -> rows.getAdapter().getCount() > 5);
		// Newest first: 刚发的 and then 新照片4 down to 新照片1 fill positions 0 to 4, so 新照片0 sits at 5
		// once the next page arrives.
		assertEquals("新照片0", title(rows, 5));
	}

	/**
	 * Returns null until the adapter exists, so idleUntil can poll this before the first answer.
	 */
	private static String title(ListView rows, int i) {
		return rows.getAdapter() == null ? null : ((ChoiceEntity) rows.getAdapter().getItem(i)).getTitle();
	}

	@Test
	public void myAreaShowsMyCountsAndOpensItsScreens() throws Exception {
		Store.Member me = member("18900006501", "小我", "pw"), other = member("18900006502", "小他", "pw");
		loggedIn(me);
		since(at(-60), at(-60), at(0));
		Store.Photo mine = photo(me, "我的"), theirs = photo(other, "他的");
		like(mine, other, at(-30));
		like(theirs, me, at(-30));
		reply(mine, other, "好看", at(-30));
		reply(theirs, me, "我也喜欢", at(-30));
		PersonalActivity area = personal(me);
		// Every count is 1: one photo posted, one like given, one like received and one reply
		// received.
		assertEquals("1", text(area, R.id.user_info_tv_photonum));
		assertEquals("1", text(area, R.id.user_info_tv_attendnum));
		assertEquals("1", text(area, R.id.user_info_tv_fansnum));
		assertEquals("新获得了1点成就", text(area, R.id.personal_tv_cj));
		assertEquals("1", text(area, R.id.personal_reply_num));
		// With no system messages, the system message count stays hidden.
		assertEquals(View.GONE, area.findViewById(R.id.personal_sys_num).getVisibility());
		row(list(launch(PersonalPhotoActivity.class, opens(area, R.id.user_info_layout_photo, PersonalPhotoActivity.class)),
				R.id.my_photo_lv_list), "我的");
		row(list(launch(PersonalLikeActivity.class, opens(area, R.id.user_info_layout_attend, PersonalLikeActivity.class)),
				R.id.my_photo_lv_list), "他的");
		row(list(launch(PersonalGoodActivity.class, opens(area, R.id.user_info_layout_fans, PersonalGoodActivity.class)),
				R.id.good_lv_listview), "喜欢了你的照片：我的");

		ListView notices = list(launch(SystemNoticActivity.class, opens(area, R.id.personal_layout_layout1,
				SystemNoticActivity.class)), R.id.sys_lv_listview);
		View liked = row(notices, "小他 喜欢了你的照片");
		// Tapping the like notice opens the detail screen of the liked photo.
		notices.performItemClick(liked, notices.getPositionForView(liked), 0);
		assertEquals(mine.id, awaitStarted(PhotoDetailActivity.class).getStringExtra("imagId"));

		LookMyReplyActivity replies = launch(LookMyReplyActivity.class, opens(area, R.id.personal_layout_layout2, LookMyReplyActivity.class));
		row(list(replies, R.id.look_my_reply_list_lv), "好看");
		click(replies, R.id.look_my_reply_btn_right);
		row(list(replies, R.id.look_my_reply_list_lv), "我也喜欢");

		JoinActivity join = launch(JoinActivity.class, opens(area, R.id.personal_layout_layout3, JoinActivity.class));
		assertTrue(shownTexts(join.getWindow().getDecorView()).contains("加入我们"));
		opens(area, R.id.personal_layout_layout4, SettingActivity.class);

		// This entry logs out: after the confirmation it opens login, closes the area and clears
		// user_id.
		click(area, R.id.personal_layout_layout5);
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitStarted(LoginActivity.class);
		assertTrue(area.isFinishing());
		assertEquals("", SystemConfig.getSharedPreferences(app(), "user_id"));
	}

	@Test
	public void myProfileIsSavedAndShownAgainAndItsPicturesReplaced() throws Exception {
		Store.Member me = member("18900006601", "小改", "pw");
		loggedIn(me);
		PersonalActivity area = personal(me);
		PersonalInfoActivity info = profile(area);
		type(info, R.id.user_detail_edt_nickname, "");
		click(info, R.id.user_info_btn_save);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(info, R.id.user_detail_edt_nickname, "新名字");
		click(info, R.id.user_detail_tv_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(info, R.id.user_detail_tv_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 2 is March, which shows as 1990-03-07.
		date.updateDate(1990, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that the date-set callback reaches the screen.
		shadowOf(Looper.getMainLooper()).idle();
		type(info, R.id.user_detail_edt_remark, "爱拍照");
		click(info, R.id.user_info_btn_save);
		awaitToast("资料已保存");
		assertTrue(info.isFinishing());
		// The screen is opened again, so the shown values must come from the saved profile.
		info = profile(personal(me));
		assertTrue(shownTexts(info.getWindow().getDecorView()).containsAll(
				Arrays.asList("新名字", "女", "1990-03-07", "爱拍照")));

		// a new head: taken with the camera, cut square, uploaded and shown
		click(info, R.id.user_info_img_userhead);
		// The confirmation comes first, and then the source list, where item 0 is the camera.
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 640×480 picture to the path behind the capture's output URI, where a camera
		// would save its shot.
		Files.copy(picture("shot.jpg", 640, 480, 0xFF336699).toPath(), new File(Media.path(output)).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The result data is null, as with a capture that wrote its picture to EXTRA_OUTPUT.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cut = awaitStarted(CropImage.class);
		shadowOf(info).receiveResult(cut, Activity.RESULT_OK, crop(cut));
		awaitToast("头像已更新");
		assertTrue(me.head.startsWith("upload/head_"));
		ImageView head = (ImageView) info.findViewById(R.id.user_info_img_userhead);
		// Waits until the image shown is a bitmap other than the CustomApplication.load
		// placeholder.
		idleUntil("the new head", () -> shown(head) != null && shown(head) != CustomApplication.load);
		assertEquals(shown(head).getWidth(), shown(head).getHeight());

		// a new background: picked from the gallery, cut 4:3, uploaded and shown
		click(area, R.id.personal_layout_bg);
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		// The gallery is reached through a chooser. The picked picture is added to the media store
		// and returned as the result's data.
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		Uri picked = Media.add(picture("picked.jpg", 800, 800, 0xFF993366).getPath());
		shadowOf(area).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		cut = awaitStarted(CropImage.class);
		shadowOf(area).receiveResult(cut, Activity.RESULT_OK, crop(cut));
		ImageView bg = (ImageView) area.findViewById(R.id.personal_img_bg);
		// me.wall is empty until the upload is stored, and the shown bitmap must reach 480 wide.
		idleUntil("the new background", () -> !me.wall.isEmpty() && shown(bg) != null && shown(bg).getWidth() == 480);
		assertTrue(me.wall.startsWith("upload/wall_"));
		assertEquals(320, shown(bg).getHeight());
	}

	/** PersonalInfoActivity as "个人资料" opens it, once its own reload has come. */
	private PersonalInfoActivity profile(PersonalActivity area) {
		PersonalInfoActivity info = launch(PersonalInfoActivity.class, opens(area, R.id.personal_layout_layout0, PersonalInfoActivity.class));
		// A non-null entity means the screen's own reload has answered.
		idleUntil("my profile", () -> info.entity != null);
		return info;
	}

	/** Runs the crop screen with the intent the app started it with, saves, and returns its answer. */
	private static Intent crop(Intent intent) {
		CropImage crop = launch(CropImage.class, intent);
		click(crop, R.id.crop_btn_save);
		// Save must end the crop screen with RESULT_OK, and its result intent is what the calling
		// screen then receives.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return shadowOf(crop).getResultIntent();
	}

	private static Bitmap shown(ImageView v) {
		// Returns null while the drawable is missing or is not a bitmap.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void pushBindRegistersTheDeviceAndAPushedMessageIsNotified() {
		Store.Member me = member("18900006701", "小推", "pw");
		loggedIn(me);
		// setup() takes the home screen through creation and resume, after which its device
		// registration reaches the server.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idleUntil("addDevice", () -> device(me.id) != null);
		// The channel id kept in preferences is the one registered on the server, and it is not
		// empty.
		assertEquals(SystemConfig.getSharedPreferences(app(), "channelid"), device(me.id).get("channelid"));
		assertTrue(!device(me.id).get("channelid").isEmpty());

		// A broadcast carrying the push service's message action and a JSON body with a title and
		// a message.
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", "{\"content\":{\"title\":\"易拍\",\"msg\":\"小他 喜欢了你的照片\"}}"));
		home.newIntent(awaitStarted(HomeActivity.class)); // a singleTask activity gets it as a new intent
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted must carry the pushed title and message.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("易拍", shadowOf(n).getContentTitle());
		assertEquals("小他 喜欢了你的照片", shadowOf(n).getContentText());
	}

	private static Map<String, String> device(String memberId) {
		synchronized (server.store) {
			// Returns null while no device is registered for the member, so idleUntil keeps
			// polling until one is.
			return server.store.devices.stream().filter(d -> memberId.equals(d.get("memberid"))).findFirst().orElse(null);
		}
	}
}
