/*
 * Checks the rules that posting rests on, each test working through the posting screens and the
 * server's store that PostSteps shares. The filter tests run each filter on a tiny bitmap of known
 * greys through run(), and then compare single pixels as "r,g,b" strings or by the warm()
 * ordering. The tag test drives the tag screen's two grids and its text box, reads the chips back
 * from the image spans, and then checks the photo the server stored. The recording test presses,
 * drags and releases over the record button with real-time sleeps, because the screen counts
 * seconds on its own thread.
 */
package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
import server.Store;

/** The rules posting rests on: the filters' pixel work, the tag chips and tag fields, cancelling a recording. */
public class PostRulesTest extends PostSteps {

	/** Runs a filter as the filter screen does, on a w x h bitmap of these pixels (one colour when one is given). */
	private static Bitmap run(IImageFilter filter, int w, int h, int... pixels) {
		// A single value means one colour for the whole bitmap, so the tests write run(filter, 1,
		// 1, Color.BLUE) rather than spell out every pixel.
		if (pixels.length == 1) {
			pixels = grey(w * h, pixels[0]);
		}
		// The bitmap is ARGB_8888 so every channel keeps its full eight bits and the expected
		// strings can be exact.
		Image img = filter.process(new Image(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)));
		// The processed pixels are read back into the bitmap before getImage() hands it out;
		// without this step the asserts could read the input pixels.
		img.copyPixelsFromBuffer();
		return img.getImage();
	}

	private static int[] grey(int n, int colour) {
		int[] pixels = new int[n];
		Arrays.fill(pixels, colour);
		return pixels;
	}

	/**
	 * Alpha is left out, so only the colour is compared, as "100,100,100" for a mid grey.
	 */
	private static String rgb(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		return Color.red(c) + "," + Color.green(c) + "," + Color.blue(c);
	}

	/** Whether a pixel's red, green and blue fall in that order, strictly: a warm brown. */
	private static boolean warm(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		// Both comparisons are strict, so a grey with equal channels is never warm; that is how
		// the sepia and vintage checks tell a retint from an untouched pixel.
		return Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c);
	}

	@Test
	public void colourFiltersRetintEveryPixel() {
		// 怀旧: blue and grey both turn brown
		assertTrue(warm(run(new SepiaFilter(), 1, 1, Color.BLUE), 0, 0));
		// Mid grey 100 comes out as 135,120,93: red is raised, blue is lowered, and green lies
		// between them.
		assertEquals("135,120,93", rgb(run(new SepiaFilter(), 1, 1, Color.rgb(100, 100, 100)), 0, 0));
		// 复古: faded and warm, black lifted to brown and white dimmed to cream
		assertEquals("50,40,30", rgb(run(new VintageFilter(), 1, 1, Color.BLACK), 0, 0));
		Bitmap white = run(new VintageFilter(), 1, 1, Color.WHITE);
		// The pixel's rgb string is the assert's message, so a failure shows the colour that came
		// out.
		assertTrue(rgb(white, 0, 0), warm(white, 0, 0) && Color.red(white.getPixel(0, 0)) < 255);
		// 红调: grey takes the red tone
		assertEquals("128,32,32", rgb(run(new ColorToneFilter(0xFF0000, 192), 1, 1, Color.rgb(128, 128, 128)), 0, 0));
		// staggered video: one channel kept per pixel, shifting one pixel every two rows
		Bitmap video = run(new VideoFilter(VideoFilter.VIDEO_TYPE.VIDEO_STAGGERED), 3, 3, Color.rgb(90, 90, 90));
		// The grey 90 keeps one channel at 90 and the other two drop to a third, 30.
		assertEquals("90,30,30", rgb(video, 0, 0));
		assertEquals("30,90,30", rgb(video, 1, 0));
		assertEquals("30,30,90", rgb(video, 2, 1));
		// Row 2 is shifted by one, so column 0 takes green rather than the red of row 0; (2,1) is
		// still in the unshifted first pair of rows and so keeps blue.
		assertEquals("30,90,30", rgb(video, 0, 2));
	}

	@Test
	public void sharpenAndEdgeWorkOnTheStepBetweenDarkAndLight() {
		// six columns: three of grey 100, then three of grey 150
		int dark = Color.rgb(100, 100, 100), light = Color.rgb(150, 150, 150);
		// A 6x3 bitmap filled row by row: i % 6 is the column, so columns 0 to 2 are dark and 3 to
		// 5 are light in each row.
		int[] step = new int[18];
		for (int i = 0; i < 18; i++) {
			step[i] = i % 6 < 3 ? dark : light;
		}
		Bitmap sharp = run(new ConvolutionFilter(), 6, 3, step);
		// Row 1 is the middle row, away from the top and bottom borders. Columns 0 and 5 sit among
		// pixels of their own grey and keep it.
		assertEquals("100,100,100", rgb(sharp, 0, 1));
		// The last dark column drops by the 50 step (100 to 50), and the first light column rises
		// by the same amount (150 to 200).
		assertEquals("50,50,50", rgb(sharp, 2, 1));
		assertEquals("200,200,200", rgb(sharp, 3, 1));
		assertEquals("150,150,150", rgb(sharp, 5, 1));
		// 素描: flat areas go black, the step shows as a bright grey line
		Bitmap edge = run(new EdgeFilter(), 6, 3, step);
		assertEquals("0,0,0", rgb(edge, 0, 1));
		assertEquals("0,0,0", rgb(edge, 5, 1));
		// Column 2 borders the light side, so the 50 step between the greys shows as grey 200
		// there.
		assertEquals("200,200,200", rgb(edge, 2, 1));
	}

	@Test
	public void vignetteFeatherAndMirrorWorkFromTheCentreOut() {
		// 暗角: darker towards the corners, the centre as it was
		Bitmap vignette = run(new VignetteFilter(), 9, 9, Color.rgb(200, 200, 200));
		// Pixel (4,4) is the exact centre of the 9x9 bitmap. The middle of an edge (0,4) drops to
		// 120 and the corner (0,0), the farthest point, drops to 40.
		assertEquals("200,200,200", rgb(vignette, 4, 4));
		assertEquals("120,120,120", rgb(vignette, 0, 4));
		assertEquals("40,40,40", rgb(vignette, 0, 0));
		// 羽化: fading to white towards the corners
		Bitmap feather = run(new FeatherFilter(), 9, 9, Color.rgb(100, 100, 100));
		assertEquals("100,100,100", rgb(feather, 4, 4));
		// The feather runs the other way from the vignette: grey 100 stays at the centre, rises to
		// 164 at an edge middle and reaches full white at the corner (8,8).
		assertEquals("164,164,164", rgb(feather, 0, 4));
		assertEquals("255,255,255", rgb(feather, 8, 8));
		// 哈哈镜: a black 3x3 spot in the middle of white grows, the corners stay
		int[] spot = grey(21 * 21, Color.WHITE);
		// The spot covers columns and rows 9 to 11 of the 21x21 bitmap, centred on (10,10).
		for (int y = 9; y <= 11; y++) {
			for (int x = 9; x <= 11; x++) {
				spot[y * 21 + x] = Color.BLACK;
			}
		}
		Bitmap mirror = run(new RadialDistortionFilter(), 21, 21, spot);
		// Pixels (12,10) and (10,8) lie outside the original 3x3 spot yet come out black, which
		// shows that the spot grew. The pixel (14,10) further out stays white, and the corner is
		// untouched.
		assertEquals("0,0,0", rgb(mirror, 12, 10));
		assertEquals("0,0,0", rgb(mirror, 10, 8));
		assertEquals("255,255,255", rgb(mirror, 14, 10));
		assertEquals("255,255,255", rgb(mirror, 0, 0));
	}

	@Test
	public void chipsFollowTheChoiceAndOnlyChosenTagsAreSent() throws Exception {
		// Type "1" takes the gallery path, so gallery() answers the chooser.
		PostsActivity posts = posts("1");
		gallery(posts, 0xFF3366CC);
		keep(posts);
		PostsTagActivity tags = describe(posts, "选标签");
		// Each grid is tapped by tag name; a second tap on the same name takes the chip away
		// again, as the empty list below shows.
		tapTag(tags, R.id.post_tag_layout_layout1, "春日花语");
		tapTag(tags, R.id.post_tag_layout_layout2, "风景");
		assertEquals("[春日花语, 风景]", chips(tags));
		tapTag(tags, R.id.post_tag_layout_layout1, "春日花语");
		tapTag(tags, R.id.post_tag_layout_layout2, "风景");
		assertEquals("[]", chips(tags));
		tapTag(tags, R.id.post_tag_layout_layout2, "宠物");
		// a word becomes a chip with its space, cut to eight characters
		typeTags(tags, "夕阳 abcdefghij ");
		// chips() sorts the texts, so this order is alphabetical and not the order in which the
		// tags were chosen.
		assertEquals("[abcdefgh, 夕阳, 宠物]", chips(tags));
		upload(tags);

		Store.Photo p = lastPhoto();
		// The match tag tapped first was tapped off again, so no match goes with the photo.
		assertTrue(p.matches.isEmpty());
		// The first stored tag carries id 204, which comes from a grid; the typed words are
		// checked by name only.
		assertEquals("204", p.tags.get(0).id);
		List<String> sent = new ArrayList<String>();
		for (Store.Tag t : p.tags) {
			sent.add(t.name);
		}
		// Sorted as chips() sorts, so the two lists compare whatever order the server stored them
		// in.
		Collections.sort(sent);
		assertEquals("[abcdefgh, 夕阳, 宠物]", sent.toString());
	}

	/** The chips in the tag box: the texts its image spans cover, sorted. */
	private static String chips(PostsTagActivity tags) {
		// Only spans of type ImageSpan count, so plain typed text that has not yet become a chip
		// is left out.
		Editable box = ((EditText) tags.findViewById(R.id.image_post_edt_tag)).getText();
		List<String> chips = new ArrayList<String>();
		for (ImageSpan span : box.getSpans(0, box.length(), ImageSpan.class)) {
			chips.add(box.subSequence(box.getSpanStart(span), box.getSpanEnd(span)).toString());
		}
		Collections.sort(chips);
		return chips.toString();
	}

	@Test
	public void recordingReleasedOnTheCancelAreaIsDroppedAndTheNextIsTimedAfresh() throws Exception {
		// Type "0" takes the camera path, so camera() answers ACTION_IMAGE_CAPTURE.
		PostsActivity posts = posts("0");
		camera(posts, 0xFF3366CC);
		ImageFilterActivity filter = screen(ImageFilterActivity.class);
		click(filter, R.id.image_btn_sound);
		float[] button = middle(filter.findViewById(R.id.image_add_sound));
		touch(filter, MotionEvent.ACTION_DOWN, button);
		// Real time, because the screen's seconds are counted on its own thread; 2.5 s is held so
		// that a finished recording would be long enough to keep.
		Thread.sleep(2500);
		// the finger goes up above the button: the cancel area shows, and the finger lets go on it
		touch(filter, MotionEvent.ACTION_MOVE, new float[] { button[0], button[1] - 200 });
		View cancel = filter.findViewById(R.id.del_re);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		touch(filter, MotionEvent.ACTION_UP, middle(cancel));
		assertEquals(View.GONE, filter.findViewById(R.id.rcChat_popup).getVisibility());
		assertNotEquals("录制成功", ShadowToast.getTextOfLatestToast());
		click(filter, R.id.image_filter_btn_next);
		// The dropped recording leaves the img_second extra empty in the result.
		assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("img_second"));

		Thread.sleep(1500);
		// A 500 ms hold is shorter than the screen accepts, so the too-short toast comes up and
		// img_sound stays empty.
		hold(filter, 500);
		assertEquals("时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
		click(filter, R.id.image_filter_btn_next);
		assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("img_sound"));
	}
}
