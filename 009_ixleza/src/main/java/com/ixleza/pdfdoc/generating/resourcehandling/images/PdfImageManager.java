package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a document, by their global names, and the compressors that make them from image sources.
 */
public class PdfImageManager extends PdfResourceManager<PdfImageResource> {
	private final ArrayList<PdfImageCompressor> compressors = new ArrayList<PdfImageCompressor>();
	/**
	 * Temporary files are used by default. Setting a provider affects only later fromImage calls.
	 */
	private StoredStreamProvider streamProvider = new TempFileStreamProvider();

	public final List<PdfImageCompressor> getCompressors() {
		return compressors;
	}

	public final StoredStreamProvider getStreamProvider() {
		return streamProvider;
	}

	public final void setStreamProvider(StoredStreamProvider value) {
		streamProvider = value;
	}

	/**
	 * Adds the image under a new name.
	 *
	 * @return the name
	 */
	public String add(PdfImageResource image) {
		// Gives Image1, Image2 and so on. The same resource added twice gets two names.
		return addUnderNewName("Image", image);
	}

	/**
	 * Used only for DCT; other codecs get no details.
	 */
	private static final double DEFAULT_JPEG_QUALITY = 80;

	/**
	 * Compresses the source with the first compressor that takes it, at the best skill any has, with the first
	 * codec it offers.
	 *
	 * @param colorProfileName the global name of the image's ICC colour space, or null
	 */
	public PdfImageResource fromImage(Object source, String colorProfileName) {
		// Skill is the outer loop, so a PERFECT result from a later compressor wins over a LOSSY
		// one from an earlier compressor. Within one skill, compressors are tried in list order.
		for (ImageHandlingSkill skill : ImageHandlingSkill.values()) {
			for (PdfImageCompressor compressor : compressors) {
				List<PdfImageCodec> codecs = compressor.canCompress(source, skill);
				if (codecs != null && !codecs.isEmpty()) {
					// Only the first codec offered is used.
					PdfImageCodec codec = codecs.get(0);
					PdfImageCompression compression = new PdfImageCompression(codec,
							codec == PdfImageCodec.DCT ? new PdfDctImageCodecDetails(DEFAULT_JPEG_QUALITY) : null);
					PdfImageInformation info = compressor.getImageInformation(source, colorProfileName);
					// The information gets the same compression that the data is written with.
					info.setCompression(compression);
					return new PdfImageResource(info, compressor.compress(source, streamProvider, compression));
				}
			}
		}
		// Thrown when no compressor is registered or none takes the source at any skill. The
		// result is not added; call add to name it.
		throw new PdfException("no compressor takes " + source);
	}
}
