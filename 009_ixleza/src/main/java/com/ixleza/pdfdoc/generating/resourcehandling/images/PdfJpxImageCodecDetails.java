package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Details for images that are compressed with JPEG 2000 (JPX)
 */
public class PdfJpxImageCodecDetails extends PdfImageCodecDetails {
	/**
	 * Compression quality
	 */
	private double quality;

	private static final String messages;

	static {
		char[] key = { 122, 124, 80, 36, 122 };
		char[] chars = "".toCharArray();
		// Decodes the obfuscated message string.
		for (int n = 0; n < chars.length; n++) {
			chars[n] = (char) (chars[n] ^ key[n % 5]);
		}
		messages = new String(chars).intern();
	}

	/**
	 * Constructor for JPEG 2000 image codec details
	 * 
	 * @param quality Compression quality; must not be negative.
	 */
	public PdfJpxImageCodecDetails(double quality) {
		if (quality < 0) { throw new IllegalArgumentException(messages); }
		setQuality(quality);
	}

	/**
	 * Compression quality.
	 */
	public final double getQuality() {
		return quality;
	}

	private final void setQuality(double value) {
		quality = value;
	}
}
