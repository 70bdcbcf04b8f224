/*
 * Renders one annotation into a new 32-bit BGRA image sized to the annotation's scaled bounds. The
 * public method picks the rendering engine registered for the annotation's runtime class, and the
 * protected overload works out the image size and per-axis scale, builds two derived annotations
 * and draws both through one transformed, antialiased graphics context. The first copy may get a
 * half-transparent brush and always loses its pen to a transparent one once an outline copy is
 * made; the outline copy is a fresh instance of the same class with a transparent fill carrying
 * the original pen. Property lookups use names from a static string table filled when the class
 * loads.
 */
package com.ixleza.imaging.webcontrols.annotations;

import com.ixleza.annotate.AnnotationBrush;
import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.AnnotationPen;
import com.ixleza.annotate.MirrorDirection;
import com.ixleza.annotate.renderer.AnnotationRenderingEngine;
import com.ixleza.annotate.renderer.BufferedImageRenderEnvironment;
import com.ixleza.annotate.renderer.RenderingEngineRegistrar;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

public class WebAnnotationController {
    /**
     * Multiplier from annotation bounds to image pixels; the constructor sets it to 1.0 and
     * nothing in this class changes it.
     */
    private double scale;
    
    public WebAnnotationController() {
        scale = 1.0;
    }
    
    private static AnnotationData semiTransparentCopy(AnnotationData source) {
        AnnotationData result = source.clone();
        PropertyAccessor brushProp;
        PropertyAccessor flagProp;
        // Properties are found by name on the runtime class and may be null, so each use below is
        // guarded.
        brushProp = PropertyAccessor.fromName(source.getClass(), strings[7]);
        flagProp = PropertyAccessor.fromName(source.getClass(), strings[8]);
        boolean doDim = false;
        // The flag is read from the source, but the brush is read from and written back to the
        // clone, so the changes land on the copy.
        if (flagProp != null)
            doDim = (Boolean)flagProp.getValue(source);

        if (doDim && (brushProp != null)) {
            AnnotationBrush brush = (AnnotationBrush) brushProp.getValue(result);

            Color c = brush.getColor();
            // Keeps the brush's red, green and blue and puts 128 ahead of them, giving a
            // half-opacity fill.
            brush.setColor(new Color(128, c.getR(), c.getG(), c.getB()));
            // Clears the flag on the copy only after its brush has been adjusted.
            flagProp.setValue(result, false);
            brushProp.setValue(result, brush);
        }
        return result;
    }
    
    private static AnnotationData createOutlineCopy(AnnotationData source, float scaleX, float scaleY) {
        AnnotationData result = null;
        Class cls = source.getClass();
        PropertyAccessor penProperty = PropertyAccessor.fromName(cls, strings[2]);
        AnnotationPen pen = null;
        if (penProperty != null)
            pen = (AnnotationPen)penProperty.getValue(source);
        
        // Only an annotation with both width and height exactly zero counts as having no size.
        boolean hasSize = !((source.getWidth() == 0.0f) && (source.getHeight() == 0.0f));
        
        if ((pen != null) && pen.getColor().getA() != 0 && hasSize) {
            // Shrinks each side by floor(1/scale) pixels in annotation units, e.g. width 100 at
            // scale 1 gives 99, at scale 2 floor(0.5)=0 leaves 100, and at scale 0.5 gives 98.
            Point2D.Float sz = new Point2D.Float((float)(source.getWidth()-Math.floor(1.0f/scaleX)), (float)(source.getHeight()-Math.floor(1.0f/scaleY)));
            if (sz.getX() > 0 && sz.getY() > 0) {
                PropertyAccessor brushProp = PropertyAccessor.fromName(cls, strings[5]);
                PropertyAccessor itemsProp = PropertyAccessor.fromName(cls, strings[1]);
                PropertyAccessor copiedProp = PropertyAccessor.fromName(cls, strings[4]);
                PropertyAccessor copiedProp2 = PropertyAccessor.fromName(cls, strings[3]);
                AnnotationPen newPen = pen.clone();
                newPen.setColor(new Color(0, 0, 0, 0));
                // swap a transparent pen in
                penProperty.setValue(source, newPen);
                try {
                    // Needs a public no-argument constructor; any failure becomes an
                    // InvalidOperationException whose message joins two table strings, the class
                    // name and the cause's message.
                    result = (AnnotationData)cls.getConstructor().newInstance();
                } catch (Throwable t) {
                    throw new InvalidOperationException(strings[0] + cls.getName() + strings[6] + t.getMessage());
                }
                result.setRotation(source.getRotation());
                result.setTransform(source.getTransform());
                if (source.isMirroredHorizontally())
                    result.mirror(MirrorDirection.HORIZONTAL, true);
                if (source.isMirroredVertically())
                    result.mirror(MirrorDirection.VERTICAL, true);
                if (itemsProp != null) {
                    // Relies on the new instance already holding a non-null collection to add the
                    // source's items into.
                    Collection collection = (Collection)itemsProp.getValue(result);
                    // copy source items to the dest
                    collection.addAll((Collection)itemsProp.getValue(source));
                }
                if (copiedProp != null)
                    copiedProp.setValue(result, copiedProp.getValue(source));
                if (copiedProp2 != null)
                    copiedProp2.setValue(result, copiedProp2.getValue(source));
                result.setWidth(sz.getX());
                result.setHeight(sz.getY());
                result.setLocation(source.getLocation());       
                // if there is a brush property, fill with transparent
                if (brushProp != null)
                    brushProp.setValue(result, new AnnotationBrush(new Color(0,0,0,0)));
                // give the copy the original pen
                penProperty.setValue(result, pen);
            }
        }
        // Null when there is no pen property or pen, the pen's alpha is zero, both sizes are zero,
        // or a shrunk side is not positive.
        return result;
    }
    
