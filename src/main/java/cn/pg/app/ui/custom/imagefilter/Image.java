package cn.pg.app.ui.custom.imagefilter;

import android.graphics.Bitmap;

/**
 * A bitmap and its pixels as an ARGB colour array that the filters read and write.
 * {@link #copyPixelsFromBuffer()} writes the array into {@link #destImage}.
 */
public class Image {

	/** The source bitmap. */
	public Bitmap image;
	/** A mutable ARGB_8888 copy of the source that receives the filtered pixels. */
	public Bitmap destImage;
	/** The pixels, row by row (index y * width + x), as ARGB colours. */
	public int[] colorArray;

	private final int width;
	private final int height;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		destImage = img.copy(Bitmap.Config.ARGB_8888, true);
		colorArray = new int[width * height];
		img.getPixels(colorArray, 0, width, 0, 0, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (colorArray[y * width + x] >> 16) & 0xFF;
	}

	public int getGComponent(int x, int y) {
		return (colorArray[y * width + x] >> 8) & 0xFF;
	}

	public int getBComponent(int x, int y) {
		return colorArray[y * width + x] & 0xFF;
	}

	/**
	 * Sets the colour of a pixel, keeping its alpha. Components are clamped to 0..255.
	 */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		int i = y * width + x;
		colorArray[i] = (colorArray[i] & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	/**
	 * Writes the colour array into {@link #destImage}.
	 */
	public void copyPixelsFromBuffer() {
		destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
	}

	/**
	 * @return the destination bitmap
	 */
	public Bitmap getImage() {
		return destImage;
	}

	static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
