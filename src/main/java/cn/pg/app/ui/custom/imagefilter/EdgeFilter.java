package cn.pg.app.ui.custom.imagefilter;

/**
 * Edge detection: the Sobel gradient magnitude of the brightness, as grey (0 on flat areas, bright on
 * edges). Pixels outside the image repeat the nearest edge pixel.
 */
public class EdgeFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		int[] lum = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				lum[y * w + x] = (imageIn.getRComponent(x, y) * 299 + imageIn.getGComponent(x, y) * 587
						+ imageIn.getBComponent(x, y) * 114) / 1000;
			}
		}
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - 1);
			int y2 = Math.min(h - 1, y + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - 1);
				int x2 = Math.min(w - 1, x + 1);
				int gx = lum[y0 * w + x2] + 2 * lum[y * w + x2] + lum[y2 * w + x2]
						- lum[y0 * w + x0] - 2 * lum[y * w + x0] - lum[y2 * w + x0];
				int gy = lum[y2 * w + x0] + 2 * lum[y2 * w + x] + lum[y2 * w + x2]
						- lum[y0 * w + x0] - 2 * lum[y0 * w + x] - lum[y0 * w + x2];
				int v = (int) Math.round(Math.sqrt(gx * gx + gy * gy));
				imageIn.setPixelColor(x, y, v, v, v);
			}
		}
		return imageIn;
	}
}
