package cn.pg.app.ui.custom.imagefilter;

/**
 * Vintage: a faded, warm old-photo look. Colours are half desaturated, then the contrast is lowered with
 * blacks lifted to a warm brown and whites dimmed to cream (r = 0.75v + 50, g = 0.7v + 40, b = 0.6v + 30).
 */
public class VintageFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				double lum = 0.299 * r + 0.587 * g + 0.114 * b;
				double dr = (r + lum) / 2;
				double dg = (g + lum) / 2;
				double db = (b + lum) / 2;
				imageIn.setPixelColor(x, y,
						(int) Math.round(0.75 * dr + 50),
						(int) Math.round(0.7 * dg + 40),
						(int) Math.round(0.6 * db + 30));
			}
		}
		return imageIn;
	}
}
