package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * An image of the document's resources, placed at a location in a size.
 */
public class PdfImageShape extends PdfShape {
    /**
     * A global name among the document's images.
     */
    private final String imageName;
    private final PdfBounds size;
    /**
     * PdfPoint.empty() until setLocation is called.
     */
    private PdfPoint location = PdfPoint.empty();

    /**
     * @param size the size, from its width and height
     */
    public PdfImageShape(String imageName, PdfBounds size) {
        this.imageName = imageName;
        this.size = size;
    }

    public final PdfPoint getLocation() {
        return location;
    }

    public final void setLocation(PdfPoint value) {
        location = value;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        // Only the width and height of size are used; its own x and y are ignored.
        renderer.getDrawingSurface().placeImage(imageName, null,
                new PdfBounds(location.getX(), location.getY(), size.getWidth(), size.getHeight()));
    }
}
