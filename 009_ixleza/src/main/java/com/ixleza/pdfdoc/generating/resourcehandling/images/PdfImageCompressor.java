package com.ixleza.pdfdoc.generating.resourcehandling.images;

import java.util.List;

/**
 * Turns an image source of the kinds it knows into the compressed data of a PDF image.
 */
public interface PdfImageCompressor {
	/**
	 * The codecs, best first, that the compressor can store the source with at the skill; null or empty when it
	 * cannot.
	 */
	List<PdfImageCodec> canCompress(Object source, ImageHandlingSkill skill);

	/**
	 * colorProfileName is the global name of an ICC colour space, or null.
	 */
	PdfImageInformation getImageInformation(Object source, String colorProfileName);

	/**
	 * The compression uses a codec from what canCompress offered for the source.
	 */
	PdfCompressedImageStreamProvider compress(Object source, StoredStreamProvider streamProvider,
			PdfImageCompression compression);
}
