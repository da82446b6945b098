package cn.pg.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.pg.app.common.constant.SystemConfig;
import server.Store;

/** Posting a photo (issue 5), each job through the app's own screens against the stand-in. */
public class PostJobsTest extends PostSteps {
	private static final int BLUE = 0xFF3366CC, ORANGE = 0xFFCC6633;

	@Test
	public void photoOfTwoPicturesWithTextAndTagsShowsInTheMembersList() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		home.findViewById(R.id.radio_camera).performClick();
		choose(0);
		PostsActivity posts = screen(PostsActivity.class);
		camera(posts, BLUE);
		keep(posts);
		assertEquals("已选中1/9 张", text(posts, R.id.image_post_tv_num));
		tapCell(grid(posts, R.id.image_post_gd_grid), 1);
		choose(1);
		gallery(posts, ORANGE);
		keep(posts);
		assertEquals("已选中2/9 张", text(posts, R.id.image_post_tv_num));

		click(posts, R.id.image_post_btn_next);
		PostsContentActivity content = screen(PostsContentActivity.class);
		type(content, R.id.image_post_edt_content, "春天的花");
		assertEquals("还能输入136个字", text(content, R.id.image_post_tv_count));
		click(content, R.id.image_post_btn_next);
		PostsTagActivity tags = screen(PostsTagActivity.class);
		idleUntil("the tag lists", () -> grid(tags, R.id.post_tag_layout_layout1).getAdapter() != null
				&& grid(tags, R.id.post_tag_layout_layout2).getAdapter() != null);
		tapTag(tags, R.id.post_tag_layout_layout1, "春日花语");
		tapTag(tags, R.id.post_tag_layout_layout2, "人像");
		typeTags(tags, "街拍 ");
		View row = firstRow(upload(tags));
		assertTrue(posts.isFinishing() && content.isFinishing() && tags.isFinishing());

