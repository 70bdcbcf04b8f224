package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.internals.ImageAllocator;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This command crops an image to a specified rectangle.
 */
public class CropCommand extends ImageCommand {
    
    /**
     * Create a new crop command for a given rectangle.
     *
     * @param r The rectangle to apply the command to.
     */
    public CropCommand(Rectangle r) {
        super();
        ImagingProduct.checkLicense();
        cropRect = new Rectangle(r);
    }

    private Rectangle cropRect;
    
    /**
     * The cropped area.  Aside from construction time, it is an error to attempt
     * to set this property to an invalid rectangle (empty, or of size less than 1,1)
     * 
     * @return The cropped area
     */
    public Rectangle getCropRect() {
        return cropRect;
    }

    /**
     * Set the cropped area.  If set with a null, empty or degenerate rectangle
     * an exception is thrown.
     * 
     * @param value The crop rectangle.
     */
    public void setCropRect(Rectangle value) {
        if (value == null)
            throw new IllegalArgumentException(messages[1]);
        if (value.isEmpty())
            throw new IllegalArgumentException(messages[2]);
        if ((int)value.getWidth() < 1 || (int)value.getHeight() < 1)
            throw new IllegalArgumentException(messages[0]);
        cropRect  = new Rectangle(value);
    }

    private static PixelFormat[] supportedFormats = new PixelFormat[] 
    {
        PixelFormat.PIXEL_8BPP_INDEXED,
        PixelFormat.PIXEL_4BPP_INDEXED,
        PixelFormat.PIXEL_8BPP_GRAYSCALE,
        PixelFormat.PIXEL_24BPP_BGR,
        PixelFormat.PIXEL_32BPP_BGR,
        PixelFormat.PIXEL_1BPP_INDEXED,
        PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA,
        PixelFormat.PIXEL_16BPP_GRAYSCALE,
        PixelFormat.PIXEL_48BPP_BGR,
        PixelFormat.PIXEL_32BPP_BGRA,
        PixelFormat.PIXEL_64BPP_BGRA,
        PixelFormat.PIXEL_32BPP_CMYK        
    };
    
    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image) {
        if ((int)cropRect.getX() > image.getWidth()-1 || (int)cropRect.getMaxX() <= 0)
            throw new IllegalArgumentException(messages[4]);
        if ((int)cropRect.getY() > image.getHeight()-1 || (int)cropRect.getMaxY() <= 0)
            throw new IllegalArgumentException(messages[3]);
        
        int clipminx = Math.max(0, (int)cropRect.getX());
        int clipminy = Math.max(0, (int)cropRect.getY());
        int clipmaxx = Math.min((int)cropRect.getMaxX(), image.getWidth());
        int clipmaxy = Math.min((int)cropRect.getMaxY(), image.getHeight());
        cropRect = new Rectangle(clipminx, clipminy, clipmaxx - clipminx, clipmaxy - clipminy);
    }
    
    @Override
    protected AtalaImage constructFinalImage(AtalaImage source) {
        return ImageAllocator.getAllocatedCopy(source, new Dimension((int)cropRect.getWidth(), (int)cropRect.getHeight()));
    }
    
    private final ScanlineTransform createTransformer(PixelFormat fmt, int sx, int width) {
        switch (fmt) {
        case PIXEL_1BPP_INDEXED:
            // if our input and output x are byte aligned
            if ((sx & 0x7) == 0) {
                // we can do a byte align transform
                return new ByteAlignedTransform(this, sx/8, (width+7)/8);
            } else
                return new PackedPixelTransform(this, sx, width);
        case PIXEL_4BPP_INDEXED:
            // if our input and output x are byte aligned
            if ((sx & 0x1) == 0)  {
                // we can do a byte align transform, with padding
                return new ByteAlignedTransform(this, sx/2, (width+1)/2);
            } else
                return new UnalignedTransform(this, sx, width);
        default:
            // all other formats are just a matter of multiplying sx and width by bytes per pixel
            int bpp = PixelFormatUtilities.bitsPerPixel(fmt)/8;
            return new ByteAlignedTransform(this, sx*bpp, width*bpp);
        }
    }
    
    private final void transformScanlines(PixelAccessor source, byte[] buffer, PixelAccessor dest, int ystart, int yend, ScanlineTransform transform) {
        for (int y = ystart; y < yend; ++y) {
            source.getReadOnlyScanline(y, buffer);
            transform.transform(buffer, dest.acquireNextScanline());
            ProgressHelper.makeProgress(getProgress(), this, y-ystart, yend-ystart);
        }
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage source, AtalaImage dest, Rectangle bounds, AtomicReference<ImageResults> atomicResults) {
        ScanlineTransform transform =
                createTransformer(source.getPixelFormat(), (int)cropRect.getX(), (int)cropRect.getWidth());
    
        PixelAccessor destAccessor = null;
        PixelAccessor sourceAccessor = null;
        
        try {
            destAccessor = dest.getPixelMemory().acquirePixelAccessor();
            sourceAccessor = source.getPixelMemory().acquirePixelAccessor();
            byte[] buffer = new byte[sourceAccessor.getRowStride()];
            transformScanlines(sourceAccessor, buffer, destAccessor, (int)cropRect.getY(), (int)cropRect.getMaxY(), transform);
        } finally {
            if (destAccessor != null)
                destAccessor.dispose();
            if (sourceAccessor != null)
                sourceAccessor.dispose();
        }

        return null;
    }    
    
    private static final String[] messages = {
        null,
	    null,
	    null,
	    null,
	    null,
	};
 
}
