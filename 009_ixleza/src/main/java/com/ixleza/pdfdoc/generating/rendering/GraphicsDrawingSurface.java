/*
 * Implements a drawing surface that turns path, rectangle, image, template and marked-content
 * requests into calls on a page renderer's graphics output. It also keeps the renderer's
 * graphics-state record (transformation matrix and line style) in step with what it emits. Callers
 * must call begin() before any path, paint, clip, line-style or transform-based placement call,
 * and balance it with end(). Nested begin/end pairs are counted, so only the outermost pair
 * notifies the page. Each placement applies its transform, emits the content and then applies the
 * inverse, so the transformation matrix is left as it was found.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.util.Arrays;

class GraphicsDrawingSurface extends PdfDrawingSurface {
   
    /**
     * Target of every graphics call, and the holder of the graphics state and global image and
     * template resources that the placement methods look up by name.
     */
    ResourcePageRenderer page;
    // Number of begin() calls not yet matched by end()
    int nestingDepth;

    /**
     * Message texts for the exceptions thrown below, indexed by position and filled once when the
     * class loads.
     */
    private static final String[] MESSAGES;

    static {
        // Each entry goes through decode() at the same index, so index i of MESSAGES comes from
        // index i here, and both arrays must keep 22 entries.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[22];
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        MESSAGES = decoded;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        // The key is picked by position modulo 5, so characters 0, 5, 10 share a key. The result
        // is interned, so equal messages share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public GraphicsDrawingSurface(ResourcePageRenderer page) {
        this.page = page;
    }

    private boolean isDrawing() {
        return nestingDepth > 0;
    }
    @Override
    public void begin()
    {
        // Only the transition from depth 0 to 1 notifies the page. For example, begin, begin, end
        // leaves depth 1 and sends no end notice.
        if (!isDrawing()) {
            page.drawingSurfaceBegun();
        }
        nestingDepth++;
    }
    
    /**
     * Guard shared by the drawing operations. It throws unless begin() has been called more times
     * than end().
     */
    private void requireDrawing() {
        if (!isDrawing()) {
            throw new PdfException(MESSAGES[3]);
        }
    }
    
    @Override
    public void addPath(Iterable<PdfPathOperation> ops)
    {
        if (ops == null) {
            throw new IllegalArgumentException(MESSAGES[7]);
        }
        requireDrawing();
        // Delegates to the transform overload, which also checks the drawing state, so the check
        // runs twice on this path.
        addPath(ops, PdfTransform.identity());
    }
    
    @Override
    public void addPath(Iterable<PdfPathOperation> ops, PdfPoint translation)
    {
        if (ops == null) {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
        requireDrawing();
        // The offset becomes a pure translation matrix, so a path point (0,0) with translation
        // (5,7) is drawn at (5,7).
        addPath(ops, PdfTransform.translate(translation.getX(), translation.getY()));
    }
    
    @Override
    public void addPath(Iterable<PdfPathOperation> ops, PdfTransform transform)
    {
        if (ops == null) {
            throw new IllegalArgumentException(MESSAGES[20]);
        }
        if (transform == null) {
            throw new IllegalArgumentException(MESSAGES[21]);
        }
        
        requireDrawing();
        
        // A transform that cannot be inverted is skipped silently, drawing nothing. Applying it
        // could not be undone afterwards, and the current matrix would stay changed for later
        // calls.
        if (!transform.isInvertable()) {
            return;
        }
        
        PdfTransform invTransform = transform.getInverse();
        // The points of each operation are emitted untransformed. The transform is placed on the
        // graphics matrix instead, so the output applies it.
        applyTransformation(transform);
        for (PdfPathOperation op : ops) {
            switch (op.getAction()) {
                case MOVE:
                    // MOVE and LINE read one point and CURVE reads three: two control points, then
                    // the end point. An operation with fewer points fails on the list access.
                    page.getGraphics().moveTo(op.getPoints().get(0).getX(), op.getPoints().get(0).getY());
                    break;
                case LINE:
                    page.getGraphics().lineTo(op.getPoints().get(0).getX(), op.getPoints().get(0).getY());
                    break;
                case CURVE:
                    page.getGraphics().curveTo(
                            op.getPoints().get(0).getX(), op.getPoints().get(0).getY(),
                            op.getPoints().get(1).getX(), op.getPoints().get(1).getY(),
                            op.getPoints().get(2).getX(), op.getPoints().get(2).getY());
                    break;
                case CLOSE:
                    page.getGraphics().closePath();
                    break;
                default:
                    throw new PdfException(MESSAGES[19]);
            }
        }
        // Concatenating the inverse restores both the emitted matrix and the recorded CTM to their
        // values before this path.
        applyTransformation(invTransform);

    }
    
    @Override
    public void addRect(PdfBounds rect)
    {
        requireDrawing();
        addRect(rect, PdfTransform.identity());
    }
    
    @Override
    public void addRect(PdfBounds rect, PdfPoint translation)
    {
        requireDrawing();
        addRect(rect, PdfTransform.translate(translation.getX(), translation.getY()));
    }
    
    @Override
    public void addRect(PdfBounds rect, PdfTransform transform)
    {
        if (transform == null) {
            throw new IllegalArgumentException(MESSAGES[16]);
        }
        
        requireDrawing();
        
        if (!transform.isInvertable()) {
            return;
        }
        
        PdfTransform invTransform = transform.getInverse();
        applyTransformation(transform);
        // The rectangle is given as its lower-left corner plus width and height, in the
        // coordinates set by the transform just applied.
        page.getGraphics().rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
        applyTransformation(invTransform);
    }
    
    @Override
    public void stroke(PdfLineStyle style, PdfColor color)
    {
        if (style == null) {
            throw new IllegalArgumentException(MESSAGES[10]);
        }
        if (color == null) {
            throw new IllegalArgumentException(MESSAGES[11]);
        }
        requireDrawing();
        // The line style is set before the stroke colour. Both must be in effect before the paint
        // operator that follows.
        applyLineStyle(style);
        page.applyStrokeColorToGraphics(color);
        page.getGraphics().stroke(false);
    }
    
    @Override
    public void fill(PdfFillMethod fillMethod, PdfColor color)
    {
        if (color == null) {
            throw new IllegalArgumentException(MESSAGES[17]);
        }
        requireDrawing();
        page.applyFillColorToGraphics(color);
        // Only EVEN_ODD selects the even-odd rule. Any other value, null included, gives the other
        // rule.
        page.getGraphics().fill(fillMethod == PdfFillMethod.EVEN_ODD);
    }
    
    @Override
    public void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor, PdfLineStyle lineStyle, PdfColor strokeColor)
    {
        if (lineStyle == null) {
            throw new IllegalArgumentException(MESSAGES[4]);
        }
        if (fillColor == null) {
            throw new IllegalArgumentException(MESSAGES[6]);
        }
        if (strokeColor == null) {
            throw new IllegalArgumentException(MESSAGES[5]);
        }
        requireDrawing();
        // Fill colour, line style and stroke colour are all set before the single combined paint
        // operator, because it uses all three at once.
        page.applyFillColorToGraphics(fillColor);
        applyLineStyle(lineStyle);
        page.applyStrokeColorToGraphics(strokeColor);
        page.getGraphics().fillStroke(false, fillMethod == PdfFillMethod.EVEN_ODD);
    }
    
    @Override
    public void clip(PdfFillMethod fillMethod)
    {
        clip(fillMethod, false);
    }

    @Override
    public void clip(PdfFillMethod fillMethod, boolean retainPath)
    {
        requireDrawing();
        // A retained path stays available after the clip, so it can still be painted. Otherwise
        // the path is consumed by the clip.
        page.getGraphics().clip(fillMethod == PdfFillMethod.EVEN_ODD, retainPath);
    }

    @Override
    public void end() {
        // An unmatched end() throws and leaves the depth at zero rather than going negative.
        if (!isDrawing()) {
            throw new PdfException(MESSAGES[18]);
        }
        nestingDepth--;
        // The page is told drawing has ended only when the outermost begin() is matched.
        if (!isDrawing()) {
            page.drawingSurfaceEnded();
        }
    }

    
    private void applyLineStyle(PdfLineStyle style)
    {
        if (style == null) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        
        // Each attribute is compared with the line style recorded in the page's graphics state.
        // Only a changed value is emitted and recorded, so repeated strokes with one style emit no
        // redundant operators.
        if (page.getGState().getLineStyle().getCapStyle() != style.getCapStyle()) {
            page.getGState().getLineStyle().setCapStyle(style.getCapStyle());
            page.getGraphics().setLineCap(style.getCapStyle().toMLLineCapStyle());
        }
        if (page.getGState().getLineStyle().getJoinStyle() != style.getJoinStyle()) {
            page.getGState().getLineStyle().setJoinStyle(style.getJoinStyle());
            page.getGraphics().setLineJoin(style.getJoinStyle().toMLLineJoinStyle());
        }
        if (page.getGState().getLineStyle().getMiterLimit() != style.getMiterLimit()) {
            page.getGState().getLineStyle().setMiterLimit(style.getMiterLimit());
            page.getGraphics().setMiterLimit(style.getMiterLimit());
        }
        if (page.getGState().getLineStyle().getWidth() != style.getWidth()) {
            page.getGState().getLineStyle().setWidth(style.getWidth());
            page.getGraphics().setLineWidth(style.getWidth());
        }
        applyDashPattern(style.getDashPattern(), style.getDashPhase());
    }
    private void applyDashPattern(double[] dashPattern, int dashPhase)
    {
        // The pattern is left alone only when both the phase and every element match the recorded
        // values.
        if ((page.getGState().getLineStyle().getDashPhase() == dashPhase) &&
                    !dashPatternDiffers(dashPattern, page.getGState().getLineStyle().getDashPattern())) {
            return;
        }
        
        // The copy is both emitted and stored, so later changes to the caller's array cannot alter
        // the recorded state.
        double[] newPattern = Arrays.copyOf(dashPattern, dashPattern.length);
        page.getGraphics().setDashPattern(newPattern, dashPhase);
        page.getGState().getLineStyle().setDashPhase(dashPhase);
        page.getGState().getLineStyle().setDashPattern(newPattern);
    }
    
    private boolean dashPatternDiffers(double[] dashPattern1, double[] dashPattern2)
    {
        // The length check comes first, so the element loop never reads past the end of either
        // array.
        if (dashPattern1.length != dashPattern2.length) {
            return true;
        }
        for (int i = 0; i < dashPattern2.length; i++) {
            if (dashPattern1[i] != dashPattern2[i]) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void applyTransformation(PdfTransform transform)
    {
        // An identity transform changes nothing, so it is skipped and neither the output nor the
        // recorded CTM is touched.
        if (transform.isIdentity()) {
            return;
        }
        page.getGraphics().transform(transform);
        // The recorded CTM is updated together with the emitted transform, so the page's graphics
        // state matches the output.
        page.getGState().getCTM().concat(transform);
    }
    
    @Override
    public void placeImage(String name, String forceColorSpaceName, PdfPoint lowerLeft)
    {
        PdfImageResource image = page.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(MESSAGES[14] + name);
        }
        // Without explicit bounds, the image is drawn at the size given by its image info, with
        // its lower-left corner at the given point.
        placeImage(name, forceColorSpaceName, 
                new PdfBounds(lowerLeft.getX(), lowerLeft.getY(), image.getImageInfo().getWidth(), image.getImageInfo().getHeight()));
    }
    
    @Override
    public void placeImage(String name, String forceColorSpaceName, PdfBounds bounds)
    {
        PdfImageResource image = page.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(MESSAGES[13] + name);
        }
        // The scale maps the unit square that PDF draws images into onto the bounds, and entries 4
        // and 5 set the translation. For example, bounds (10,20,100,50) give the matrix
        // [100,0,0,50,10,20], so the image corner (1,1) lands at (110,70).
        PdfTransform drawTransform = PdfTransform.scale(bounds.getWidth(), bounds.getHeight());
        drawTransform.getMatrix()[4] = bounds.getLeft();
        drawTransform.getMatrix()[5] = bounds.getBottom();
        drawImage(name, image, forceColorSpaceName, drawTransform);
    }

    @Override
    public void placeImage(String name, String forceColorSpaceName, PdfTransform transform)
    {
        PdfImageResource image = page.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(MESSAGES[8] + name);
        }
        drawImage(name, image, forceColorSpaceName, transform);
    }
    
    private void drawImage(String name, PdfImageResource image, String forceColorSpaceName, PdfTransform transform)
    {
        if (!transform.isInvertable()) {
            return;
        }
        PdfTransform invTransform = transform.getInverse();
        applyTransformation(transform);
        // The colour space is referred to before the image, so both are registered with the page
        // before the XObject is drawn.
        page.referToColorSpace(forceColorSpaceName);
        String resName = page.referToImage(name);
        page.getGraphics().xObject(resName);
        applyTransformation(invTransform);
    }

    @Override
    public void placeTemplate(String name, PdfPoint lowerLeftPoint)
    {
        PdfTemplateResource template = page.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(MESSAGES[15] + name);
        }
        // The template is drawn at the size of its own bounds, so the scale in the bounds overload
        // becomes 1 on both axes.
        placeTemplate(name, new PdfBounds(lowerLeftPoint.getX(), lowerLeftPoint.getY(), 
                template.getTemplate().getBounds().getWidth(), template.getTemplate().getBounds().getHeight()));
    }
    
    @Override
    public void placeTemplate(String name, PdfBounds clipBounds)
    {
        PdfTemplateResource template = page.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(MESSAGES[12] + name);
        }
        PdfBounds templateBounds = template.getTemplate().getBounds();
        // The scale is the ratio of the target size to the template size. For example, a 200 by
        // 100 template placed into 50 by 50 bounds gets factors 0.25 and 0.5.
        PdfTransform drawTransform = PdfTransform.scale(clipBounds.getWidth() / templateBounds.getWidth(), 
                clipBounds.getHeight() / templateBounds.getHeight());
        drawTransform.getMatrix()[4] = clipBounds.getLeft();
        drawTransform.getMatrix()[5] = clipBounds.getBottom();
        drawTemplate(name, template, drawTransform);
    }

    @Override
    public void placeTemplate(String name, PdfTransform transform)
    {
        PdfTemplateResource template = page.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(MESSAGES[9] + name);
        }        
        drawTemplate(name, template, transform);
    }
    
    private void drawTemplate(String name, PdfTemplateResource template, PdfTransform transform)
    {
        if (!transform.isInvertable()) {
            return;
        }
        PdfTransform invTransform = transform.getInverse();
        applyTransformation(transform);
        // Looking up the page-local resource name registers the template with the page, and the
        // emitted XObject operator refers to that name.
        String resName = page.referToTemplate(name);
        page.getGraphics().xObject(resName);
        applyTransformation(invTransform);
    }

    @Override
    public void beginMarkedContent(String tagName)
    {
        if (tagName == null) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        // The tag is emitted directly. Marked content is not tied to the begin/end drawing state,
        // and callers must pair it with endMarkedContent().
        page.getGraphics().BMC(tagName);
    }
    
    @Override
    public void endMarkedContent()
    {
        page.getGraphics().EMC();
    }
}
