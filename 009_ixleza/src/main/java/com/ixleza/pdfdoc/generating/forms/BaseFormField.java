package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.actions.AnnotationAdditionalActions;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FieldNode;
import com.ixleza.pdfdoc.midlevel.FieldDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Base implementation shared by all the classes that represent form fields.
 */
public abstract class BaseFormField implements FormElement
{
    /**
     * Creates a new form field and empty additional actions.
     */
    protected BaseFormField()
    {
        setAdditionalActions(new AnnotationAdditionalActions());
    }

    /*-------------------------------------------------------------
     * hooks
     */

    /**
     * Gets the field type for the given form field.
     *
     * @return the field type
     */
    @AtalaInternal
    public abstract FieldType getFieldType();

    /**
     * Creates a field dictionary for the current field.
     *
     * @return a new field dictionary
     */
    @AtalaInternal
    public FieldDictionary makeFinalField()
    {
        // make an empty dictionary
        FieldDictionary dict = new FieldDictionary();

        // set the field type
        dict.setFT(getFieldType());

        return dict;
    }

    /*-------------------------------------------------------------
     * attributes
     */

    /**
     * Gets the additional actions for this field.
     *
     * @return the additional actions object
     */
    public final AnnotationAdditionalActions getAdditionalActions()
    {
        return additionalActions;
    }

    private final void setAdditionalActions(AnnotationAdditionalActions value)
    {
        additionalActions = value;
    }

    // the additional actions for this field
    private AnnotationAdditionalActions additionalActions;

    /*-------------------------------------------------------------
     * factory methods
     */

    /**
     * Creates a new form field of the type specified by the field
     * dictionary.
     *
     * @param field the field dictionary
     *
     * @return an instance of the appropriate field class
     */
    @AtalaInternal
    public static BaseFormField makeFormField(FieldDictionary field)
    {
        // a field without a type of its own is generic
        if (field.getFT() == null)
        {
            return new GenericFormField();
        }
        // make the correct type
        switch (field.getFT())
        {
            case BTN:
                return makeButtonField(field);

            case TX:
                return new TextFormField();

            case CH:
                return new ChoiceFormField();

            case SIG:
                return new SignatureFormField();

            default:
                return new GenericFormField();
        }
    }

    private static BaseButtonFormField makeButtonField(FieldDictionary field)
    {
        // we have to examine the flags to determine which type of button
        // field we should make:
        //
        // - if the pushbutton bit is set, it's a pushbutton
        // - if the pushbutton bit is not set, then it depends
        //      - if the radio bit is set, the field is a radio button
        //      - if the radio bit is not set, the field is a checkbox

        // get a copy of the flags so we can test bits
        EnumSet<FieldFlag> flags = EnumSet.copyOf(field.getFf());

        // sort out the correct type
        if (flags.contains(FieldFlag.PUSHBUTTON))
        {
            return new PushButtonFormField();
        }
        else if (!flags.contains(FieldFlag.PUSHBUTTON))
        {
            if (flags.contains(FieldFlag.RADIO))
            {
                return new RadioButtonFormField();
            }
            else
            {
                return new CheckboxFormField();
            }
        }
        else
        {
            return null;
        }
    }

    /*-------------------------------------------------------------
     * interop
     */

    /**
     * Sets the values of the given field dictionary to match what is in
     * the current form field.
     * 
     * @param doc the document being generated
     *
     * @param node the tree node of the field
     *
     * @param dict the field to fill
     */
    @AtalaInternal
    public void projectProperties(PdfCatalog doc, FieldNode node, FieldDictionary dict)
    {
        // FLAGS
        dict.setFf(flags);

        // T
        dict.setT(getFieldName());

        // TU
        dict.setTU(getFieldAlternateDescription());

        // TM
        dict.setTM(getFieldNameForExport());

        // KIDS - set to an empty list
        if (childFields != null)
        {
            dict.setKids(new com.ixleza.pdfdoc.internals.KidsList());
        }
    }

