package cn.pg.app.ui.custom.imagefilter;

/**
 * Barrel distortion around the centre: the middle is magnified and the outer parts are squeezed.
 * Each pixel at scaled radius r (0 at the centre, 1 at the corners) takes the pixel on the same ray
 * at radius r * (1 + K r^2) / (1 + K) (nearest pixel), so the centre and the corners stay in place.
 */
public class RadialDistortionFilter implements IImageFilter {

	private static final double K = 0.5;

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		double cx = (w - 1) / 2.0;
		double cy = (h - 1) / 2.0;
		double maxR = Math.sqrt(cx * cx + cy * cy);
		if (maxR == 0) {
			return imageIn;
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x - cx;
				double dy = y - cy;
				double r = Math.sqrt(dx * dx + dy * dy) / maxR;
				double s = (1 + K * r * r) / (1 + K);
				int sx = (int) Math.round(cx + dx * s);
				int sy = (int) Math.round(cy + dy * s);
				sx = Math.min(w - 1, Math.max(0, sx));
				sy = Math.min(h - 1, Math.max(0, sy));
				int c = src[sy * w + sx];
				imageIn.setPixelColor(x, y, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF);
			}
		}
		return imageIn;
	}
}
