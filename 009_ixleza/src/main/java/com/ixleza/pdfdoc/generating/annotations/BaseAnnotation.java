/*
 * Base of the annotations on a generated page, holding bounds, contents, an appearance set and
 * click actions. initializeFromMLAnnot reads the mid-level rectangle and contents.
 * projectProperties fills the empty annotation that makeFinalAnnot gives with the rectangle,
 * contents, an A action entry and an AP appearance dictionary. validate wraps its context in a
 * page repair context before subclasses check their properties in validateProperties. Every setter
 * goes through throwIfReadOnly, which subclasses may override to refuse changes.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.actions.PdfActionList;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ResourcePageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.awt.geom.Rectangle2D;

/**
 * The base of the annotations a generated page holds: its bounds, contents, appearances and click actions, and
 * how it becomes, or is made from, a mid-level annotation dictionary.
 */
public abstract class BaseAnnotation implements Validatable {
    /**
     * Starts as empty bounds rather than null, so projectProperties can read the edges of a fresh
     * annotation.
     */
    private PdfBounds bounds = PdfBounds.empty();
    private String contents;
    private AppearanceSet appearance;
    /**
     * Final and created here, so it is never null and callers fill the list in place.
     */
    private final PdfActionList clickActions = new PdfActionList();

    public final PdfBounds getBounds() {
        return bounds;
    }

    public final void setBounds(PdfBounds value) {
        bounds = throwIfReadOnly(value);
    }

    public final String getContents() {
        return contents;
    }

    public final void setContents(String value) {
        contents = throwIfReadOnly(value);
    }

    /**
     * The names of the templates the annotation shows, by state; null for none.
     */
    public final AppearanceSet getAppearance() {
        return appearance;
    }

    public final void setAppearance(AppearanceSet value) {
        appearance = throwIfReadOnly(value);
    }

    public final PdfActionList getClickActions() {
        return clickActions;
    }

    /**
     * Gives back the value to set; an annotation is not read-only.
     */
    protected <T> T throwIfReadOnly(T value) {
        return value;
    }

    /**
     * Throws when the mid-level annotation is not of the expected class. A null annotation also
     * fails, because isInstance(null) is false.
     */
    protected void throwOnIncorrectAnnotationType(MarkupAnnotation annotation, Class<?> expected) {
        if (!expected.isInstance(annotation)) {
            throw new IllegalArgumentException(expected.getName() + " expected: " + annotation);
        }
    }

    /**
     * Empty by default, so a subclass that does not override it reports no problems.
     */
    protected void validateProperties(ProblemList problems, PageRepairContext context) {
    }

    @Override
    public RepairContext makeRepairContext(Object owner) {
        // Reuses a PageRepairContext it is given and makes a fresh one for any other owner,
        // including null.
        return owner instanceof PageRepairContext ? (PageRepairContext) owner : new PageRepairContext();
    }

    @Override
    public void validate(ProblemList problems, RepairContext context) {
        // Goes through makeRepairContext so that validateProperties receives a PageRepairContext.
        // The cast holds because the base makeRepairContext returns only that type.
        validateProperties(problems, (PageRepairContext) makeRepairContext(context));
    }

    /**
     * The empty mid-level annotation of the kind.
     */
    public abstract MarkupAnnotation makeFinalAnnot();

    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources resources, PdfDocument document,
            PdfPage sourcePage, MarkupAnnotation annotation, ImportedObjectManager manager) {
        // projectProperties writes the bounds' left, bottom, width and height back into the
        // rectangle's x, y, width and height.
        Rectangle2D.Float rect = annotation.getRect();
        setBounds(new PdfBounds(rect.x, rect.y, rect.width, rect.height));
        setContents(annotation.getContents());
    }

    public void projectProperties(MarkupAnnotation annotation, PdfPageRenderer renderer,
            AnnotationRenderingContext context) {
        // Narrowed to float because the mid-level rectangle holds floats. For example, left 10.5,
        // bottom 20, width 100 and height 50 give Rectangle2D.Float(10.5, 20, 100, 50).
        annotation.setRect(new Rectangle2D.Float((float) bounds.getLeft(), (float) bounds.getBottom(),
                (float) bounds.getWidth(), (float) bounds.getHeight()));
        annotation.setContents(contents);
        // An empty action list writes no A entry.
        if (!clickActions.isEmpty()) {
            // When this yields null, the actions are converted with a null writing context, as the
            // check below allows.
            ResourcePageRenderer writing = (ResourcePageRenderer) TypeCaster.as(renderer, ResourcePageRenderer.class);
            annotation.getExtraEntries().put("A", clickActions.toMLPdfAction(context.getCatalog(),
                    writing == null ? null : writing.getContext()));
        }
        // No AP entry is written when there is no appearance set, or when the set is empty and
        // toMLAppearance returns null.
        FieldParent mlAppearance = appearance == null ? null : appearance.toMLAppearance(renderer.getGlobalResources());
        if (mlAppearance != null) {
            annotation.getExtraEntries().put("AP", mlAppearance);
        }
    }
}
