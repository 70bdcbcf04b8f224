package com.ixleza.pdfdoc.generating.templates;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A drawing that pages place, as a form XObject, as often as they like.
 */
public class DrawingTemplate {
    private PdfBounds bounds;
    /**
     * Identity unless set: the template's space is the space it is placed in.
     */
    private PdfTransform transformationMatrix = PdfTransform.identity();
    /**
     * Empty unless set, making a plain form; TRANSPARENCY adds a transparency group, which the
     * isolated, knockout and colour space settings describe.
     */
    private EnumSet<TemplateKind> kind = EnumSet.noneOf(TemplateKind.class);
    private boolean transparencyIsIsolated;
    private boolean transparencyIsKnockout;
    /**
     * DeviceRGB unless set; only an ICC based colour space uses the ICC resource name.
     */
    private ColorSpaceType colorSpace = ColorSpaceType.DEVICE_RGB;
    private String iccResourceName;
    private ImportResourceInfo importResourceInfo;
    /**
     * Final, so callers add to the list the getter returns rather than replacing it.
     */
    private final ArrayList<PdfRenderable> drawingList = new ArrayList<PdfRenderable>();

    public DrawingTemplate(PdfBounds bounds) {
        this.bounds = bounds;
    }

    public final PdfBounds getBounds() {
        return bounds;
    }

    /**
     * Bounds can be replaced after construction, unlike the drawing list.
     */
    public final void setBounds(PdfBounds value) {
        bounds = value;
    }

    /**
     * The matrix from the template's space to the space it is placed in.
     */
    public final PdfTransform getTransformationMatrix() {
        return transformationMatrix;
    }

    public final void setTransformationMatrix(PdfTransform value) {
        transformationMatrix = value;
    }

    public final EnumSet<TemplateKind> getKind() {
        return kind;
    }

    public final void setKind(EnumSet<TemplateKind> value) {
        kind = value;
    }

    public final boolean getTransparencyIsIsolated() {
        return transparencyIsIsolated;
    }

    public final void setTransparencyIsIsolated(boolean value) {
        transparencyIsIsolated = value;
    }

    public final boolean getTransparencyIsKnockout() {
        return transparencyIsKnockout;
    }

    public final void setTransparencyIsKnockout(boolean value) {
        transparencyIsKnockout = value;
    }

    /**
     * The blending colour space of a transparency group.
     */
    public final ColorSpaceType getColorSpace() {
        return colorSpace;
    }

    public final void setColorSpace(ColorSpaceType value) {
        colorSpace = value;
    }

    /**
     * The global name of the ICC colour space resource when the colour space is ICC based.
     */
    public final String getICCResourceName() {
        return iccResourceName;
    }

    public final void setICCResourceName(String value) {
        iccResourceName = value;
    }

    public final ImportResourceInfo getImportResourceInfo() {
        return importResourceInfo;
    }

    public final void setImportResourceInfo(ImportResourceInfo value) {
        importResourceInfo = value;
    }

    /**
     * What the template draws, in order.
     */
    public final List<PdfRenderable> getDrawingList() {
        return drawingList;
    }
}