    /**
     * Initializes the form field from the information stored within the
     * field dictionary.
     *
     * @param form the form we're importing into
     *
     * @param mlDoc the mid-level document we're importing into
     *
     * @param treeNode the tree node we're importing into
     *
     * @param fieldDict the field dictionary with the values in it
     */
    @AtalaInternal
    public void initializeFromMLAcroFormField(PdfForm form,
                                              PdfDocument mlDoc,
                                              FieldNode treeNode,
                                              FieldDictionary fieldDict)
    {
        // save off the original field dictionary
        setOriginalField(fieldDict);
        
        // make a copy of the field flags
        flags = EnumSet.copyOf(fieldDict.getFf());

        // get the name
        setFieldName(fieldDict.getT());

        // get the alternate description
        setFieldAlternateDescription(fieldDict.getTU());

        // get the name for export
        setFieldNameForExport(fieldDict.getTM());

        // import children fields
        PdfGeneratedDocument.importFormElements(form, mlDoc, treeNode, fieldDict.getKids(), getChildFields());

        // tell the children we're the parent
        for (FormElement child : getChildFields())
        {
            child.setParentField(this);
        }

        // get the default appearance
        setDefaultTextAppearance(PdfForm.dAStringToAPdfTextAppearance(mlDoc,
                                                                      form.getImportResourceInfo(),
                                                                      fieldDict.getDA()));
    }

    /*-------------------------------------------------------------
     * feature override toggle
     */

    /**
     * Gets whether the given field should enforce read-only behavior with
     * an exception. If true, then property setters will throw an
     * UnsupportedOperationException if the field is marked as read-only. If
     * false, property setters will just set the value.
     *
     * @return true if class should enforce read-only behavior by throwing
     * an exception; false otherwise
     */
    public boolean getEnforceReadyOnlyWithException()
    {
        return enforceReadOnlyWithException;
    }

    /**
     * Sets whether the given field should enforce read-only behavior with
     * an exception. If true, then property setters will throw an
     * UnsupportedOperationException if the field is marked as read-only. If
     * false, property setters will just set the value.
     *
     * @param value true if class should enforce read-only behavior by throwing
     * an exception; false otherwise
     */
    public void setEnforceReadyOnlyWithException(boolean value)
    {
        enforceReadOnlyWithException = value;
    }

    // the feature override toggle
    private boolean enforceReadOnlyWithException = false;

    /*-------------------------------------------------------------
     * read only enforcing setter
     */

    /**
     * If we are enforcing read-only behavior and the field is read-only,
     * throws an UnsupportedOperationException; otherwise marks the field
     * as dirty. This method accepts a value and returns it, so we can use
     * it as a drop-in replacement for the incoming value.
     * 
     * @param <T> the type of the value being set
     *
     * @param value the value being set
     *
     * @return the same value passed in
     */
    protected <T extends Object> T throwIfReadOnly(T value)
    {
        // if we're enforcing read-only behavior and the field is
        // read only, throw an exception
        if (getEnforceReadyOnlyWithException() && getIsFieldReadOnly())
        {
            throw new UnsupportedOperationException(messages[0]);
        }

        // mark the field as touched
        markDirty();

        // spit back out the same value they originally passed in
        return value;
    }

    /*-------------------------------------------------------------
     * value is dirty
     */

    /**
     * Marks this form field as being dirty or touched by the user somehow.
     */
    @AtalaInternal
    final public void markDirty()
    {
        dirty = true;
    }

    /**
     * Marks this form field as clean or untouched by the user.
     */
    @AtalaInternal
    final public void markClean()
    {
        dirty = false;
        elementState.setIsDirty(false);
    }

    /**
     * Gets whether the field is currently dirty or not.
     * 
     * @return true if the field is dirty; false otherwise
     */
    @AtalaInternal
    public boolean isDirty()
    {
        return dirty;
    }

