/*
 * Models a caret markup annotation with a symbol and an inset area that should lie inside its
 * bounds, and converts both to and from the mid-level PdfCaretAnnotation. initializeFromMLAnnot
 * reads the symbol and turns a four-entry RD array of left, top, right and bottom margins into an
 * absolute inset rectangle. projectProperties does the reverse and writes RD only when the inset
 * area is non-empty. Both methods check the mid-level type and run the base class step before
 * their own. validateProperties adds a minor problem with a CaretInsetFix when the bounds do not
 * contain the inset area.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfCaretAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * Generating/editing annotation that represents a "caret" widget marking where text is to be inserted.
 *
 */
public class CaretAnnotation extends BaseMarkupAnnotation {

    /**
     * Text used by the exception in setSymbol and by the problem built in validateProperties,
     * looked up by index.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Delegates with empty bounds, so both the bounds and the inset area start empty.
     */
    public CaretAnnotation() {
        this(PdfBounds.empty());
    }

    public CaretAnnotation(PdfBounds bounds) {
        this.setBounds(bounds);
        // The inset area starts empty, and projectProperties skips RD while it stays empty.
        this.setInsetArea(PdfBounds.empty());
    }

    private PdfBounds _insetArea;
    /**
     * Gets or sets the inset area of this annotation inside its bounds.
     */
    public final PdfBounds getInsetArea() { return this.readInsetArea(); }
    /**
     * The value passes through throwIfReadOnly before it is stored, the same path setSymbol uses
     * after its null check.
     */
    public final void setInsetArea(PdfBounds value) { this.writeInsetArea(this.throwIfReadOnly(value)); }

    private PdfBounds readInsetArea() { return this._insetArea; }
    private void writeInsetArea(PdfBounds value) { this._insetArea = value; }

    /**
     * Gets or sets the symbol to use for this caret.
     */
    private CaretSymbol _symbol = CaretSymbol.NONE;
    /**
     * The field defaults to CaretSymbol.NONE and setSymbol rejects null, so getSymbol never
     * returns null and projectProperties can call toMLCaretSymbol on it directly.
     */
    public final CaretSymbol getSymbol() { return this.readSymbol(); }
    public final void setSymbol(CaretSymbol value) {
        if (value == null) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        this.writeSymbol(this.throwIfReadOnly(value));
    }

    private CaretSymbol readSymbol() { return this._symbol; }
    private void writeSymbol(CaretSymbol value) { this._symbol = value; }

    @AtalaInternal
    @Override
    public MarkupAnnotation makeFinalAnnot() {
        return new PdfCaretAnnotation();
    }

    ///// Validation

    @Override
    protected void validateProperties(ProblemList problems, PageRepairContext prc) {
        super.validateProperties(problems, prc);
        // Only an inset area fully contained in the bounds passes; otherwise the problem carries a
        // CaretInsetFix and is graded minor.
        if (!this.getBounds().contains(this.getInsetArea())) {
            problems.add(new AnnotationPropertyProblem(this,
                    STRINGS[2],
                    STRINGS[1],
                    PdfRepairConsequences.minor(STRINGS[3]),
                    prc,
                    new CaretInsetFix(this)));
        }
    }

    ///// Interaction with ML layer

    @AtalaInternal
    @Override
    public void initializeFromMLAnnot(
            PdfGeneratedPage ownerPage,
            GlobalResources resources,
            PdfDocument sourceDoc,
            PdfPage sourcePage,
            MarkupAnnotation baseMlAnnot,
            ImportedObjectManager importManager) {
        // The type check and the base class copy run before any caret-specific value is read from
        // the mid-level annotation.
        throwOnIncorrectAnnotationType(baseMlAnnot, PdfCaretAnnotation.class);
        super.initializeFromMLAnnot(ownerPage, resources, sourceDoc, sourcePage, baseMlAnnot, importManager);
        PdfCaretAnnotation mlAnnot = (PdfCaretAnnotation)TypeCaster.as(baseMlAnnot, PdfCaretAnnotation.class);

        this.setSymbol(CaretSymbol.fromMLCaretSymbol(mlAnnot.getSy()));
        // Without RD, the inset area keeps its current value; an RD of any length other than 4 is
        // also ignored below.
        if (mlAnnot.getRD() == null) {
            return;
        }
        // RD holds margins measured inward from the bounds, in left, top, right, bottom order. For
        // bounds left 10, bottom 20, width 100, height 50 and RD {2, 4, 6, 8}, the inset becomes
        // left 12, bottom 28, width 100-(6+2)=92 and height 50-(8+4)=38.
        if (mlAnnot.getRD().length == 4) {
            this.setInsetArea(
                    new PdfBounds((this.getBounds().getLeft() + mlAnnot.getRD()[0]),
                                  (this.getBounds().getBottom() + mlAnnot.getRD()[3]),
                                  (this.getBounds().getWidth() - (mlAnnot.getRD()[2] + mlAnnot.getRD()[0])),
                                  (this.getBounds().getHeight() - (mlAnnot.getRD()[3] + mlAnnot.getRD()[1]))));
        }
    }

    @AtalaInternal
    @Override
    public void projectProperties(MarkupAnnotation baseMlAnnot, PdfPageRenderer renderer, AnnotationRenderingContext context) {
        throwOnIncorrectAnnotationType(baseMlAnnot, PdfCaretAnnotation.class);
        super.projectProperties(baseMlAnnot, renderer, context);
        PdfCaretAnnotation mlAnnot = (PdfCaretAnnotation)TypeCaster.as(baseMlAnnot, PdfCaretAnnotation.class);

        mlAnnot.setSy(this.getSymbol().toMLCaretSymbol());
        // An empty inset area leaves whatever RD the mid-level annotation already holds.
        if (!this.getInsetArea().isEmpty()) {
            // Entries are the gaps from each bounds edge to the matching inset edge, in the order
            // initializeFromMLAnnot reads them. For bounds left 10, top 70, right 110, bottom 20
            // and inset left 12, top 66, right 104, bottom 28, RD is {2, 4, 6, 8}.
            mlAnnot.setRD(
                    new double[] {
                            this.getInsetArea().getLeft() - this.getBounds().getLeft(),
                            this.getBounds().getTop() - this.getInsetArea().getTop(),
                            this.getBounds().getRight() - this.getInsetArea().getRight(),
                            this.getInsetArea().getBottom() - this.getBounds().getBottom()
                    }
            );
        }
    }
}
