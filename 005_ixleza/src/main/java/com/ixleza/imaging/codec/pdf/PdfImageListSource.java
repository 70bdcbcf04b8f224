package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.AtalaInternal;

import java.util.List;

@AtalaInternal
class PdfImageListSource extends PdfImageSource 
{
    private List<PdfImage> images;
    private int index;
    
    /**
     * Creates a source over the given images
     */
    public PdfImageListSource(List<PdfImage> images)
    {
        this.images = images;
        this.index = 0;
    }
    
    /**
     * Indicates whether there are more images
     */
    @Override
    public boolean hasMoreImages()
    {
        return index < images.size();
    }
    
    /**
     * Acquires the next image in the list.  The specific PdfImage
     * associated with the image can be retrieved with getPdfImage()
     * 
     * @return the next image
     * 
     * @see #getPdfImage() 
     */
    @Override
    public AtalaImage acquireNext()
    {
        return images.get(index++).getImage();
    }
    
    /**
     * This is currently a dummy function.
     * 
     * @param image the image that the caller is done with and it's
     * safe to release resources for
     */
    @Override
    public void release(AtalaImage image)
    {
        // Nothing to release here
    }   
    
    /**
     * Gets the PdfImage of the image that was last retrieved
     * 
     * @return the PdfImage of the current image
     * 
     * @see #acquireNext() 
     */
    @Override
    public PdfImage getPdfImage()
    {
        if (index <= 0 || index > images.size()) {
            throw new IndexOutOfBoundsException(strings);
        }
        return images.get(index - 1);
    }
    
    /**
     * Gets the total number of PdfImages in this source
     * 
     * @return the number of images
     */
    @Override
    public int getCount()
    {
        return images.size();
    }
    
    /**
     * What is the minimum PDF version required given the images in this source
     */
    @Override
    public double getPdfVersion(PdfEncoder encoder)
    {
        if (encoder.imagesArePdf14Compatible(images) || 
            encoder.getDocumentType() == PdfDocumentType.PDF_A_1B)
        {
            // PDF/A-1b documents are always written as PDF 1.4
            return 1.4;            
        }
        else {
            return 1.5;
        }
    }
    
    /**
     * What is the minimum PDF version required given the current image in this source.
     */
    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder)
    {
        PdfImage pdfImage = getPdfImage();
        if (encoder.isPdf14Compatible(pdfImage.getImage(), pdfImage.getCompression())) {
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
                "\u007fWZE2".charAt(i % "\u007fWZE2".length())));
        }
        String obfuscatedString = sb.toString();
        obfuscatedString = obfuscatedString.intern();
        strings = obfuscatedString;
    }
}
