/*
 * Keeps an ordered registry of image decoders and picks the one that recognises a stream by
 * probing each in turn. The static initializer builds the list and calls
 * ImagingProduct.checkLicense before any decoder is constructed, so if that call throws, the class
 * fails to initialize. The getImageInfo overloads either open a file stream or take a caller's
 * stream. They find a decoder with getDecoder, seek back to the starting position and ask that
 * decoder for the image info, closing only the streams they opened themselves.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * Holds all of the decoders that are available for reading images.
 */
public class RegisteredDecoders {

    /**
     * Probe order matters because getDecoder returns the first match, so PNG is tried before JPEG,
     * TIFF, BMP and PDF. The list is mutable and visible to the whole package.
     */
    static ArrayList<ImageDecoder> decoders;
    /**
     * Message table: indices 0, 3 and 4 go with the null-stream checks, 1 with a nonzero frame on
     * a single-frame decoder, and 2 with no matching decoder.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
        decoders = new ArrayList<ImageDecoder>();
        ImagingProduct.checkLicense();
        decoders.add(new PngDecoder());
        decoders.add(new JpegDecoder());
        decoders.add(new TiffDecoder());
        decoders.add(new BmpDecoder());
        decoders.add(new PdfDecoder());
    }

    /**
     * Private so the class is never instantiated; all access is through static members.
     */
    private RegisteredDecoders() {

    }

    // Messages are stored masked; each char is XORed with a repeating five-value mask.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // For instance, index 7 gives i % 5 = 2, so that char is XORed with 79.
            switch (i % 5) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Retrieve the list of decoders.
     *
     * @return the list of all registered decoders
     */
    public static List<ImageDecoder> getDecoders() {
        // Returns the list field itself, not a copy, so changes made through it affect later
        // lookups.
        return decoders;
    }

    public static ImageInfo getImageInfo(String filename) throws IOException {
        // The stream opened here is closed in the finally block, even when detection or parsing
        // throws.
        ImageInputStream iis = new FileImageInputStream(new File(filename));
        try {
            return getImageInfo(iis);
        } finally {
            iis.close();
        }
    }

    public static ImageInfo getImageInfo(String filename, int frame) throws IOException {
        ImageInputStream iis = new FileImageInputStream(new File(filename));
        try {
            return getImageInfo(iis, frame);
        } finally {
            iis.close();
        }
    }
    /**
     * Only decoders implementing MultiFramedImageDecoder receive the frame index. For any other
     * decoder, frame 0 falls back to the single-image call and any other frame throws IOException.
     */
    public static ImageInfo getImageInfo(ImageInputStream stream, int frame) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException(strings[0]);
        }

        // The position is recorded because getDecoder probes from the current offset; seeking back
        // lets the chosen decoder read from the same start.
        long start = stream.getStreamPosition();
        ImageDecoder dec = getDecoder(stream);
        MultiFramedImageDecoder mdec = null;
        if (dec instanceof MultiFramedImageDecoder) {
            mdec = (MultiFramedImageDecoder)dec;
        }

        stream.seek(start);
        if (mdec != null)
            return mdec.getImageInfo(stream, frame);
        if (frame != 0)
            throw new IOException(strings[1]);
        return dec.getImageInfo(stream);
    }
    
    public static ImageInfo getImageInfo(ImageInputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException(strings[4]);
        }

        long start = stream.getStreamPosition();
        ImageDecoder dec = getDecoder(stream);

        stream.seek(start);
        return dec.getImageInfo(stream);
    }

    public static ImageDecoder getDecoder(ImageInputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        long startPos = stream.getStreamPosition();
        for (ImageDecoder dec : decoders) {
            // Each candidate starts at startPos, so one decoder's partial read cannot shift the
            // next decoder's probe.
            stream.seek(startPos);
            if (dec.isValidFormat(stream)) {
                stream.seek(startPos);
                return dec;
            }
        }
        
        // When no decoder matches, the stream is rewound if possible; a failure here is ignored so
        // the caller still gets the no-decoder IOException.
        try {
            stream.seek(startPos);
        } 
        catch (IOException e) {}
        throw new IOException(strings[2]);
    }
}
