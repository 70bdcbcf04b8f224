/*
 * Models a checkbox form widget whose value and default value are appearance-state names; static
 * helpers give the checked and cleared names. Every constructor starts both values at the cleared
 * name. The appearance-installing constructor also registers the default checkbox templates with
 * the resource manager and maps the checked and cleared states to template names in the normal and
 * activated appearance dictionaries. initializeFromMLAnnot copies V and DV from a mid-level
 * PdfCheckboxWidgetAnnotation. projectProperties writes them back, adds the PRINT flag and sets
 * the appearance state AS from the value. isValidChildOf accepts a generic or checkbox form field
 * as the parent.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.forms.CheckboxFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.GenericFormField;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.AnnotationFlag;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfCheckboxWidgetAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * Generating/editing annotation that represents a checkbox "widget", such as on a form.
 *
 */
public class CheckboxWidgetAnnotation extends BaseButtonWidgetAnnotation {

    /**
     * Holds the state names that getCheckedValue and getClearedValue return, looked up by index.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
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
                    key = 22;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    //// Basic ctors

    public CheckboxWidgetAnnotation() {
        // Both values start as the cleared state name, so a new checkbox reads as unchecked.
        this.setValue(getClearedValue());
        this.setDefaultValue(getClearedValue());
    }

    /**
     * Creates a new annotation, using specified bounds and parameters.
     * Default templates for appearances are used.
     * @param rm Resource manager used for adding template objects.
     * @param targetArea Bounds for the annotation.
     */
    public CheckboxWidgetAnnotation(
            GlobalResources rm,
            PdfBounds targetArea,
            String fieldName,
            String fieldAlternateDescription,
            String fieldNameForExport) {
        // Delegates with installAppearances set to true, so this constructor always registers and
        // maps the default templates.
        this(rm, targetArea, fieldName, fieldAlternateDescription, fieldNameForExport, true);
    }

    /**
     * Creates a new annotation, using specified bounds and parameters.
     * @param rm Resource manager used for adding template objects.
     * @param targetArea Bounds for the annotation.
     * @param installAppearances Determines whether to install the default appearances for this annotation.
     */
    public CheckboxWidgetAnnotation(
            GlobalResources rm,
            PdfBounds targetArea,
            String fieldName,
            String fieldAlternateDescription,
            String fieldNameForExport,
            boolean installAppearances) {
        // The bounds and field identity are set before any appearance or value, each through its
        // own setter.
        this.setBounds(targetArea);
        this.setFieldName(fieldName);
        this.setFieldAlternateDescription(fieldAlternateDescription);
        this.setFieldNameForExport(fieldNameForExport);

        if (installAppearances) {
            // installDefaultAppearances runs before the template names are read and stored in the
            // appearance dictionaries below.
            DefaultWidgetTemplates.installDefaultAppearances(rm, false);
            // Each appearance dictionary maps a state name to a template name; the checked and
            // cleared states are mapped once for normal display and once for the activated
            // appearance.
            this.getAppearance().getNormal().put(getCheckedValue(), DefaultWidgetTemplates.getCheckboxCheckedNormalName());
            this.getAppearance().getNormal().put(getClearedValue(), DefaultWidgetTemplates.getCheckboxClearedNormalName());
            this.getAppearance().getActivated().put(getCheckedValue(), DefaultWidgetTemplates.getCheckboxCheckedActivatedName());
            this.getAppearance().getActivated().put(getClearedValue(), DefaultWidgetTemplates.getCheckboxClearedActivatedName());
        }
        // Values are set last, so the widget starts cleared whether or not templates were
        // installed.
        this.setValue(getClearedValue());
        this.setDefaultValue(getClearedValue());
    }

    private String _value;
    /**
     * Gets or sets the current value of this checkbox.
     */
    public final String getValue() { return this.readValue(); }
    /**
     * Null is allowed; projectProperties then rewrites the mid-level annotation's existing
     * appearance state and writes a null V.
     */
    public final void setValue(String value) { this.writeValue(this.throwIfReadOnly(value)); }

    private String readValue() { return this._value; }
    private void writeValue(String value) { this._value = value; }

    private String _defaultValue;
    /**
     * Gets or sets the default value of this checkbox.
     */
    public final String getDefaultValue() { return this.readDefaultValue(); }
    public final void setDefaultValue(String value) { this.writeDefaultValue(this.throwIfReadOnly(value)); }

    private String readDefaultValue() { return this._defaultValue; }
    private void writeDefaultValue(String value) { this._defaultValue = value; }

    @Override
    public String getValueAsString() { return this.getValue(); }

    @Override
    public String getDefaultValueAsString() { return this.getDefaultValue(); }

    ///// Statics
    
    public static String getCheckedValue() { return STRINGS[0]; }
    public static String getClearedValue() { return STRINGS[1]; }

    ///// Creation

    @AtalaInternal
    @Override
    public MarkupAnnotation makeFinalAnnot() {
        return new PdfCheckboxWidgetAnnotation();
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
        throwOnIncorrectAnnotationType(baseMlAnnot, PdfCheckboxWidgetAnnotation.class);
        super.initializeFromMLAnnot(ownerPage, resources, sourceDoc, sourcePage, baseMlAnnot, importManager);
        PdfCheckboxWidgetAnnotation mlAnnot = (PdfCheckboxWidgetAnnotation)TypeCaster.as(baseMlAnnot, PdfCheckboxWidgetAnnotation.class);
        // V and DV are copied as they are, so either becomes null when the mid-level annotation
        // holds null.
        this.setValue(mlAnnot.getV());
        this.setDefaultValue(mlAnnot.getDV());
    }

    @AtalaInternal
    @Override
    public void projectProperties(MarkupAnnotation baseMlAnnot, PdfPageRenderer renderer, AnnotationRenderingContext context) {
        throwOnIncorrectAnnotationType(baseMlAnnot, PdfCheckboxWidgetAnnotation.class);
        super.projectProperties(baseMlAnnot, renderer, context);
        PdfCheckboxWidgetAnnotation mlAnnot = (PdfCheckboxWidgetAnnotation)TypeCaster.as(baseMlAnnot, PdfCheckboxWidgetAnnotation.class);
        // PRINT is added to the flag set F on every projection, whatever flags the base class step
        // left there.
        mlAnnot.getF().add(AnnotationFlag.PRINT);

        // keep the existing appearance state when no value is set
        String stateToSet = this.getValue();
        // AS follows the value when one is set; for example, the checked name makes AS the checked
        // name. With a null value, AS is written back unchanged, while V on the next line is still
        // set to null.
        if (stateToSet == null) {
            stateToSet = mlAnnot.getAS();
        }
        mlAnnot.setAS(stateToSet);
        mlAnnot.setV(this.getValue());
        mlAnnot.setDV(this.getDefaultValue());
    }

    ///// Validation

    @Override
    protected void validateProperties(ProblemList problems, PageRepairContext prc) {
        super.validateProperties(problems, prc);
    }

    @Override
    public boolean isValidChildOf(FormElement element) {
        // Any other parent type returns false, and so does null, because instanceof is false for
        // null.
        return element instanceof GenericFormField || element instanceof CheckboxFormField;
    }
}
