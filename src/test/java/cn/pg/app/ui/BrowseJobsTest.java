/*
 * Exercises browsing against data seeded through post, like and tag. Each screen is opened by hand
 * with the Intent that awaitStarted captured. Results are read from list adapters, from visible
 * texts and from server.store. The tests cover tag lists ordered by likes or by date with paging
 * by pull. They also cover a match's list and grid, likes and comments on a photo card,
 * full-screen pictures with download and voice note, a member's pages, deleting and sharing.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.entity.ChoiceEntity;
import cn.pg.app.ui.custom.viewpager.HackyViewPager;
import server.Store;

/** Browsing photos (issue 3): each job through the app's own screens against the stand-in. */
public class BrowseJobsTest extends BrowseProbe {

	@Test
	public void tagPhotosSortByHotOrNewAndPage() throws Exception {
		// The tag name carries a.id. The same string is sent as the custom tag and later looked up
		// with tag(name).
		String name = "晨跑" + a.id;
		Store.Photo[] p = new Store.Photo[6];
		for (int i = 0; i < 6; i++) {
			// Titles 晨跑0 to 晨跑5 are posted oldest first, alternating between the two posters.
			p[i] = post(i % 2 == 0 ? a : b, "晨跑" + i, 1, null, "", "|" + name + "|");
		}
		like(b, p[1]);
		loggedIn(b);
		PhotoTypeListActivity screen = launch(PhotoTypeListActivity.class, new Intent(app(),
				PhotoTypeListActivity.class).putExtra("title", name).putExtra("tagid", tag(name).id));
		// Only five rows appear, so the first page holds five of the six photos.
		ListView list = rows(inner(screen, R.id.lv_photo_type), 5);
		assertEquals("晨跑1", text(row(list, 0), R.id.choice_tv_title));
		// Hot order puts the one liked photo, 晨跑1, first, then the rest newest first, leaving 晨跑0
		// for page 2.
		assertEquals("晨跑1 晨跑5 晨跑4 晨跑3 晨跑2", titles(list));
		click(screen, R.id.tag_btn_Recommend);
		// The new order arrives asynchronously, so the test waits for the list to be rebuilt
		// before comparing.
		idleUntil("newest first", () -> titles(list).startsWith("晨跑5"));
		assertEquals("晨跑5 晨跑4 晨跑3 晨跑2 晨跑1", titles(list));

		toEnd(list);
		// An upward pull at the end loads page 2, which appends the sixth photo, 晨跑0.
		pull(screen.findViewById(R.id.lv_photo_type), false);
		rows(list, 6);
		assertEquals("晨跑5 晨跑4 晨跑3 晨跑2 晨跑1 晨跑0", titles(list));
		// A seventh photo, posted after page 2, must show once a downward pull from the top
		// reloads page 1.
		post(a, "晨跑6", 1, null, "", "|" + name + "|");
		list.setSelection(0);
		pull(screen.findViewById(R.id.lv_photo_type), true);
		// Page 1 again holds five, newest first, so 晨跑1 and 晨跑0 drop out of the list.
		idleUntil("page 1 again", () -> titles(list).equals("晨跑6 晨跑5 晨跑4 晨跑3 晨跑2"));
	}

