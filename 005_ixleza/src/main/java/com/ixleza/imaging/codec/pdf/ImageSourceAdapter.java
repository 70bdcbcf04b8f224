/*
 * Adapts a general ImageSource to the PdfImageSource interface, passing iteration, release and
 * counting straight to the wrapped source. It remembers the image most recently acquired and
 * lazily builds one PdfImage for it, using the best compression PdfImage picks for that image.
 * Both acquireNext and release drop the cached PdfImage, so it always belongs to the current
 * image.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
class ImageSourceAdapter extends PdfImageSource
{
    private ImageSource source;
    /**
     * Set by acquireNext; null before the first acquire and after each release.
     */
    private AtalaImage currentImage;
    /**
     * Built on first request by getPdfImage and reused until the current image changes.
     */
    private PdfImage pdfImage;

    public ImageSourceAdapter(ImageSource source)
    {
        this.source = source;
        currentImage = null;
    }

    @Override
    public boolean hasMoreImages()
    {
        return source.hasMoreImages();
    }

    @Override
    public AtalaImage acquireNext()
    {
        currentImage = source.acquireNext();
        pdfImage = null;
        return currentImage;
    }

    @Override
    public void release(AtalaImage image)
    {
        source.release(image);
        currentImage = null;
        pdfImage = null;
    }

    @Override
    public PdfImage getPdfImage()
    {
        // Fails when nothing has been acquired since construction or since the last release.
        if (currentImage == null) {
            throw new NullPointerException(strings);
        }
        if (pdfImage == null) {
            // Built only once per acquired image, so repeated calls return the same instance.
            pdfImage = new PdfImage(currentImage, PdfImage.getBestCompression(currentImage));
        }
        return pdfImage;
    }

    @Override
    public int getCount()
    {
        // When the source cannot tell its total, -1 is returned instead of a count.
        if (source.getTotalImagesKnown()) {
            return source.getTotalImages();
        }
        else {
            return -1;
        }
    }

    @Override
    public double getPdfVersion(PdfEncoder encoder)
    {
        // The document-level version is fixed at 1.4 whatever the images are; per-image needs come
        // from getCurrentImagePdfVersion.
        return 1.4;
    }

    /**
     * Reads pdfImage directly, so getPdfImage must already have run for the current image.
     */
    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder)
    {
        // The version depends on the image and its compression type
        if (encoder.isPdf14Compatible(currentImage, pdfImage.getCompression())) {
            return 1.4;
        }
        else {
            return 1.5;
        }
    }
    
    private static final String strings;
    
    static {
        // XOR-encoded with a repeating five-character key
        StringBuilder sb = new StringBuilder();
        char[] stringChars = "".toCharArray();
        for (int i = 0; i < stringChars.length; i++) {
            sb.append((char) (
                stringChars[i] ^
                "@\u001aT>~".charAt(i % "@\u001aT>~".length())));
        }
        String obfuscatedString = sb.toString();
        obfuscatedString = obfuscatedString.intern();
        strings = obfuscatedString;
    }
}
