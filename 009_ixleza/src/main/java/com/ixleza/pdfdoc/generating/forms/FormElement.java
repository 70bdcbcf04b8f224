package com.ixleza.pdfdoc.generating.forms;

import java.util.List;

/**
 * A node of a form's field tree: a field, or a widget that shows one.
 */
public interface FormElement {
    FormElement getParentField();

    /**
     * Setting a parent is separate from adding to that parent's child list; keep both in step so
     * full names and tree walks agree.
     */
    void setParentField(FormElement value);

    List<FormElement> getChildFields();

    String getFieldName();

    void setFieldName(String value);

    String getFieldAlternateDescription();

    void setFieldAlternateDescription(String value);

    String getFieldNameForExport();

    void setFieldNameForExport(String value);

    boolean getIsFieldReadOnly();

    void setIsFieldReadOnly(boolean value);

    boolean getIsFieldRequired();

    void setIsFieldRequired(boolean value);

    boolean getIsFieldNoExport();

    void setIsFieldNoExport(boolean value);

    /**
     * The names of the field and its parents, parents first, joined with dots.
     */
    String getFieldFullName();
}