    // true if the field is dirty, false otherwise
    private boolean dirty = false;

    /*-------------------------------------------------------------
     * dirty element state
     */

    // the state assoicated with this form element
    private ElementStateSet<FormElement> elementState = new ElementStateSet<FormElement>();

    /*-------------------------------------------------------------
     * attributes
     */

    /**
     * Gets the default text appearance for this field.
     *
     * @return the default text appearance
     */
    public final PdfTextAppearance getDefaultTextAppearance()
    {
        return defaultTextAppearance;
    }

    /**
     * Sets the default text appearance for this field.
     *
     * @param value the new value to use
     */
    public final void setDefaultTextAppearance(PdfTextAppearance value)
    {
        defaultTextAppearance = value;
    }

    // the default text appearance
    private PdfTextAppearance defaultTextAppearance;

    /*-------------------------------------------------------------
     * hierarchy
     */

    /**
     * Gets the parent field for this field.
     *
     * @return the parent field node, or null if this field node is a root
     */
    @Override
    public final FormElement getParentField()
    {
        return parentField;
    }

    /**
     * Sets the parent field for this field.
     *
     * @param value the parent field node
     */
    @Override
    public final void setParentField(FormElement value)
    {
        parentField = value;
    }

    // the parent field
    private FormElement parentField;

    /**
     * Gets the children fields for this field. If this field does not have
     * children then the return value will be an empty list. The returned
     * list can be added to safely.
     *
     * @return the list of children fields, or an empty list if none exist.
     */
    @Override
    public List<FormElement> getChildFields()
    {
        return childFields;
    }

    // the list of child fields
    private ArrayList<FormElement> childFields = new ArrayList<FormElement>();

    /*-------------------------------------------------------------
     * names
     */

    private String getRawFieldName()
    {
        return fieldName;
    }

    private void setRawFieldName(String value)
    {
        fieldName = value;
    }

    /**
     * Gets the partial field name for this field.
     * 
     * @return the field name
     */
    @Override
    public String getFieldName()
    {
        // just get the raw field name
        return getRawFieldName();
    }

    /**
     * Sets the field name. This is not fully qualified - it is just
     * the part of the name for this field. See the fully qualified name
     * property for more information.
     *
     * @param value the new field name
     */
    @Override
    public void setFieldName(String value)
    {
        // just throw at or mark dirty
        setRawFieldName(throwIfReadOnly(value));
    }

    // see note in getFieldName
    private String fieldName;

    private String getRawFieldAlternateDescription()
    {
        return fieldAlternateDescription;
    }

    private void setRawFieldAlternateDescription(String value)
    {
        fieldAlternateDescription = value;
    }

    /**
     * Gets the alternate description for this field. This text is often
     * used by other applications to provide user accessibility when the
     * form is not being accessed directly by the end user. The text may be
     * speech synthesized or displayed in a tooltip.
     *
     * @return the alternate description
     */
    @Override
    public String getFieldAlternateDescription()
    {
        return getRawFieldAlternateDescription();
    }

    /**
     * Sets the alternate description for this field. This text is often
     * used by other applications to provide user accessibility when the
     * form is not being accessed directly by the end user. The text may be
     * speech synthesized or displayed in a tooltip.
     *
     * @param value the new alternate description
     */
    @Override
    public void setFieldAlternateDescription(String value)
    {
        // just throw at or mark dirty
        setRawFieldAlternateDescription(throwIfReadOnly(value));
    }

    // see note in getFieldAlternateDescription
    private String fieldAlternateDescription;

    private String getRawFieldNameForExport()
    {
        return fieldNameForExport;
    }

    private void setRawFieldNameForExport(String value)
    {
        fieldNameForExport = value;
    }

    /**
     * Gets the name of the field for export. This name should be used when
     * exporting form data for other software to consume.
     * 
     * @return the name of the field for export
     */
    @Override
    public String getFieldNameForExport()
    {
        return getRawFieldNameForExport();
    }

