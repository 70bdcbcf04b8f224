package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.JpegDecoder;
import com.ixleza.imaging.codec.JpegEncoder;
import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

public class AtalaJpegStreamCompressor implements PdfImageCompressor {
	private static final String[] messages;

	static {
		String[] strings = new String[4];
		String[] target = strings;
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		decode: while (true) {
			int currentCase = nextCase;
			char[] charArray = encoded.toCharArray();
			int length = charArray.length;
			int pos = 0;
			int limit = length;
			char[] chars = charArray;
			int state = (length > 1 ? 1 : 0);
			while (true) {
				if (state == 0) {
					char[] buffer = chars;
					int at = pos;
					while (at < limit) {
						char ch = buffer[at];
						int key = pos % 5;
						char keySelector = (char) key;
						switch (keySelector) {
						case '\u0000': {
							key = '\u0050';
							break;
						}
						case '\u0001': {
							key = '\u004a';
							break;
						}
						case '\u0002': {
							key = '\u000e';
							break;
						}
						case '\u0003': {
							key = '\r';
							break;
						}
						default: {
							key = '\u006a';
							break;
						}
						}
						buffer[at] = (char) (ch ^ (char) key);
						pos++;
						if (limit != 0) {
							break;
						}
						buffer = chars;
						at = limit;
					}

					state = 1;
				} else {
					if (limit > pos) {
						state = 0;
					} else {
						String decoded = (new String(chars)).intern();
						int limitCopy = limit;
						switch (currentCase) {
						default: {
							target[index] = decoded;
							target = strings;
							index = 1;
							encoded = "";
							nextCase = 0;
							continue decode;
						}
						case 1: {
							target[index] = decoded;
							target = strings;
							index = 3;
							encoded = "";
							nextCase = 2;
							continue decode;
						}
						case 2: {
							target[index] = decoded;
							messages = strings;
							break decode;
						}
						case 0: {
							target[index] = decoded;
							target = strings;
							index = 2;
							encoded = "";
							nextCase = 1;
							continue decode;
						}
						}
					}
				}
			}
		}
	}

	private final JpegDecoder jpegDecoder;

	public AtalaJpegStreamCompressor() {
		this.jpegDecoder = new JpegDecoder();
	}

	public List<PdfImageCodec> canCompress(Object source,
			ImageHandlingSkill skill) {
		List<PdfImageCodec> pdfImageCodecs;
		ImageInputStream stream = (ImageInputStream) TypeCaster.as(source,
				ImageInputStream.class);
		if (stream == null) {
			return null;
		}
		try {
			stream.seek(0);
			if (this.jpegDecoder.isValidFormat(stream)) {
				stream.seek(0);
				if (this.jpegDecoder
						.getImageInfo(stream)
						.getPixelFormat() != PixelFormat.PIXEL_32BPP_CMYK) {
					if (skill == ImageHandlingSkill.PERFECT) {
						List<PdfImageCodec> codecs = new ArrayList<PdfImageCodec>();
						codecs.add(PdfImageCodec.DCT);
						pdfImageCodecs = codecs;
					} else {
						pdfImageCodecs = null;
					}
				} else {
					pdfImageCodecs = null;
				}
			} else {
				pdfImageCodecs = null;
			}
		} catch (IOException ex) {
			pdfImageCodecs = null;
		}
		return pdfImageCodecs;
	}

	public PdfCompressedImageStreamProvider compress(Object source,
			StoredStreamProvider streamProvider, PdfImageCompression compression) {
		PdfCompressedImageStreamProvider pdfCompressedImageStreamProvider;
		ImageInputStream stream = (ImageInputStream) TypeCaster.as(source,
				ImageInputStream.class);
		if (stream == null) {
			throw new IllegalArgumentException(
					AtalaJpegStreamCompressor.messages[0]
							+ source.getClass().toString());
		}
		StoredStream storedStream = streamProvider
				.makeStream();
		try {
			try {
				stream.seek(0);
				JpegEncoder jpegEncoder = new JpegEncoder();
				JpegEncoder.copyJpegWithNewMarkers(
						stream, storedStream.acquire());
				pdfCompressedImageStreamProvider = new PdfCompressedImageStreamProvider(
						storedStream, null);
			} catch (IOException ex) {
				throw new PdfException(ex.getMessage());
			}
		} finally {
			storedStream.release();
		}
		return pdfCompressedImageStreamProvider;
	}

	public PdfImageInformation getImageInformation(Object source,
			String name) {
		PdfImageInformation pdfImageInformation;
		ImageInputStream stream = (ImageInputStream) TypeCaster.as(source,
				ImageInputStream.class);
		if (stream == null) {
			throw new IllegalArgumentException(
					AtalaJpegStreamCompressor.messages[2]
							+ source.getClass().toString());
		}
		try {
			stream.seek(0);
			ImageInfo imageInfo = this.jpegDecoder
					.getImageInfo(stream);
			int width = (int) imageInfo.getSize().getWidth();
			int height = (int) imageInfo.getSize().getHeight();
			PixelFormat pixelFormat = imageInfo.getPixelFormat();
			int channels = PixelFormatUtilities
					.channelsPerPixel(pixelFormat);
			int bitsPerChannel = PixelFormatUtilities
					.bitsPerChannel(pixelFormat);
			PdfImageCompression pdfDctImageCompression = new PdfImageCompression(PdfImageCodec.DCT);
			PdfImageColorSpaceInfo pdfImageColorSpaceInfo = this
					.toColorSpaceInfo(imageInfo);
			pdfImageInformation = new PdfImageInformation(width, height,
					channels, bitsPerChannel, pdfDctImageCompression,
					pdfImageColorSpaceInfo);
		} catch (IOException ex) {
			throw new PdfException(AtalaJpegStreamCompressor.messages[1]);
		}
		return pdfImageInformation;
	}

	private PdfImageColorSpaceInfo toColorSpaceInfo(
			ImageInfo imageInfo) {
		PdfImageColorSpace pdfImageColorSpace = PdfImageColorSpace.RGB;
		switch (imageInfo.getPixelFormat()) {
		case PIXEL_24BPP_BGR: {
			pdfImageColorSpace = PdfImageColorSpace.RGB;
			break;
		}
		case PIXEL_8BPP_GRAYSCALE: {
			pdfImageColorSpace = PdfImageColorSpace.GRAY;
			break;
		}
		case PIXEL_32BPP_CMYK: {
			pdfImageColorSpace = PdfImageColorSpace.CMYK;
			break;
		}
		default: {
			throw new PdfException(
					AtalaJpegStreamCompressor.messages[3]);
		}
		}
		return new PdfImageColorSpaceInfo(pdfImageColorSpace);
	}
}
