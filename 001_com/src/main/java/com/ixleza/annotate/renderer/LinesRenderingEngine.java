/*
 * Renders polyline annotations. The public renderAnnotation casts the data, resolves its points to
 * absolute coordinates, and stores both in fields before handing off to the base class. The
 * protected renderAnnotation then draws the outline through the resolved points.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.LinesData;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An AnnotationRenderingEngine for Lines annotations. 
 */
public class LinesRenderingEngine extends AnnotationRenderingEngine
{
    LinesData data;
    List<Point2D.Double> points;
    
    /**
     * Message for the IllegalArgumentException thrown when the annotation is not LinesData.
     */
    private static final String strings;

	static {
		
		char[] o = "".toCharArray();
		int[] mask = {123, 102, 50, 31, 126};
		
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
            data = (LinesData) annotation; 
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(strings);
        }
        
        // Without bounds, the data's point list is used directly, and its points are read as
        // absolute coordinates.
        if (data.getBounds() == null)
        {
            points = data.getPoints();
        }
        else {
            // With bounds, a new list is built in which each point is shifted by the bounds'
            // origin: bounds at (100, 50) turn the point (5, 10) into (105, 60).
            points = new ArrayList<Point2D.Double>();
            for (Point2D.Double point : data.getPoints())        
                points.add(new Point2D.Double(((data.getBounds().getX() + point.getX())),
                                              (data.getBounds().getY() + point.getY())));
                
        }
        super.renderAnnotation(annotation,env);
    }

    @Override
    protected void renderAnnotation()
    {
        drawLines(data.getOutline(), points);
    }

    /**
     * Lines annotations draw no shadow.
     */
    @Override
    protected void renderShadow()
    {
        // Does nothing
    }
    
    @Override
    protected int[] getAnnotationClrs()
    {        
        // Only the outline colour is reported, as a single index.
        int[] colors = new int[ 1 ];
        colors[ 0 ] = getColorIndex(data.getOutline().getColor());
        return colors;
    }

}
