package cn.pg.app.ui.custom.imagefilter;

/**
 * Colour tone: blends each pixel towards the tone colour scaled by the pixel's brightness, by
 * amount / 255 (0 leaves the image unchanged, 255 gives a one-colour image in the tone).
 */
public class ColorToneFilter implements IImageFilter {

	private final int toneR;
	private final int toneG;
	private final int toneB;
	private final double amount;

	/**
	 * @param colour the tone as 0xRRGGBB
	 * @param amount the strength, 0..255
	 */
	public ColorToneFilter(int colour, int amount) {
		toneR = (colour >> 16) & 0xFF;
		toneG = (colour >> 8) & 0xFF;
		toneB = colour & 0xFF;
		this.amount = Math.max(0, Math.min(255, amount)) / 255.0;
	}

	@Override
	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				double lum = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;
				imageIn.setPixelColor(x, y,
						(int) Math.round(r + (toneR * lum - r) * amount),
						(int) Math.round(g + (toneG * lum - g) * amount),
						(int) Math.round(b + (toneB * lum - b) * amount));
			}
		}
		return imageIn;
	}
}
