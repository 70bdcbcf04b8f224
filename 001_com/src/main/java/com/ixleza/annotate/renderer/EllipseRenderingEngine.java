/*
 * Renders ellipse annotations. The public renderAnnotation casts the data and builds the ellipse
 * shape, then stores both in fields before handing off to the base class. The protected overrides
 * read those fields to draw an optional offset shadow, fill and outline the ellipse, and report
 * two colour indices.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.EllipseData;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

/**
 * An AnnotationRenderingEngine for Ellipse annotations. It renders the ellipse with the object's fill and
 * outline attributes. 
 */
public class EllipseRenderingEngine extends AnnotationRenderingEngine
{
    protected EllipseData _data;
    protected Shape _shape;
    
    /**
     * Message for the IllegalArgumentException thrown when the annotation is not EllipseData. It
     * is built once by the static block below.
     */
    private static final String strings;
    
    static {
    	
    	char[] o = "".toCharArray();
    	int[] mask = {15, 96, 14, 7, 56};
    	
    	{
    		
    	    // Each character is XORed with the mask entry at its index modulo 5, so the mask
    	    // repeats every five characters.
    	    for (int n = 0; n < o.length; n++) {
    	        o[n] = (char)(o[n] ^ (mask[n % 5]));
    	    }
    	    strings = new String(o).intern();
    	}
    	
    }

    @Override
    public void renderAnnotation(AnnotationData annotation, RenderEnvironment env) throws IOException
    {
        try
        {
            _data = (EllipseData) annotation;
        }
        catch (ClassCastException e)
        {   
            throw new IllegalArgumentException(strings);
        }
        
        // The position comes from the bounds' x and y, but the size comes from the data's own
        // width and height.
        _shape = new Ellipse2D.Double(_data.getBounds().x, _data.getBounds().y, _data.getWidth(), _data.getHeight());
        
        super.renderAnnotation(annotation, env);
    }

    @Override
    protected void renderShadow()
    {
        Ellipse2D.Double shadow = new Ellipse2D.Double(_data.getBounds().x, _data.getBounds().y, 
                _data.getWidth(), _data.getHeight());
        
        // The shadow is drawn only when both a shadow fill and an offset are set. For example,
        // bounds at (10, 20) with offset (3, 4) fill a shadow of the same size at (13, 24).
        if(_data.getShadow() != null)
        {
            if(_data.getShadowOffset() != null)
            {
                shadow.setFrame(_data.getBounds().x + _data.getShadowOffset().x, _data.getBounds()
                        .y + _data.getShadowOffset().y, _data.getWidth(), _data.getHeight());
                drawFill(shadow, _data.getShadow());
                shadow.setFrame(_data.getBounds().x, _data.getBounds().y, _data.getWidth(), _data.getHeight());
            }
        }        
    }

    @Override
    protected void renderAnnotation()
    {
        // The fill is drawn first so that the outline is painted over its edge.
        drawFill(_shape, _data.getFill());
        drawOutline(_shape, _data.getOutline());        
    }
    
    @Override
    protected int[] getAnnotationClrs()
    {
        // Index 0 holds the fill colour index and index 1 the outline colour index.
        int[] colors = new int[ 2 ];
        colors[ 0 ] = getColorIndex(_data.getFill().getColor());
        colors[ 1 ] = getColorIndex(_data.getOutline().getColor());
        
        return colors;
    }

}
