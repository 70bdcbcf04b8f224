package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfImageXObject;
import com.ixleza.products.AtalaInternal;

public class PdfImageInformation {
	private int width;
	private int height;
	private int channels;
	private int bitsPerChannel;
	private PdfImageCompression compression;
	private PdfImageColorSpaceInfo colorSpace;

	private static final String[] messages;

	private static int[] validBitDepths;

	static {
		String[] encoded = { "", "", "", "", "", "" };
		messages = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			messages[n] = decode(encoded[n]);
		}
		validBitDepths = new int[] { 1, 2, 4, 8, 16 };
	}

	/**
	 * Decodes an obfuscated message string.
	 */
	private static String decode(String encoded) {
		char[] key = { 125, 91, 52, 76, 21 };
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			chars[n] = (char) (chars[n] ^ key[n % 5]);
		}
		return new String(chars).intern();
	}

	private static boolean isValidBitDepth(int bitDepth) {
		for (int b : validBitDepths) {
			if (b == bitDepth) { return true; }
		}
		return false;
	}

	/**
	 * Constructor for a PDF image's details.
	 * 
	 * @param width The width in pixels
	 * @param height The height in pixels
	 * @param channels The number of channels (color = 3, gray = 1, etc.)
	 * @param bitsPerChannel The bits per channel - one of 1, 2, 4, 8, or 16
	 * @param compression The image's compression information
	 * @param colorSpace The image's Color Space information
	 */
	public PdfImageInformation(int width, int height, int channels, int bitsPerChannel, PdfImageCompression compression, PdfImageColorSpaceInfo colorSpace) {
		if (width <= 0) { throw new IllegalArgumentException(messages[1]); }
		if (height <= 0) { throw new IllegalArgumentException(messages[4]); }
		if (channels <= 0) { throw new IllegalArgumentException(messages[2]); }
		if (!isValidBitDepth(bitsPerChannel)) { throw new IllegalArgumentException(messages[3]); }
		if (colorSpace == null) { throw new IllegalArgumentException(messages[5]); }
		setWidth(width);
		setHeight(height);
		setChannels(channels);
		setBitsPerChannel(bitsPerChannel);
		setCompression(compression);
		setColorSpace(colorSpace);
	}

	/**
	 * The width in pixels
	 */
	public final int getWidth() {
		return width;
	}

	private final void setWidth(int value) {
		width = value;
	}

	/**
	 * The height in pixels
	 */
	public final int getHeight() {
		return height;
	}

	private final void setHeight(int value) {
		height = value;
	}

	/**
	 * The number of channels (color = 3, gray = 1, cmyk = 4, etc.)
	 */
	public final int getChannels() {
		return channels;
	}

	private final void setChannels(int value) {
		channels = value;
	}

	/**
	 * The number of bits per channel (one of 1, 2, 4, 8, or 16)
	 */
	public final int getBitsPerChannel() {
		return bitsPerChannel;
	}

	/**
	 * The number of bits per channel (one of 1, 2, 4, 8, or 16)
	 */
	public final void setBitsPerChannel(int value) {
		bitsPerChannel = value;
	}

	/**
	 * Information about the image's chosen compression.
	 */
	public final PdfImageCompression getCompression() {
		return compression;
	}

	/**
	 * Information about the image's chosen compression.
	 */
	@AtalaInternal
	public final void setCompression(PdfImageCompression value) {
		compression = value;
	}

	/**
	 * The image's Color Space
	 */
	public final PdfImageColorSpaceInfo getColorSpace() {
		return colorSpace;
	}

	private final void setColorSpace(PdfImageColorSpaceInfo value) {
		colorSpace = value;
	}

	@AtalaInternal
	static PdfImageInformation fromMidLevel(PdfImageXObject image, PdfImageColorSpaceInfo colorSpace) {
		PdfImageCompression compression = PdfImageCompression.fromImage(image);
		int bpc = resolveBitsPerComponent(image);
		return new PdfImageInformation(image.getWidth(), image.getHeight(), colorSpace.getChannels(), bpc, compression, colorSpace);
	}

	private static int resolveBitsPerComponent(PdfImageXObject image) {
		if (image.getBitsPerComponent() != 0) {
			return image.getBitsPerComponent();
		}
		if (PdfImageColorSpaceInfo.isJpxEncoded(image.getFilter())) { return 8; }
		if ((image.getColorSpaceArray() == null) && (image.getColorSpace() != ColorSpaceType.NONE)) {
			int v = bitsForColorSpace(image.getColorSpace());
			if (v > 0) { return v; }
		}
		throw new PdfException(messages[0]);
	}

	private static int bitsForColorSpace(ColorSpaceType colorSpace) {
		switch (colorSpace) {
		case DEVICE_GRAY:
		case DEVICE_RGB:
		case DEVICE_CMYK:
		case INDEXED:
			return 8;
		default:
			return -1;
		}
	}
}