    /**
     * Creates an image representation of the given annotation.
     * A semi-transparent copy of the data is rendered and, if the annotation has
     * a visible pen, an outline copy is rendered on top of it.
     * 
     * @param data the annotation to render
     * @return the rendered image
     * @throws IOException if rendering fails
     */
     @AtalaInternal
     public AtalaImage createAnnotationImage(AnnotationData data) throws IOException {
         AnnotationRenderingEngine engine = RenderingEngineRegistrar.getInstance().getRenderingEngine(data.getClass());
         
         return this.createAnnotationImage(data, engine);
     }
     
     protected AtalaImage createAnnotationImage(AnnotationData data, AnnotationRenderingEngine engine)  throws IOException {
        // E.g. bounds 200 by 100 at scale 1 give a 200 by 100 image; a side that rounds to zero
        // falls back to 64 by 64.
        Dimension2D size = new Dimension((int)Math.round(scale*data.getBounds().getWidth()), (int)Math.round(scale*data.getBounds().getHeight()));
        BufferedImage bim = null;
        if (size.getWidth() == 0 || size.getHeight() == 0)
            size = new Dimension(64,64);
        // Recomputed from the rounded size so the bounds fill the image exactly, e.g. width 0.3
        // rounds to 0, the image becomes 64 wide and scaleX is 64/0.3, about 213.3; a zero bound
        // uses the plain scale.
        float scaleX = data.getBounds().getWidth() == 0 ? (float)scale : (float)(size.getWidth()/data.getBounds().getWidth());
        float scaleY = data.getBounds().getHeight() == 0 ? (float)scale : (float)(size.getHeight()/data.getBounds().getHeight());
        // make a second copy, completely transparent except for the pens/outline
        AnnotationData renderCopy = semiTransparentCopy(data);
        // Takes the semi-transparent copy, whose pen it replaces, rather than the caller's data.
        AnnotationData selectCopy = createOutlineCopy(renderCopy, scaleX, scaleY);
        AtalaImage aim = new AtalaImage((int)(size.getWidth()), (int)(size.getHeight()), PixelFormat.PIXEL_32BPP_BGRA);
        
        // transform scaling the bounds to the image size with the origin at zero
        AffineTransform scaleTx = new AffineTransform();
        scaleTx.scale(scaleX, scaleY);
        // Concatenated after the scale, the translation applies to points first, moving the
        // bounds' top-left corner to the origin before scaling.
        scaleTx.translate(-renderCopy.getBounds().getX(), -renderCopy.getBounds().getY());
        bim = aim.toBufferedImage();
        BufferedImageRenderEnvironment env = new BufferedImageRenderEnvironment(bim);
        try {
            // Hint and transform are set once before either render so both copies share the same
            // mapping.
            env.getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            env.getGraphics().transform(scaleTx);
            engine.renderAnnotation(renderCopy, env);
            if (selectCopy != null) {
                // Drawn second so the outline lies over the fill.
                engine.renderAnnotation(selectCopy, env);
            }
        } catch (IOException e) {
            throw e;
        }
        // Rendering went into the buffered view, so the result is rebuilt from it.
        return AtalaImage.fromBufferedImage(bim);
     }

 private static final String strings[];
 // decodes the string table; each char is XORed with a key cycling by its index
 static {
     // Nine slots, matching the highest index used above.
     String[] strings_tmp = new String[9];
     int stringI = 0;
     // Starting at -1 makes the first pass run with key 0 and store the initial string in slot 0.
     int key = -1;
     String encodedString = "";
     while (true) {
         key++;
         char[] deob = encodedString.toCharArray();
         for (int i=0, l=deob.length; i < l; i++) {
             int xorKey;
             // i % 5 cycles five key values, so the sixth character (i = 5) uses the same value as
             // the first.
             switch (i % 5) {
                 case 0:
                     xorKey = 54;
                     break;
                 case 1:
                     xorKey = 116;
                     break;
                 case 2:
                     xorKey = 92;
                     break;
                 case 3:
                     xorKey = 98;
                     break;
                 default:
                     xorKey = 5;
                     break;
             }
             deob[i] ^= xorKey;
         }
         encodedString = new String(deob);
         encodedString = encodedString.intern();
         strings_tmp[stringI] = encodedString;
         // Stops right after the ninth store, when key is 8, so the switch below never needs a
         // case 8.
         if (key >= 8) {
             // this is the last one
             break;
         }

         stringI++;
         encodedString = "";
         // Case k supplies the encoded text decoded on the next pass into slot k + 1.
         switch (key) {
             case 0:
                 encodedString = "";
                 break;
             case 1:
                 encodedString = "";
                 break;
             case 2:
                 encodedString = "";
                 break;
             case 3:
                 encodedString = "";
                 break;
             case 4:
                 encodedString = "";
                 break;
             case 5:
                 encodedString = "";
                 break;
             case 6:
                 encodedString = "";
                 break;
             case 7:
                 encodedString = "";
                 break;
         }
     }
     // Assigned only after all nine slots are filled.
     strings = strings_tmp;
 }
}
