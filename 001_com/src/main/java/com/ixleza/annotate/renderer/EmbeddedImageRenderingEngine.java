/*
 * Renders embedded-image annotations. The public renderAnnotation casts the data and stores it in
 * a field before handing off to the base class. The protected overrides draw an optional
 * rectangular shadow, draw the image at its location, and report an image type derived from the
 * image's pixel format.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.EmbeddedImageData;
import com.ixleza.imaging.AtalaImage;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An AnnotationRenderingEngine for EmbeddedImage annotations. 
 */
public class EmbeddedImageRenderingEngine  extends AnnotationRenderingEngine
{
    protected EmbeddedImageData _data;
    

    /**
     * Message for the IllegalArgumentException thrown when the annotation is not
     * EmbeddedImageData. Each character is decoded with a mask that repeats every five characters.
     */
    private static final String strings;
    
    static {
        char[] o = "".toCharArray();
        int[] mask = {35, 11, 86, 82, 72};
        {
            for (int n = 0; n < o.length; n++) {
                o[n] = (char)(o[n] ^ (mask[n % 5]));
            }
            strings = new String(o).intern();
        }
    }

	@Override
	public void renderAnnotation(AnnotationData annotation, RenderEnvironment env)
			throws IOException {
		try
        {
            _data = (EmbeddedImageData)annotation;
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(strings);
        }
        super.renderAnnotation(annotation, env);
	}

    /**
     * Returns early unless both a shadow fill and an offset are set. The shadow is a rectangle the
     * size of the image moved by the offset: location (10, 20) with offset (3, 4) fills a
     * rectangle at (13, 24).
     */
    @Override
    protected void renderShadow()
    {        
        // Check for null
        if(_data.getShadow() == null || _data.getShadowOffset() == null )
            return;
        
        // Draw the shadow
        drawFill(new Rectangle2D.Double(_data.getLocation().x + _data.getShadowOffset().x, _data.getLocation().y + 
                _data.getShadowOffset().y,
                this._data.getWidth(), this._data.getHeight()),_data.getShadow());
    }

    /**
     * The image is converted to a BufferedImage and drawn at the location, with each coordinate
     * cast to int, which drops any fraction.
     */
    @Override
    protected void renderAnnotation() throws IOException
    {
        // Draw the image
        drawImage(this._data.getImage().getImage().toBufferedImage(), (int)_data.getLocation().getX(), (int)_data.getLocation().getY());
    }
    
    @Override
    protected int[] getAnnotationClrs()
    {        
        // The array has a single entry: a BufferedImage type constant chosen from the pixel
        // format, rather than a value from getColorIndex.
        int[] colors = new int[1];
        AtalaImage image = _data.getImage().getImage();
        switch(image.getPixelFormat())
        {
        case PIXEL_1BPP_INDEXED:
            colors[0] = BufferedImage.TYPE_BYTE_BINARY;
            break;
        // Both grayscale depths, including 16 bits per pixel, map to the 8-bit TYPE_BYTE_GRAY.
        case PIXEL_8BPP_GRAYSCALE:
        case PIXEL_16BPP_GRAYSCALE:
            colors[0] = BufferedImage.TYPE_BYTE_GRAY;
            break;
        // All three BGR depths report TYPE_3BYTE_BGR.
        case PIXEL_24BPP_BGR:
        case PIXEL_32BPP_BGR:
        case PIXEL_48BPP_BGR:
            colors[0] = BufferedImage.TYPE_3BYTE_BGR;
            break;
        // Any other pixel format falls back to TYPE_4BYTE_ABGR.
        default:
            colors[0] = BufferedImage.TYPE_4BYTE_ABGR;
            break;
        }

        
        return colors;
    }

}
