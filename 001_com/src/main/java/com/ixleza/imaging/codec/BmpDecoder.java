/*
 * Decodes Windows BMP/DIB streams into images. isValidFormat peeks at the first two bytes and then
 * seeks back. getImageInfo and read both parse the header through a BmpReader and reject an
 * invalid one. read then allocates the image and sets its resolution. It registers a listener that
 * moves each decoded scanline into the image's pixel memory while decodeImage runs, and releases
 * the accessor afterwards. Color-mapped results then get their palette copied from the file's
 * palette data.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.bmp.BmpHeader;
import com.ixleza.imaging.codec.bmp.BmpReader;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/** Decode a Windows BMP/DIB format image.
 *
 * <p>For color-mapped images, the palette of the decoded image is loaded
 * from the palette data of the input image.
 */
public class BmpDecoder extends ImageDecoder {

	/**
	 * Every decoder instance runs the product license check when it is constructed, before any
	 * stream is touched.
	 */
	public BmpDecoder() {
		ImagingProduct.checkLicense();
	}
	
	@Override
	public boolean isValidFormat(ImageInputStream imageInputStream) throws IOException {
		// A null stream is rejected at once with the message held in table slot 2.
		if (imageInputStream == null)
			throw new IllegalArgumentException(strings[2]);
		
		// The position is saved and restored so the probe consumes nothing, and the same stream
		// can then go straight to getImageInfo or read.
		long pos = imageInputStream.getStreamPosition();
		byte[] bytes = new byte[2];
		imageInputStream.read(bytes);
		imageInputStream.seek(pos);
		// BMP files start with the ASCII signature "BM"; any other pair of bytes reports the
		// stream as not BMP.
		if (bytes[0] == 'B' && bytes[1] == 'M')
			return true;
		return false;
	}
	
	@Override
	public ImageInfo getImageInfo(ImageInputStream imageInputStream) throws IOException {
		if (imageInputStream == null)
			throw new IllegalArgumentException(strings[0]);
		BmpReader reader = new BmpReader(imageInputStream);
        // The header is validated before any of its fields are used for sizes.
        if (!reader.getHeader().isValid()) {
            throw new CodecException(strings[1]);
        }
        // Height is made positive because BMP stores top-down images with a negative height.
        // Unlike createDpi, a zero resolution field gives 0 dpi here rather than 96.
        return new ImageInfo(new Dimension(reader.getHeader().getWidth(), Math.abs(reader.getHeader().getHeight())), reader.getHeader().getBitDepth(), new Dpi(2.54d * reader.getHeader().getXResolution() / 100.0d, 2.54d * reader.getHeader().getYResolution() / 100.0d, ResolutionUnit.DOTS_PER_INCH), reader.getHeader().convertToPixelFormat());
    }
	
	@Override
	public AtalaImage read(ImageInputStream imageInputStream, ProgressEventHandler progressEventHandler) throws IOException {
        // Unlike the other two public methods, read does no null check of its own before handing
        // the stream to BmpReader.
        BmpReader reader = new BmpReader(imageInputStream);
        if (!reader.getHeader().isValid()) {
            throw new CodecException(strings[1]);
        }
        // The image is allocated at full size before decoding, so every scanline the listener
        // receives has a row to land in.
        AtalaImage image = new AtalaImage(reader.getHeader().getWidth(), Math.abs(reader.getHeader().getHeight()), reader.getHeader().convertToPixelFormat());
        image.setResolution(createDpi(reader.getHeader()));
        // The scanline converter is chosen before decoding starts so the listener can apply it to
        // every row.
        ScanlineReader scanlineReader = createScanlineReader(reader);
        PixelAccessor context = null;
        try {
            // The accessor is acquired inside the try, so the finally block releases it even when
            // decodeImage throws partway through.
            context = image.getPixelMemory().acquirePixelAccessor();
            reader.addScanlineReadListener(new ScanlineReadListener(image, context, scanlineReader, progressEventHandler));
            reader.decodeImage();
        } finally {
            if (context != null) {
                context.dispose();
            }
        }
        // The palette is filled only after the pixels, and only for color-mapped formats.
        if (PixelFormatUtilities.isColorMapped(image.getPixelFormat())) {
            loadPalette(image, reader.getHeader().getPaletteData());
        }
        return image;
    }
	
	private final Dpi createDpi(BmpHeader bmpHeader) {
        // Both resolution fields must be nonzero; if either is 0, the image is given 96 x 96 dpi.
        if (bmpHeader.getXResolution() != 0 && bmpHeader.getYResolution() != 0) {
            return new Dpi(convertMetricDpi(bmpHeader.getXResolution()), convertMetricDpi(bmpHeader.getYResolution()), ResolutionUnit.DOTS_PER_INCH);
        }
        return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
    }

    private final double convertMetricDpi(int pixelsPerMeter) {
        // BMP stores pixels per meter, and one inch is 0.0254 m. For example, 3780 becomes 2.54 *
        // 3780 / 100 = 96.012 dpi.
        return (2.54d * pixelsPerMeter) / 100.0d;
    }

    private final ScanlineReader createScanlineReader(BmpReader bmpReader) {
        // Only 16-bit data uses the header's channel masks; every other depth gets the 24-bit
        // reader constructed with null.
        if (bmpReader.getHeader().getBitDepth() == 16) {
            return new Scanline16Reader(bmpReader.getHeader().getMasks());
        }
        return new Scanline24Reader(null);
    }

    private final void loadPalette(AtalaImage atalaImage, byte[] paletteData) {
        // Each file entry is 4 bytes: blue, green, red, then a reserved byte. The count is clamped
        // to both sides, so 1024 bytes (256 entries) into a 16-color palette sets 16 entries, and
        // extra image entries are left unchanged.
        int min = Math.min(paletteData.length / 4, atalaImage.getPalette().getColors());
        int i = 0;
        int offset = 0;
        while (i < min) {
            byte blue = paletteData[offset + 0];
            byte green = paletteData[offset + 1];
            byte red = paletteData[offset + 2];
            // The reserved fourth byte is skipped by advancing offset by 4.
            atalaImage.getPalette().setEntry(i, new Color(red, green, blue));
            i++;
            offset += 4;
        }
    }
	
	/**
	 * Message table for the exceptions above, with slots 0 to 2 filled once by the static
	 * initializer.
	 */
	private static final String[] strings;

    // Builds the string table by XOR-decoding each entry.
    static {
        // The outer loop runs once per slot: step -1 fills index 0, step 0 fills index 1, and step
        // 1 fills index 2 and then publishes the array. For each entry, the inner state loop XORs
        // one char at a time with a key chosen by position % 5, until position reaches the length.
        String[] decoded = new String[3];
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
                                key = 57;
                                break;
                            case 1:
                                key = 99;
                                break;
                            case 2:
                                key = 65;
                                break;
                            case 3:
                                key = 3;
                                break;
                            default:
                                key = 45;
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
