package cn.pg.app.ui.custom.imagefilter;

/**
 * Vignette: darkens each pixel by its distance from the centre, up to 80% at the corners.
 */
public class VignetteFilter implements IImageFilter {

	private static final double STRENGTH = 0.8;

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double d = distance(x, y, w, h);
				double f = 1 - STRENGTH * d * d;
				imageIn.setPixelColor(x, y,
						(int) Math.round(imageIn.getRComponent(x, y) * f),
						(int) Math.round(imageIn.getGComponent(x, y) * f),
						(int) Math.round(imageIn.getBComponent(x, y) * f));
			}
		}
		return imageIn;
	}

	/**
	 * Distance from the centre, scaled so the centre is 0 and each corner is 1.
	 */
	static double distance(int x, int y, int w, int h) {
		double cx = (w - 1) / 2.0;
		double cy = (h - 1) / 2.0;
		double dx = cx > 0 ? (x - cx) / cx : 0;
		double dy = cy > 0 ? (y - cy) / cy : 0;
		return Math.min(1.0, Math.sqrt((dx * dx + dy * dy) / 2));
	}
}