		Store.Photo p = lastPhoto();
		assertEquals("春天的花", p.info);
		assertEquals(2, p.pics.size());
		assertTrue(near(BLUE, servedPicture(p.pics.get(0)).getPixel(100, 75)));
		assertTrue(near(ORANGE, servedPicture(p.pics.get(1)).getPixel(80, 60)));
		assertEquals("[春日花语]", names(p.matches));
		assertEquals("[人像, 街拍]", names(p.tags));
		assertEquals("春天的花", ((TextView) row.findViewById(R.id.choice_tv_title)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.choice_tv_soundnum)).getText().toString());
		LinearLayout chips = row.findViewById(R.id.choice_layout_tag);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < chips.getChildCount(); i++) {
			shown.add(((TextView) chips.getChildAt(i)).getText().toString().trim());
		}
		assertEquals("[人像, 街拍, 春日花语]", shown.toString());
		assertEquals(View.GONE, row.findViewById(R.id.choice_img_sound).getVisibility());
	}

	@Test
	public void filteredPictureIsTheOnePosted() throws Exception {
		PostsActivity posts = posts("1");
		gallery(posts, BLUE);
		ImageFilterActivity filter = screen(ImageFilterActivity.class);
		ImageView preview = filter.findViewById(R.id.image_filter_img_pic);
		Bitmap before = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// the row's second choice: 怀旧 (sepia)
		((LinearLayout) filter.findViewById(R.id.image_filter_layout_filters)).getChildAt(1).performClick();
		idleUntil("the filtered picture", () -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != before);
		filtered(posts, filter);
		PostsTagActivity tags = describe(posts, "老照片");
		typeTags(tags, "怀旧 ");
		upload(tags);

		// sepia of 0x3366CC: r = .393R + .769G + .189B, g = .349R + .686G + .168B, b = .272R + .534G + .131B
		Bitmap posted = servedPicture(lastPhoto().pics.get(0));
		assertEquals(160, posted.getWidth());
		assertTrue(Integer.toHexString(posted.getPixel(80, 60)), near(0x897A5F, posted.getPixel(80, 60)));
	}

	@Test
	public void voiceNoteHeldTwoSecondsIsPostedAndPlays() throws Exception {
		PostsActivity posts = posts("0");
		camera(posts, BLUE);
		ImageFilterActivity filter = screen(ImageFilterActivity.class);
		click(filter, R.id.image_btn_sound);
		hold(filter, 500);
		assertEquals("时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
		hold(filter, 1700);
		assertEquals("时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
		hold(filter, 2500);
		assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
		hold(filter, 1500); // a touch after the note is kept times nothing
		Intent result = shadowOf(filtered(posts, filter)).getResultIntent();
		// the note the host's recorder writes (Robolectric's writes none), at the path the screen keeps
		byte[] note = "#!AMR\n voice".getBytes("UTF-8");
		Files.write(new File(result.getStringExtra("img_sound")).toPath(), note);
		PostsTagActivity tags = describe(posts, "听听风声");
		typeTags(tags, "风声 ");
		View row = firstRow(upload(tags));

		Store.Photo p = lastPhoto();
		assertEquals(result.getStringExtra("img_second"), p.seconds.get(0));
		assertEquals("2", p.seconds.get(0));
		assertArrayEquals(note, served(p.sounds.get(0)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.choice_img_sound).getVisibility());

		// the photo's page plays it: the host's player knows the note at its address
		String url = SystemConfig.HttpConfig.HTTP + "/" + p.sounds.get(0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		row.findViewById(R.id.choice_img_pic).performClick();
		ShowPicActivity page = screen(ShowPicActivity.class);
		idleUntil("the voice note", () -> page.findViewById(R.id.layout_sound).getVisibility() == View.VISIBLE);
		assertEquals(p.seconds.get(0) + "''", text(page, R.id.sound));
		page.findViewById(R.id.layout_sound).performClick();
		layout();
		assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
		assertTrue(player[0].isPlaying());
	}

	@Test
	public void previewedPictureIsDeletedAndTheCountFollows() throws Exception {
		PostsActivity posts = posts("0");
		camera(posts, BLUE);
		keep(posts);
		tapCell(grid(posts, R.id.image_post_gd_grid), 1);
		choose(0);
		camera(posts, ORANGE);
		keep(posts);
		assertEquals("已选中2/9 张", text(posts, R.id.image_post_tv_num));

		tapCell(grid(posts, R.id.image_post_gd_grid), 1);
		PreviewImageActivity preview = screen(PreviewImageActivity.class);
		String second = preview.getIntent().getStringExtra("img_path");
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
		assertTrue(near(ORANGE, shown.getPixel(100, 75)));
		click(preview, R.id.image_post_btn_del);
		back(preview, posts);
		assertEquals("已选中1/9 张", text(posts, R.id.image_post_tv_num));
		assertEquals(2, grid(posts, R.id.image_post_gd_grid).getAdapter().getCount());

		click(posts, R.id.image_post_btn_next);
		ArrayList<String> pics = started(PostsContentActivity.class.getName()).getStringArrayListExtra("pic");
		assertEquals(1, pics.size());
		assertFalse(pics.contains(second));
	}

	@Test
	public void deletesFromAFullListCountFromTheAddCellAgain() throws Exception {
		PostsActivity posts = posts("0");
		for (int i = 0; i < 9; i++) {
			if (i > 0) {
				tapCell(grid(posts, R.id.image_post_gd_grid), i);
				choose(0);
			}
			camera(posts, BLUE);
			filtered(posts, screen(ImageFilterActivity.class));
		}
		assertEquals("已选中9/9 张", text(posts, R.id.image_post_tv_num));
		deleteFirst(posts, 2);
		tapCell(grid(posts, R.id.image_post_gd_grid), 7);
		choose(0);
		camera(posts, ORANGE);
		filtered(posts, screen(ImageFilterActivity.class));
		assertEquals("已选中8/9 张", text(posts, R.id.image_post_tv_num));
		deleteFirst(posts, 8);
		click(posts, R.id.image_post_btn_next);
		assertEquals("选择至少一张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** Deletes the first chosen picture through its preview, count times. */
	private void deleteFirst(PostsActivity posts, int count) {
		for (int i = 0; i < count; i++) {
			tapCell(grid(posts, R.id.image_post_gd_grid), 0);
			PreviewImageActivity preview = screen(PreviewImageActivity.class);
			click(preview, R.id.image_post_btn_del);
			back(preview, posts);
		}
	}

	@Test
	public void missingPictureTextOrTagEachGetTheirToast() throws Exception {
		// no picture: cancelling the first camera closes the screen; backing out of the filter leaves none
		PostsActivity cancelled = posts("0");
		shadowOf(cancelled).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		PostsActivity posts = posts("0");
		camera(posts, BLUE);
		ImageFilterActivity filter = screen(ImageFilterActivity.class);
		filter.onBackPressed();
		back(filter, posts);
		assertFalse(posts.isFinishing());
		click(posts, R.id.image_post_btn_next);
		assertEquals("选择至少一张图片", ShadowToast.getTextOfLatestToast());

		tapCell(grid(posts, R.id.image_post_gd_grid), 0);
		choose(0);
		camera(posts, BLUE);
		keep(posts);
		click(posts, R.id.image_post_btn_next);
		PostsContentActivity content = screen(PostsContentActivity.class);
		click(content, R.id.image_post_btn_next);
		assertEquals("说点什么吧....", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		type(content, R.id.image_post_edt_content, "没有标签");
		click(content, R.id.image_post_btn_next);
		PostsTagActivity tags = screen(PostsTagActivity.class);
		click(tags, R.id.image_post_btn_next);
		assertEquals("选个标签吧....", ShadowToast.getTextOfLatestToast());
		// a word without its space is not a tag yet
		typeTags(tags, "街拍");
		int toasts = ShadowToast.shownToastCount();
		click(tags, R.id.image_post_btn_next);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("选个标签吧....", ShadowToast.getTextOfLatestToast());
		layout();
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(lastPhoto());
	}

	private static String names(List<Store.Tag> tags) {
		List<String> names = new ArrayList<String>();
		for (Store.Tag t : tags) {
			names.add(t.name);
		}
		return names.toString();
	}
}
