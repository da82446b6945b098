package cn.pg.app.ui.custom.imagefilter;

/**
 * An image filter: changes the colour array of an {@link Image} and returns the image.
 */
public interface IImageFilter {

	/**
	 * Applies the filter to the pixels of the image.
	 * @param imageIn the image whose colour array is changed
	 * @return the processed image (the same instance)
	 */
	Image process(Image imageIn);
}
