package cn.pg.app.ui.custom.imagefilter;

/**
 * A 3x3 convolution with a sharpening kernel (centre 5, the four neighbours -1).
 * Pixels outside the image repeat the nearest edge pixel.
 */
public class ConvolutionFilter implements IImageFilter {

	private static final int[] KERNEL = {
		0, -1, 0,
		-1, 5, -1,
		0, -1, 0
	};

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0;
				for (int ky = -1; ky <= 1; ky++) {
					int sy = Math.min(h - 1, Math.max(0, y + ky));
					for (int kx = -1; kx <= 1; kx++) {
						int k = KERNEL[(ky + 1) * 3 + kx + 1];
						if (k == 0) {
							continue;
						}
						int sx = Math.min(w - 1, Math.max(0, x + kx));
						int c = src[sy * w + sx];
						r += k * ((c >> 16) & 0xFF);
						g += k * ((c >> 8) & 0xFF);
						b += k * (c & 0xFF);
					}
				}
				imageIn.setPixelColor(x, y, r, g, b);
			}
		}
		return imageIn;
	}
}
