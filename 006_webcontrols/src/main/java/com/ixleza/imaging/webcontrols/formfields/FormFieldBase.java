/*
 * Builds and restores the naming and flag part of a form field's key/value table. The element
 * constructor writes the field's full name and its required and read-only flags under static key
 * names. ImportInto later reads those same keys back onto a FormElement and recurses into stored
 * children. The key names are filled in by the static initializer through decode, which Java runs
 * before any instance is constructed.
 */
package com.ixleza.imaging.webcontrols.formfields;

import static com.ixleza.internals.reflection.TypeCaster.as;

import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

abstract class FormFieldBase extends BasePdfHashtable {
    public static String TypeField;

    public static String FieldFullNameField;

    public static String RequiredField;

    public static String ReadonlyField;

    public static String ChildrenField;

    public static String ChildIndexField;

    public static String GroupField;

    protected FormFieldBase(PdfForm parent, GlobalResources resources,
            FormElement element) {
        super();

        // An unnamed field gets a generated name from its position among its parent's child
        // fields, prefixed by the parent's full name. A field with no parent uses index 0 and no
        // prefix.
        if (element.getFieldName() == null) {
            int idx = 0;
            FormElement field = element.getParentField();
            if (field != null)
                idx = field.getChildFields().indexOf(element);
            String fqname = (field != null ? field.getFieldFullName() + "" : "")
                    + PdfNameGenerator.GenerateName(element.getFieldName(), idx);
            put(FieldFullNameField, fqname);
        } else
            put(FieldFullNameField, element.getFieldFullName());
        put(RequiredField, element.getIsFieldRequired());
        put(ReadonlyField, element.getIsFieldReadOnly());
    }

    /**
     * The map's entries are not read here; WidgetFieldBase's map constructor copies them in
     * itself.
     */
    protected FormFieldBase(HashMap hashmap) {
        super();
    }

    public void ImportInto(PdfForm parent, FormElement element,
            GlobalResources resources) throws IOException {
        if (element != null) {
            AtomicInteger idx = new AtomicInteger();
            // Reverses the element constructor's naming by stripping the generated part from the
            // stored full name.
            String name = PdfNameGenerator.StripGeneratedName(
                    getString(FieldFullNameField), idx);
            element.setFieldName(name);
            String formname = "";
            if (element.getParentField() != null)
                formname = element.getParentField().getFieldFullName() + "";
            // The element's full name is read after the name is set. If it then equals its
            // parent's full name, the element is treated as unnamed and its name is cleared again.
            if (formname.equals(element.getFieldFullName())) {
                name = null;
                element.setFieldName(name);
            }
            element.setIsFieldRequired(getBoolean(RequiredField));
            element.setIsFieldReadOnly(getBoolean(ReadonlyField));
            int i = 0;
            if (get(ChildrenField) != null) {
                ArrayList childObjects = (ArrayList) get(ChildrenField);

                // Stored child entries are paired with the element's child fields by position, so
                // the i-th child field receives the i-th stored entry. Entries for which the cast
                // helper yields null are skipped, but they still consume their position.
                for (FormElement child : element.getChildFields()) {
                    FormFieldBase childEntity = (FormFieldBase) as(childObjects.get(i++),
                            FormFieldBase.class);
                    if (childEntity != null)
                        childEntity.ImportInto(parent, child, resources);
                }
            }
        }
    }

    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    // Field names are stored obfuscated and decoded when the class loads.
    static {
        TypeField = decode("");
        FieldFullNameField = decode("");
        RequiredField = decode("");
        ReadonlyField = decode("");
        ChildrenField = decode("");
        ChildIndexField = decode("");
        GroupField = decode("");
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, then interns the result. For
     * example, the character at index 7 uses 7 % 5 = 2, which picks key 70. Applying the same XOR
     * twice gives back the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 20;
                break;
            case 1:
                key = 2;
                break;
            case 2:
                key = 70;
                break;
            case 3:
                key = 44;
                break;
            default:
                key = 122;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
