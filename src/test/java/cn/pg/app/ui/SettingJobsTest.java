/*
 * Drives feedback, cache clearing and the version check from the settings screen, and checks their
 * effects on the server's store, on disk and in the started intents. Each test clicks a settings
 * row, waits for the toast, dialog or screen that follows, and then reads the outcome.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.common.util.ACache;
import server.Store;

/** Feedback and the settings screen, through the app's own screens. */
public class SettingJobsTest extends AppTest {

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		Store.Member m = member("18900004444", "阿丽", "pw");
		loggedIn(m);
		SettingActivity settings = launch(SettingActivity.class);
		// This row opens the feedback screen, which is awaited and then launched with the intent
		// the app started.
		click(settings, R.id.setting_layout_layout3);
		FeedBackActivity screen = launch(FeedBackActivity.class, awaitStarted(FeedBackActivity.class));
		// send is called directly with a null view, so the empty box is refused before anything
		// reaches the server.
		screen.send(null);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.feedback_edt_content, "希望增加夜间模式");
		screen.send(null);
		// The toast comes after the server answers, so it is awaited rather than read at once.
		awaitToast("感谢您的反馈");
		// The newest feedback entry is read under the store's lock, because the server thread
		// appends to it.
		synchronized (server.store) {
			assertEquals(m.id, server.store.feedback.get(server.store.feedback.size() - 1).get("memberid"));
			assertEquals("希望增加夜间模式", server.store.feedback.get(server.store.feedback.size() - 1).get("message"));
		}
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		File cached = new File(app().getCacheDir(), "old.jpg");
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		// A cached entry next to the file, so the check covers both the cache folder and ACache.
		ACache.get(app()).put("personal_data", "{}");
		SettingActivity settings = launch(SettingActivity.class);
		click(settings, R.id.setting_layout_layout1);
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
		// Clearing removes the file from getCacheDir() and empties the ACache entry as well.
		assertFalse(cached.exists());
		assertNull(ACache.get(app()).getAsString("personal_data"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		SettingActivity settings = launch(SettingActivity.class);
		click(settings, R.id.setting_layout_layout2);
		AlertDialog dialog = awaitDialog();
		// Only the message's start is compared, because the lines after it come from the server's
		// answer.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("检测到新版本，是否下载更新?\n更新等级:普通"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("文件下载成功");
		// The install request follows the download as a VIEW intent with the APK MIME type.
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must hold exactly the bytes the server sent.
		assertEquals("stand-in package of version 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
