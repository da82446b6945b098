package cn.pg.app.ui.custom.imagefilter;

/**
 * Feather: fades the edges towards white. Pixels in the middle (scaled distance from the centre up to
 * 0.5) are unchanged; beyond that they are blended towards white, reaching pure white at the corners.
 */
public class FeatherFilter implements IImageFilter {

	private static final double INNER = 0.5;

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double d = VignetteFilter.distance(x, y, w, h);
				if (d <= INNER) {
					continue;
				}
				double t = (d - INNER) / (1 - INNER);
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				imageIn.setPixelColor(x, y,
						(int) Math.round(r + (255 - r) * t),
						(int) Math.round(g + (255 - g) * t),
						(int) Math.round(b + (255 - b) * t));
			}
		}
		return imageIn;
	}
}
