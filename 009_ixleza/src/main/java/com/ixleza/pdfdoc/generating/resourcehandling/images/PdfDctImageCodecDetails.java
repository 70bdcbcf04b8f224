package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Details for images that are compressed with JPEG (DCT)
 */
public class PdfDctImageCodecDetails extends PdfImageCodecDetails {
	private final double quality;

	/**
	 * @param quality compression quality
	 */
	public PdfDctImageCodecDetails(double quality) {
		// Stored as given, with no range check; PdfImageManager passes 80.
		this.quality = quality;
	}

	public final double getQuality() {
		return quality;
	}
}
