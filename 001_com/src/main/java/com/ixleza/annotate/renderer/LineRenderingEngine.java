/*
 * Renders line annotations. The public renderAnnotation casts the data, works out absolute start
 * and end points, and stores them in fields before handing off to the base class. The protected
 * renderAnnotation then draws one outlined segment between those points.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.LineData;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * An AnnotationRenderingEngine for Line annotations. 
 */
public class LineRenderingEngine extends AnnotationRenderingEngine
{
	private LineData data;
	private Point2D.Double startPoint;
	private Point2D.Double endPoint;
	
	/**
	 * Message for the IllegalArgumentException thrown when the annotation is not LineData.
	 */
	private static final String strings;

	static {
		
		char[] o = "".toCharArray();
		int[] mask = {31, 79, 100, 66, 97};
		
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
			data = (LineData) annotation; 
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException(strings);
		}

		// Determine the start point based on bounds
		if (data.getBounds() != null)
		{
			// The stored start point is treated as relative to the bounds' origin. For example,
			// bounds at (100, 50) with start (5, 10) gives (105, 60).
			startPoint = 
					new Point2D.Double((data.getBounds().getX() + data.getStartPoint().getX()), 
					(data.getBounds().getY() + data.getStartPoint().getY()));
		}
		else {
			// Without bounds, the stored points are used as absolute coordinates.
			startPoint = data.getStartPoint();
		}
		// Determine the end point based on bounds
		if (data.getBounds() != null)
		{
			endPoint = 
					new Point2D.Double((data.getBounds().getX() + data.getEndPoint().getX()), 
					(data.getBounds().getY() + data.getEndPoint().getY()));
			
		}
		else 
			endPoint = data.getEndPoint();
					
		super.renderAnnotation(annotation,env);
		
	}

	@Override
	protected void renderAnnotation()
	{
		drawLine(data.getOutline(), startPoint, endPoint);
	}
	
	@Override
	protected int[] getAnnotationClrs()
	{		
		// A line has only an outline, so the array holds one colour index.
		int[] colors = new int[ 1 ];
		colors[ 0 ] = getColorIndex(data.getOutline().getColor());
		return colors;
	}

	/**
	 * Line annotations draw no shadow.
	 */
	@Override
	protected void renderShadow() {

	}

}
