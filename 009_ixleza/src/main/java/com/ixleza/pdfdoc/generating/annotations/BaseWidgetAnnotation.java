package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.pdfdoc.midlevel.WidgetAnnotation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The base of the widget annotations: a widget is also the form field it shows.
 */
public abstract class BaseWidgetAnnotation extends BaseAnnotation implements FormElement {
    private String fieldName;
    private String fieldAlternateDescription;
    private String fieldNameForExport;
    private EnumSet<FieldFlag> flags = EnumSet.noneOf(FieldFlag.class);
    private FormElement parentField;
    private final ArrayList<FormElement> childFields = new ArrayList<FormElement>();
    private BorderStyle borderStyle;
    private PdfColor borderColor;
    private PdfColor backgroundColor;
    private PdfTextAppearance defaultTextAppearance;

    protected BaseWidgetAnnotation() {
        setAppearance(new AppearanceSet());
    }

    public abstract FieldType getFieldType();

    public abstract String getValueAsString();

    public abstract String getDefaultValueAsString();

    /**
     * Whether the widget may be a child of the element in a field tree.
     */
    public abstract boolean isValidChildOf(FormElement element);

    public final boolean isFieldFlagSet(FieldFlag flag) {
        return flags.contains(flag);
    }

    public final void setFieldFlag(FieldFlag flag, boolean value) {
        if (value) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public final BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public final void setBorderStyle(BorderStyle value) {
        borderStyle = throwIfReadOnly(value);
    }

    public final PdfColor getBorderColor() {
        return borderColor;
    }

    public final void setBorderColor(PdfColor value) {
        borderColor = throwIfReadOnly(value);
    }

    public final PdfColor getBackgroundColor() {
        return backgroundColor;
    }

    public final void setBackgroundColor(PdfColor value) {
        backgroundColor = throwIfReadOnly(value);
    }

    public final PdfTextAppearance getDefaultTextAppearance() {
        return defaultTextAppearance;
    }

    public final void setDefaultTextAppearance(PdfTextAppearance value) {
        defaultTextAppearance = throwIfReadOnly(value);
    }

    @Override
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources resources, PdfDocument document,
            PdfPage sourcePage, MarkupAnnotation annotation, ImportedObjectManager manager) {
        super.initializeFromMLAnnot(page, resources, document, sourcePage, annotation, manager);
        WidgetAnnotation widget = (WidgetAnnotation) annotation;
        setFieldName(widget.getT());
        setFieldAlternateDescription(widget.getTU());
        setFieldNameForExport(widget.getTM());
        flags = EnumSet.copyOf(widget.getFf());
    }

    @Override
    public void projectProperties(MarkupAnnotation annotation, PdfPageRenderer renderer,
            AnnotationRenderingContext context) {
        super.projectProperties(annotation, renderer, context);
        WidgetAnnotation widget = (WidgetAnnotation) annotation;
        widget.setFT(getFieldType());
        widget.setT(fieldName);
        widget.setTU(fieldAlternateDescription);
        widget.setTM(fieldNameForExport);
        widget.setFf(EnumSet.copyOf(flags));
    }

    @Override
    public final FormElement getParentField() {
        return parentField;
    }

    @Override
    public final void setParentField(FormElement value) {
        parentField = value;
    }

    @Override
    public List<FormElement> getChildFields() {
        return childFields;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public void setFieldName(String value) {
        fieldName = throwIfReadOnly(value);
    }

    @Override
    public String getFieldAlternateDescription() {
        return fieldAlternateDescription;
    }

    @Override
    public void setFieldAlternateDescription(String value) {
        fieldAlternateDescription = throwIfReadOnly(value);
    }

    @Override
    public String getFieldNameForExport() {
        return fieldNameForExport;
    }

    @Override
    public void setFieldNameForExport(String value) {
        fieldNameForExport = throwIfReadOnly(value);
    }

    @Override
    public boolean getIsFieldReadOnly() {
        return isFieldFlagSet(FieldFlag.READ_ONLY);
    }

    @Override
    public void setIsFieldReadOnly(boolean value) {
        setFieldFlag(FieldFlag.READ_ONLY, value);
    }

    @Override
    public boolean getIsFieldRequired() {
        return isFieldFlagSet(FieldFlag.REQUIRED);
    }

    @Override
    public void setIsFieldRequired(boolean value) {
        setFieldFlag(FieldFlag.REQUIRED, value);
    }

    @Override
    public boolean getIsFieldNoExport() {
        return isFieldFlagSet(FieldFlag.NO_EXPORT);
    }

    @Override
    public void setIsFieldNoExport(boolean value) {
        setFieldFlag(FieldFlag.NO_EXPORT, value);
    }

    @Override
    public String getFieldFullName() {
        return parentField == null ? fieldName : parentField.getFieldFullName() + "." + fieldName;
    }
}
