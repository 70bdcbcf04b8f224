/*
 * Holds a border's width, style kind and dash pattern for annotations, converts them to and from
 * the mid-level PdfBorderStyle, and reports problems when validated. A new instance starts solid
 * with a one-entry dash pattern of 3. toBorderStyle builds an instance from a mid-level object.
 * toMLPdfBorderStyle writes the width clamped at zero and writes a pattern of 3 when the pattern
 * is missing or empty. validate adds a fixable problem for a negative or invalid width and another
 * for any negative or invalid dash entry.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.PdfBorderStyle;
import com.ixleza.pdfdoc.midlevel.PdfObjectSerializer;
import com.ixleza.products.AtalaInternal;
import com.ixleza.shared.IterableHelper;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

/**
 * Allows specifying a custom-styled border for some types of annotations.
 *
 */
public class BorderStyle implements Validatable {

    /**
     * Text passed to the exception in setStyleKind and to the problems built in validate, looked
     * up by index; the static block fills it once.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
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
                    key = 94;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    /**
     * The dash pattern is set even though the style is solid, so a fresh instance already carries
     * the one-entry pattern {3}.
     */
    public BorderStyle() {
        this.setStyleKind(BorderStyleKind.SOLID);
        this.setDashPattern(getDefaultDashPattern());
    }

    private double _width;
    public final double getWidth() { return this._width; }
    public final void setWidth(double value) { this._width = value; }

    private BorderStyleKind _styleKind;
    public final BorderStyleKind getStyleKind() { return this._styleKind; }
    /**
     * Null is rejected with IllegalArgumentException and the constructor sets SOLID, so
     * getStyleKind never returns null; toMLPdfBorderStyle relies on this when it calls
     * toMLBorderStyle without a check.
     */
    public final void setStyleKind(BorderStyleKind value) {
        if (value == null) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        this._styleKind = value;
    }

    private Iterable<Double> _dashPattern;
    /**
     * Allows specifying the dash pattern for borders using the dashed style.
     * The lengths of dashes and spaces alternate and repeat in the order given.
     */
    public final Iterable<Double> getDashPattern() { return this._dashPattern; }
    public final void setDashPattern(double[] value) {
        this.setDashPattern(new DoubleArrayIterable(value));
    }

    /**
     * Null is accepted here; toMLPdfBorderStyle then writes the pattern {3}, and
     * hasInvalidDashPattern reports no problem.
     */
    public final void setDashPattern(Iterable<Double> value) {
        this._dashPattern = value;
    }

    /// <summary>
    /// Gets an empty dash pattern for border style.
    /// </summary>
    public static Iterable<Double> getEmptyDashPattern() { return IterableHelper.empty(); }
    
    /// <summary>
    /// Gets a default dash pattern for border style.
    /// </summary>
    public static Iterable<Double> getDefaultDashPattern() {
        return IterableHelper.single(new Double(3));
    }
    
    
    ///// Interaction with ML layer

    @AtalaInternal
    public static BorderStyle toBorderStyle(PdfBorderStyle mlStyle) {
        // A null mid-level style gives null; otherwise width W, style S and dash array D are each
        // copied through the setters, so the style passes the same null check as any caller's
        // value.
        if (mlStyle == null) {
            return null;
        }
        BorderStyle result = new BorderStyle();
        result.setWidth(mlStyle.getW());
        result.setStyleKind(BorderStyleKind.fromMLBorderStyle(mlStyle.getS()));
        result.setDashPattern(AnnotationBorder.objectListDoubleEnumerator(mlStyle.getD()));
        return result;
    }

    @AtalaInternal
    public PdfBorderStyle toMLPdfBorderStyle() {
        PdfBorderStyle result = new PdfBorderStyle();
        // Negative widths are written as 0; for example, -2.5 becomes 0.0. A width flagged by
        // validate as negative is still written as a usable value.
        result.setW(Math.max(0.0, this.getWidth()));
        result.setS(this.getStyleKind().toMLBorderStyle());
        // After D is cleared, entries are copied in iteration order. If the pattern yields
        // nothing, a single 3 is written, the same value getDefaultDashPattern gives. Together
        // with the null branch, this means D is never left empty.
        if (this.getDashPattern() != null) {
            result.getD().clear();
            for (double d : this.getDashPattern()) {
                result.getD().add(d);
            }
            if (result.getD().size() == 0) {
                result.getD().add(3D);
            }
        }
        else {
            result.getD().add(3D);
        }
        return result;
    }

    ///// Validation

    @Override
    public RepairContext makeRepairContext(Object target) { return new RepairContext(); }

    @Override
    public void validate(ProblemList problems, RepairContext context) {
        // A width is flagged when it is negative or when PdfObjectSerializer.isInvalid rejects it;
        // the problem carries a BorderWidthFix and its consequence is graded minor.
        if (this.getWidth() < 0 || PdfObjectSerializer.isInvalid(this.getWidth())) {
            problems.add(new BorderProblem(this,
                    STRINGS[4],
                    STRINGS[1],
                    PdfRepairConsequences.minor(STRINGS[2]),
                    context,
                    new BorderWidthFix(this)));
        }
        if (hasInvalidDashPattern()) {
            problems.add(new BorderProblem(this,
                    STRINGS[5],
                    STRINGS[6],
                    PdfRepairConsequences.minor(STRINGS[3]),
                    context,
                    new BorderDashFix(this)));
        }
    }

    /**
     * A null pattern counts as valid, and an empty one returns false. Otherwise the first negative
     * or invalid entry ends the scan; for example, {3, -1, 2} returns true at -1 without reading
     * 2.
     */
    private boolean hasInvalidDashPattern() {
        if (this.getDashPattern() == null)
            return false;

        for (double p : this.getDashPattern()) {
            if (p < 0 || PdfObjectSerializer.isInvalid(p)) {
                return true;
            }
        }
        return false;
    }
}
