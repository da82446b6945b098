package cn.pg.app.ui.custom.imagefilter;

/**
 * Video (screen) effect. VIDEO_STAGGERED imitates a CRT mask of staggered RGB stripes: each pixel keeps
 * one channel, channel (x + y / 2) % 3 (0 red, 1 green, 2 blue), at full strength and the other two
 * at a third, so the stripes shift by one pixel every two rows.
 */
public class VideoFilter implements IImageFilter {

	/** The kind of video effect. */
	public enum VIDEO_TYPE {
		VIDEO_STAGGERED
	}

	private final VIDEO_TYPE type;

	public VideoFilter(VIDEO_TYPE type) {
		this.type = type;
	}

	@Override
	public Image process(Image imageIn) {
		if (type != VIDEO_TYPE.VIDEO_STAGGERED) {
			return imageIn;
		}
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int channel = (x + y / 2) % 3;
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				imageIn.setPixelColor(x, y,
						channel == 0 ? r : r / 3,
						channel == 1 ? g : g / 3,
						channel == 2 ? b : b / 3);
			}
		}
		return imageIn;
	}
}