    @Override
    public void setFieldNameForExport(String value)
    {
        // just throw at or mark dirty
        setRawFieldNameForExport(throwIfReadOnly(value));
    }

    // see note in getNameForExport
    private String fieldNameForExport;

    /*-------------------------------------------------------------
     * field flags base implementation
     */

    /**
     * Gets the value of a given flag.
     *
     * @param flag the flag to check
     *
     * @return the value for the flag
     */
    @AtalaInternal
    boolean hasFlag(FieldFlag flag)
    {
        return( flags.contains(flag) );
    }

    /**
     * Sets the value of a given flag.
     *
     * @param flag the flag to set
     * @param value the new value for the flag
     */
    @AtalaInternal
    void setFlag(FieldFlag flag, boolean value)
    {
        // check for null first
        if (flag == null)
        {
            throw new IllegalArgumentException(messages[1]);
        }

        // make that flag part of the set based on incoming value
        if (value)
        {
            flags.add(flag);
        }
        else
        {
            flags.remove(flag);
        }
    }

    // the enum set that we wrap
    private EnumSet<FieldFlag> flags = EnumSet.noneOf(FieldFlag.class);

    /*-------------------------------------------------------------
     * some common field flags
     */

    @Override
    public boolean getIsFieldReadOnly()
    {
        return hasFlag(FieldFlag.READ_ONLY);
    }

    /**
     * Sets a value indicating whether the field is read-only or not.
     *
     * @param value true to set the field to read-only; false otherwise
     */
    @Override
    public void setIsFieldReadOnly(boolean value)
    {
        // just set it
        setFlag(FieldFlag.READ_ONLY, throwIfReadOnly(value));

        // also stash it in the state tracker
        elementState.setIsReadOnly(value);
    }

    @Override
    public boolean getIsFieldRequired()
    {
        return hasFlag(FieldFlag.REQUIRED);
    }

    @Override
    public void setIsFieldRequired(boolean value)
    {
        // just set it
        setFlag(FieldFlag.REQUIRED, throwIfReadOnly(value));
    }

    @Override
    public boolean getIsFieldNoExport()
    {
        return hasFlag(FieldFlag.NO_EXPORT);
    }

    /**
     * Sets a value indicating whether the field is exported with the form
     * data or not.
     *
     * @param value true if the field is not exported; false otherwise
     */
    @Override
    public void setIsFieldNoExport(boolean value)
    {
        // just set it
        setFlag(FieldFlag.NO_EXPORT, throwIfReadOnly(value));
    }

    /*-------------------------------------------------------------
     * get at the full object name
     */

    /**
     * Gets the full name of the object.
     * 
     * @return the full name
     */
    @Override
    public String getFieldFullName()
    {
        // use the builder
        StringBuilder builder = new StringBuilder();
            
            // see if this has a parent
            if (getParentField() != null)
            {
                // put the parent's name at the front
                builder.append(getParentField().getFieldFullName());
                
                // stick the dot in the middle
                builder.append('.');
            }
            
            // stick ourselves on the end
            builder.append(getFieldName());

        // spit out the result
        return builder.toString();
    }

    /*-------------------------------------------------------------
     * original field
     */

    /**
     * Gets the original field dictionary for this form element.
     *
     * @return the field dictionary we came from
     */
    @AtalaInternal
    public FieldDictionary getOriginalField()
    {
        return originalField;
    }

    /**
     * Sets the original field dictionary for this form element.
     * 
     * @param value the new field dictionary
     */
    @AtalaInternal
    public void setOriginalField(FieldDictionary value)
    {
        originalField = value;
    }

    private FieldDictionary originalField;

    /*-------------------------------------------------------------
     * messages
     */

    private static final String[] messages = new String[] {
        // 0
        unscramble(""),
                
        // 1
        unscramble(""),
    };

    // undoes the XOR scrambling applied to the message text
    private static String unscramble(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
