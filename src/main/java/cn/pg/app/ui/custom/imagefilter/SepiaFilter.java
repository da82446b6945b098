package cn.pg.app.ui.custom.imagefilter;

/**
 * Sepia tone: each pixel is mapped through a brownish colour matrix.
 */
public class SepiaFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				int nr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
				int ng = (int) (0.349 * r + 0.686 * g + 0.168 * b);
				int nb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
				imageIn.setPixelColor(x, y, nr, ng, nb);
			}
		}
		return imageIn;
	}
}
