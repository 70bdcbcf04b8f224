/*
 * Reads PDF documents as raster frames. Each public call loads the rest of the stream into memory
 * with PDFBox, answers from that document, and closes it before returning, so nothing is kept
 * between calls. getImageInfo derives page sizes from the crop box at the current resolution, and
 * read renders the same zero-based page as RGB at that resolution.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Decode the pages of a PDF document as 24-bit images at the decoder's resolution; PDFBox rasterises each page.
 */
public class PdfDecoder extends MultiFramedImageDecoder {
    /**
     * Every later getImageInfo and read uses this value, so changing it changes the reported and
     * rendered sizes.
     */
    private int resolution = 96;

    public PdfDecoder() {
        ImagingProduct.checkLicense();
    }

    /** The resolution, in dots per inch, that pages are rendered at. */
    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    @Override
    public boolean isValidFormat(ImageInputStream stream) throws IOException {
        // Only the first 1024 bytes are checked, and the header may sit anywhere in them. The
        // position is restored afterwards so the stream can still be decoded.
        long position = stream.getStreamPosition();
        byte[] head = new byte[1024];
        // read returns -1 at end of stream; clamping to 0 makes an empty stream test as not a PDF
        // instead of throwing.
        int length = Math.max(0, stream.read(head));
        stream.seek(position);
        // ISO-8859-1 maps each byte to exactly one character, so binary bytes cannot break the
        // match.
        return new String(head, 0, length, "ISO-8859-1").contains("%PDF-");
    }

    @Override
    public int getFrameCount(ImageInputStream stream) throws IOException {
        PDDocument document = load(stream);
        try {
            return document.getNumberOfPages();
        } finally {
            document.close();
        }
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream) throws IOException {
        return getImageInfo(stream, 0);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream, int frame) throws IOException {
        PDDocument document = load(stream);
        try {
            PDPage page = document.getPage(frame);
            PDRectangle box = page.getCropBox();
            // PDF user space has 72 units per inch, so at 96 dpi a 612-point-wide page gives
            // floor(612 × 1.333…) = 816 pixels. Each side is at least 1.
            double scale = resolution / 72.0;
            int width = (int) Math.max(Math.floor(box.getWidth() * scale), 1);
            int height = (int) Math.max(Math.floor(box.getHeight() * scale), 1);
            // A page rotated by 90 or 270 degrees swaps width and height.
            Dimension size = page.getRotation() % 180 == 0 ? new Dimension(width, height) : new Dimension(height, width);
            return new ImageInfo(size, 24, new Dpi(resolution, resolution, ResolutionUnit.DOTS_PER_INCH),
                    PixelFormat.PIXEL_24BPP_BGR, document.getNumberOfPages());
        } finally {
            document.close();
        }
    }

    @Override
    public AtalaImage read(ImageInputStream stream, ProgressEventHandler handler) throws IOException {
        return read(stream, 0, handler);
    }

    @Override
    public AtalaImage read(ImageInputStream stream, int frame, ProgressEventHandler handler) throws IOException {
        PDDocument document = load(stream);
        try {
            AtalaImage image = AtalaImage.fromBufferedImage(new PDFRenderer(document).renderImageWithDPI(frame, resolution, ImageType.RGB));
            image.setResolution(new Dpi(resolution, resolution, ResolutionUnit.DOTS_PER_INCH));
            return image;
        } finally {
            document.close();
        }
    }

    /** Loads the document from the stream's position to its end. */
    private static PDDocument load(ImageInputStream stream) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns 0 or -1. The stream is left at its end, so the caller must
        // seek back before a second call on the same stream.
        for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
            data.write(buffer, 0, n);
        }
        try {
            return Loader.loadPDF(data.toByteArray());
        } catch (InvalidPasswordException e) {
            throw new WrongPasswordException();
        }
    }
}
