package com.ixleza.imaging.codec;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;

/** Describe an image file's parameters.
 */
public class ImageInfo {
    /** Create an ImageInfo object - this is used for
     * single frame images. 
     * @param size The image's dimension in pixels
     * @param colorDepth The image's colordepth in bits per pixel
     * @param resolution The image's resolution in dpi
     * @param pixelFormat The image's pixel format
     */
    public ImageInfo(Dimension size, int colorDepth, Dpi resolution, PixelFormat pixelFormat) {
        this(size, colorDepth, resolution, pixelFormat, 1);
    }

    /** Create an ImageInfo object.
     * @param dimension The image's dimension in pixels
     * @param bitsPerPixel The image's colordepth in bits per pixel
     * @param resolution The image's resolution in dpi
     * @param pixelFormat The image's pixel format
     * @param frameCount The image's frame count
     */
	public ImageInfo(Dimension dimension, int bitsPerPixel, Dpi resolution, PixelFormat pixelFormat, int frameCount) {
		ImagingProduct.checkLicense();
		size = dimension;
		colorDepth = bitsPerPixel;
		this.resolution = resolution;
		this.pixelFormat = pixelFormat;
		this.frameCount = frameCount;
	}

	/** Get the dimension of the file's image in pixels 
     * @return The dimension of the file's image in pixels */
	public final Dimension getSize() {
		return size;
	}

	/** Get the resolution of the file's image in dpi 
     * @return The resolution of the file's image in dpi */
	public final Dpi getResolution() {
		return resolution;
	}
	

    /** Get the pixel format of the file's image.
     * @return The pixel format of the file's image.
     */
	public final PixelFormat getPixelFormat() {
		return pixelFormat;
	}

    /** Get the frame count of the file's image.
     * @return The frame count of the file's image.*/
	public final int getFrameCount() {
		return frameCount;
	}
	
    /** Get the colordepth of the file's image. This is the colordepth 
     * of the data in the file which is not necessarily the colordepth
     * and pixel format of the image after it is decoded.
     * @return The colordepth of the file's image. */
	public final int getColorDepth() {
		return colorDepth;
	}
	

	private Dimension size;
	private int colorDepth;
	private Dpi resolution;
	private PixelFormat pixelFormat;
	private int frameCount;

    /** Return a human readable summary of the structure.
     *@return A human readable summary of the structure.  */
	@Override
	public String toString() {
		
		StringBuffer buff = new StringBuffer();
		buff.append(strings[1]).append(pixelFormat.toString()).append(strings[3]).append(size.toString()).append(strings[2]).append(resolution.toString()).append(strings[0]).append(frameCount).append(strings[4]);
		return buff.toString();
	}
	
    private static final String[] strings;

    // Builds the string table by XOR-decoding each entry.
    static {
        String[] decoded = new String[5];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 55;
                                break;
                            case 1:
                                key = 125;
                                break;
                            case 2:
                                key = 72;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 10;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
