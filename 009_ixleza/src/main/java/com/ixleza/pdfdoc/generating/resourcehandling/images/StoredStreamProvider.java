package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Makes the streams that compressed image data is stored in.
 */
public interface StoredStreamProvider {
	/**
	 * PdfImageManager.fromImage passes this to the chosen compressor.
	 */
	StoredStream makeStream();
}
