/*
 * Renders freehand annotations as a filled polygon through the data's points, with a polyline
 * outline drawn on top. The public renderAnnotation casts and stores the data before handing off
 * to the base class. The protected overrides read that stored data.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.FreehandData;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.List;

/**
 * An AnnotationRenderingEngine for Freehand annotations. 
 */
public class FreehandRenderingEngine extends AnnotationRenderingEngine
{
    protected FreehandData _data;
    
    /**
     * Message for the IllegalArgumentException thrown when the annotation is not FreehandData.
     */
    private static final String strings;

	static {
		
		char[] o = "".toCharArray();
		int[] mask = {22, 65, 10, 75, 105};
		
		{
	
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
            _data = (FreehandData) annotation;
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(strings);
        }
        super.renderAnnotation(annotation, env);
    }
    
    /**
     * Freehand annotations draw no shadow.
     */
    @Override
    protected void renderShadow()
    {      

    }
    
    // Fill in the inside of the freehand drawing.
    private void fillPoints()
    {
    	// The points are used as given, with no offset from bounds.
    	List<Point2D.Double> points = _data.getPoints();
    	int[] ix = new int[points.size()];
    	int[] iy = new int[points.size()];
    	int index = 0;
    	for(Point2D.Double p : points)
    	{
    		// Casting truncates toward zero, so (2.7, 3.9) becomes (2, 3) and -1.5 becomes -1.
    		ix[index] = (int)p.x;
    		iy[index] = (int)p.y;
    		index++;
    	}
    	
    	_gfx.setColor(getColor(_data.getFill().getColor()));
    	// fillPolygon closes the shape from the last point back to the first.
    	_gfx.fillPolygon(ix,iy,points.size());
    	
    }

    @Override
    protected void renderAnnotation() throws IOException
    {
    	// The fill comes before the outline so that the lines stay visible on top of it.
    	fillPoints();
        drawLines(_data.getOutline(), _data.getPoints());
    }

    @Override
    protected int[] getAnnotationClrs()
    {        
        int[] colors = new int[ 2 ];
        // Index 0 holds the fill colour index and index 1 the outline colour index.
        colors[ 0 ] = getColorIndex(_data.getFill().getColor());
        colors[ 1 ] = getColorIndex(_data.getOutline().getColor());
        
        return colors;
    }

}