	@Test
	public void matchPhotosShowAsListAndGridAndItsRulesOpen() throws Exception {
		// |101| as pictop enters a photo in match 101. The third post has none and must not
		// appear.
		post(a, "春花一", 1, null, "|101|", "");
		Store.Photo p2 = post(b, "春花二", 2, null, "|101|", "");
		post(b, "不参赛", 1, null, "", "");
		loggedIn(a);
		PhotoMatchListActivity screen = launch(PhotoMatchListActivity.class, match());
		ListView list = inner(screen, R.id.match_lv_photo_type);
		GridView grid = inner(screen, R.id.match_gv_photo_type);
		idleUntil("list and grid", () -> list.getAdapter() != null && grid.getAdapter() != null);
		// startsWith rather than equals, because match 101 may also hold photos from earlier tests
		// in the shared store.
		assertTrue(titles(list).startsWith("春花二 春花一"));
		assertEquals("春花二", text(row(list, 0), R.id.choice_tv_title));

		// The picture button hides layout1 and shows the grid. The type button switches back and
		// hides layout2.
		click(screen, R.id.match_btn_pic);
		assertEquals(View.GONE, screen.findViewById(R.id.match_layout_layout1).getVisibility());
		// Grid cells show the photo id instead of a title.
		assertEquals(p2.id, text(row(grid, 0), R.id.match_tv_id));
		click(screen, R.id.match_btn_type);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.match_layout_layout2).getVisibility());

		click(screen, R.id.user_info_btn_save);
		MatchRuleActivity rules = launch(MatchRuleActivity.class, awaitStarted(MatchRuleActivity.class));
		Store.Tag t = tag("101");
		// The rule text is loaded after the screen opens, so the test waits for it before checking
		// title and end date.
		idleUntil("the rules", () -> text(rules, R.id.match_rule_tv_rule).equals(t.rule));
		assertEquals(t.name, text(rules, R.id.match_rule_tv_title));
		assertEquals("截止日期：" + t.endDate, text(rules, R.id.match_rule_tv_time));
	}

	@Test
	public void likeFromTheCardAndTakeItBack() throws Exception {
		Store.Photo p = post(a, "猫", 1, null, "", "");
		loggedIn(b);
		ListView card = rows(inner(launch(PhotoDetailActivity.class, detail(p)), R.id.home_lv_choice), 1);
		// Each card button's text must reach a contrast of at least 3:1 against its background,
		// sampled at pixel (8, 8) of the background bitmap.
		for (int id : new int[] { R.id.choice_btn_reply, R.id.choice_btn_like }) {
			TextView button = (TextView) row(card, 0).findViewById(id);
			int background = ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(8, 8);
			assertTrue(contrast(background, button.getCurrentTextColor()) >= 3);
		}
		click(row(card, 0), R.id.choice_btn_like);
		awaitToast("喜欢成功");
		TextView count = (TextView) row(card, 0).findViewById(R.id.choice_tv_like_count);
		assertEquals("1人 喜欢", count.getText().toString());
		// A rough one-line bound: every character at full text size. For "1人 喜欢", 5 characters at
		// 30 px need 150 px.
		assertTrue("room for the count on one line", count.getWidth() >= count.length() * count.getTextSize());
		// The like button's background is identified by the resource it was created from, not by
		// its pixels.
		assertEquals(R.drawable.btn_choice_like,
				shadowOf(row(card, 0).findViewById(R.id.choice_btn_like).getBackground()).getCreatedFromResId());
		assertEquals(1, likes(p));

		click(row(card, 0), R.id.choice_btn_like);
		awaitToast("已取消喜欢");
		// With no likes left, the count is hidden rather than showing zero.
		assertEquals(View.GONE, row(card, 0).findViewById(R.id.choice_tv_like_count).getVisibility());
		assertEquals(0, likes(p));
	}

	/** Contrast ratio of two colours, as WCAG reckons it. */
	private static double contrast(int a, int b) {
		// Adding 0.05 to each luminance and dividing the larger by the smaller gives 1 for equal
		// colours and 21 for white on black: 1.05 / 0.05.
		double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	@Test
	public void commentThenReadTheCommentsAndWhoLiked() throws Exception {
		Store.Photo p = post(a, "夕阳", 1, null, "", "");
		like(b, p);
		loggedIn(b);
		// Kept as a controller so this screen can be paused and resumed after the comment is
		// posted.
		ActivityController<PhotoDetailActivity> detail = Robolectric.buildActivity(PhotoDetailActivity.class,
				detail(p)).setup();
		ListView card = rows(inner(detail.get(), R.id.home_lv_choice), 1);
		click(row(card, 0), R.id.choice_btn_reply);
		ReplyActivity reply = launch(ReplyActivity.class, awaitStarted(ReplyActivity.class));
		click(reply, R.id.btn_reply);
		// An empty comment is refused at once, with the toast shown during the click.
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.reply_edt_content, "真美");
		click(reply, R.id.btn_reply);
		// Success opens the comment list and finishes the reply screen.
		Intent comments = awaitStarted(ReplyListActivity.class);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isFinishing());

		ReplyListActivity replies = launch(ReplyListActivity.class, comments);
		View c = row(rows(inner(replies, R.id.reply_list_lv_listview), 1), 0);
		assertEquals("阿乙", text(c, R.id.reply_tv_nickname));
		assertEquals("真美", text(c, R.id.reply_tv_title));

		// back on the card, its comment button now leads to the comments
		detail.pause().resume();
		click(row(card, 0), R.id.choice_btn_reply);
		assertEquals(p.id, awaitStarted(ReplyListActivity.class).getStringExtra("imgid"));
		// The like count opens the list of likers, where the like made before login appears under
		// 阿乙.
		click(row(card, 0), R.id.choice_tv_like_count);
		LikeListActivity likers = launch(LikeListActivity.class, awaitStarted(LikeListActivity.class));
		assertEquals("阿乙", text(row(rows(inner(likers, R.id.reply_list_lv_listview), 1), 0), R.id.reply_tv_nickname));
	}

	@Test
	public void picturesFullScreenPageDownloadAndPlayTheVoiceNote() throws Exception {
		// Two pictures with a one-second voice note, which postPhoto attaches to picture 0 only.
		Store.Photo p = post(a, "海边", 2, "1", "", "");
		loggedIn(b);
		ListView card = rows(inner(launch(PhotoDetailActivity.class, detail(p)), R.id.home_lv_choice), 1);
		click(row(card, 0), R.id.choice_img_pic);
		ShowPicActivity show = launch(ShowPicActivity.class, awaitStarted(ShowPicActivity.class));
		// The page counter appears once the pictures arrive, so it marks the end of loading.
		idleUntil("the pictures", () -> text(show, R.id.layout_tv_num).equals("1/2"));
		assertEquals("海边 1''", text(show, R.id.showpic_info) + " " + text(show, R.id.sound));
		assertEquals(View.VISIBLE, show.findViewById(R.id.layout_sound).getVisibility());
		HackyViewPager pager = (HackyViewPager) show.findViewById(R.id.pager);
		// On page 2 the counter reads 2/2 and the voice control hides, since the note belongs to
		// picture 0.
		pager.setCurrentItem(1);
		assertEquals("2/2", text(show, R.id.layout_tv_num));
		assertEquals(View.GONE, show.findViewById(R.id.layout_sound).getVisibility());

		click(show, R.id.user_detail_btn_download);
		awaitToast("图片下载成功");
		// The saved copy is found as the newest file in FILEREBG. It must equal post1.jpg, the
		// second picture, byte for byte.
		File saved = Arrays.stream(new File(SystemConfig.AndroidConfig.FILEREBG).listFiles())
				.max(Comparator.comparingLong(File::lastModified)).get();
		assertArrayEquals(Files.readAllBytes(new File(app().getCacheDir(), "post1.jpg").toPath()),
				Files.readAllBytes(saved.toPath()));
		// Removed so later tests find their own download as the newest file.
		saved.delete();

		pager.setCurrentItem(0);
		String url = SystemConfig.HttpConfig.HTTP + "/" + p.sounds.get(0);
		// ShadowMediaPlayer must have media info, here 1000 ms long, registered for this exact URL
		// before the app plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures whichever MediaPlayer the app creates, so the test can ask whether it is
		// playing.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		click(show, R.id.layout_sound);
		assertEquals("播放开始", ShadowToast.getTextOfLatestToast());
		idleUntil("the voice note playing", () -> player[0] != null && player[0].isPlaying());

		View page = null;
		// The page on screen is found by its left edge matching the pager's scroll, not by child
		// index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		View loading = page.findViewById(R.id.loading);
		// Waits until the picture has loaded and its spinner is gone before tapping.
		idleUntil("the picture", () -> loading.getVisibility() == View.GONE);
		// A tap on the picture closes the full-screen view.
		tap(page.findViewById(R.id.image));
		assertTrue(show.isFinishing());
	}

	@Test
	public void gridCellOpensThePhotoDetail() throws Exception {
		// Two pictures, a three-second note, match 101 and a custom tag carrying a.id.
		Store.Photo p = post(a, "春花详情", 2, "3", "|101|", "|花" + a.id + "|");
		loggedIn(b);
		PhotoMatchListActivity screen = launch(PhotoMatchListActivity.class, match());
		GridView grid = inner(screen, R.id.match_gv_photo_type);
		click(screen, R.id.match_btn_pic);
		idleUntil("the grid", () -> grid.getAdapter() != null);
		// performItemClick reaches the grid's item listener as a tap on cell 0 would.
		grid.performItemClick(row(grid, 0), 0, 0);
		Intent open = awaitStarted(PhotoDetailActivity.class);
		// The extra key is spelled imagId, the same as in detail().
		assertEquals(p.id, open.getStringExtra("imagId"));

		View card = row(rows(inner(launch(PhotoDetailActivity.class, open), R.id.home_lv_choice), 1), 0);
		assertEquals("春花详情", text(card, R.id.choice_tv_title));
		assertEquals("阿甲", text(card, R.id.choice_tv_nickname));
		assertEquals("2", text(card, R.id.choice_tv_soundnum));
		assertEquals(View.VISIBLE, card.findViewById(R.id.choice_img_sound).getVisibility());
		ViewGroup tags = (ViewGroup) card.findViewById(R.id.choice_layout_tag);
		// The custom-tag chip comes first and the match chip second. trim ignores spaces around
		// the chip text.
		assertEquals("花" + a.id, ((TextView) tags.getChildAt(0)).getText().toString().trim());
		assertEquals(tag("101").name, ((TextView) tags.getChildAt(1)).getText().toString().trim());
	}

	@Test
	public void membersPageLeadsToTheirPhotosLikesAndAchievements() throws Exception {
		// The two posters each like one of the other's photos, so every count below is 1.
		Store.Photo mountain = post(a, "山路", 2, "1", "", "");
		post(a, "溪水", 1, null, "", "");
		Store.Photo town = post(b, "古镇", 1, "2", "", "");
		like(a, town);
		like(b, mountain);
		loggedIn(b);
		ListView card = rows(inner(launch(PhotoDetailActivity.class, detail(mountain)), R.id.home_lv_choice), 1);
		click(row(card, 0), R.id.choice_tv_nickname);
		UserDetailListActivity page = launch(UserDetailListActivity.class, awaitStarted(UserDetailListActivity.class));
		ListView photos = rows(inner(page, R.id.user_info_lv_list), 2);
		// Only the card author's two photos are listed, newest first, so the other poster's 古镇 is
		// absent.
		assertEquals("溪水 山路", titles(photos));
		// Joins the name, the photo count of 2, and 1 for each of the two other counters.
		assertEquals("阿甲 2 1 1", text(page, R.id.personal_tv_nickname) + " " + text(page, R.id.user_info_tv_photonum)
				+ " " + text(page, R.id.user_info_tv_attendnum) + " " + text(page, R.id.user_info_tv_fansnum));

		click(page, R.id.image_post_btn_next);
		UserDetailGridActivity grid = launch(UserDetailGridActivity.class, awaitStarted(UserDetailGridActivity.class));
		rows(inner(grid, R.id.user_info_grid_list), 2);
		click(grid, R.id.user_info_layout_photo);
		PersonalPhotoActivity theirs = launch(PersonalPhotoActivity.class, awaitStarted(PersonalPhotoActivity.class));
		ListView theirList = rows(inner(theirs, R.id.my_photo_lv_list), 2);
		// Row 1 is the older 山路. Its sound icon opens the full-screen pictures for that photo's
		// id.
		tap(row(theirList, 1).findViewById(R.id.choice_img_sound));
		assertEquals(mountain.id, awaitStarted(ShowPicActivity.class).getStringExtra("picid"));
		click(theirs, R.id.image_post_btn_next);
		rows(inner(launch(PersonalPhotoGridActivity.class, awaitStarted(PersonalPhotoGridActivity.class)),
				R.id.user_info_grid_list), 2);
		// Opening the grid view finishes the list screen it came from.
		assertTrue(theirs.isFinishing());

		click(grid, R.id.user_info_layout_attend);
		PersonalLikeActivity liked = launch(PersonalLikeActivity.class, awaitStarted(PersonalLikeActivity.class));
		ListView likedList = rows(inner(liked, R.id.my_photo_lv_list), 1);
		// Only 古镇 is listed, the one photo this member liked.
		assertEquals("古镇", text(row(likedList, 0), R.id.choice_tv_title));
		tap(row(likedList, 0).findViewById(R.id.choice_img_sound));
		assertEquals(town.id, awaitStarted(ShowPicActivity.class).getStringExtra("picid"));
		click(liked, R.id.image_post_btn_next);
		rows(inner(launch(PersonalLikeGridActivity.class, awaitStarted(PersonalLikeGridActivity.class)),
				R.id.user_info_grid_list), 1);

		click(grid, R.id.user_info_layout_fans);
		PersonalGoodActivity got = launch(PersonalGoodActivity.class, awaitStarted(PersonalGoodActivity.class));
		View good = row(rows(inner(got, R.id.good_lv_listview), 1), 0);
		// An achievement row joins the liker's name with the liked photo's title.
		assertEquals("阿乙 喜欢了你的照片：山路", text(good, R.id.good_tv_nickname) + " " + text(good, R.id.good_tv_title));
	}

	@Test
	public void ownPhotoIsDeletedOnlyAfterConfirmation() throws Exception {
		post(a, "旧照一", 1, null, "", "");
		Store.Photo old2 = post(a, "旧照二", 1, null, "", "");
		loggedIn(a);
		PersonalPhotoActivity mine = launch(PersonalPhotoActivity.class,
				new Intent(app(), PersonalPhotoActivity.class).putExtra("memberid", a.id));
		ListView list = rows(inner(mine, R.id.my_photo_lv_list), 2);
		// Row 0 is the newer 旧照二.
		click(row(list, 0), R.id.choice_btn_delete);
		AlertDialog ask = awaitDialog();
		assertEquals("是否要删除？", shadowOf(ask).getMessage().toString());
		// The negative button keeps both rows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, list.getAdapter().getCount());

		click(row(list, 0), R.id.choice_btn_delete);
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("删除成功");
		assertEquals("旧照一", titles(rows(list, 1)));
		// Checked under the store's monitor, to confirm the photo itself left the server and not
		// only the row.
		synchronized (server.store) {
			assertFalse(server.store.photos.contains(old2));
		}
	}

	@Test
	public void sharingAPhotoReportsItDone() throws Exception {
		Store.Photo p = post(a, "云海", 1, null, "", "");
		loggedIn(b);
		ListView card = rows(inner(launch(PhotoDetailActivity.class, detail(p)), R.id.home_lv_choice), 1);
		click(row(card, 0), R.id.choice_btn_share);
		AlertDialog panel = awaitDialog();
		// The share message is the title, a newline, then SharpURL formatted with the photo id.
		assertEquals("云海\n" + String.format(SystemConfig.SharpURL, p.id),
				shadowOf(panel).getMessage().toString());
		panel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("分享成功");
	}

	/** As a card's match chip starts the match screen. */
	private Intent match() {
		// The same title and tagid extras a match chip sends. Every match test here uses match
		// 101.
		return new Intent(app(), PhotoMatchListActivity.class).putExtra("title", tag("101").name)
				.putExtra("tagid", "101");
	}

	/** As a match grid cell or an achievement starts the detail screen. */
	private Intent detail(Store.Photo p) {
		return new Intent(app(), PhotoDetailActivity.class).putExtra("imagId", p.id);
	}

	private static int likes(Store.Photo p) {
		synchronized (server.store) {
			// Read under the store's monitor, as other store reads in these tests are.
			return p.likes.size();
		}
	}

	/**
	 * Reads ChoiceEntity titles from the adapter rather than from views, so rows out of sight
	 * still count. Titles are joined by single spaces. Any other item type throws
	 * ClassCastException.
	 */
	static String titles(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : " ").append(((ChoiceEntity) list.getAdapter().getItem(i)).getTitle());
		}
		return s.toString();
	}
}
