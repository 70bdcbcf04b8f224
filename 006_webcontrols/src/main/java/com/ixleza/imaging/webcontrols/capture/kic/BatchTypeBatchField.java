/*
 * Holds one batch field as JAXB reads it from or writes it to XML. Each public field is bound to a
 * named attribute, and any other attributes are collected in a map. All values stay strings.
 * Validate checks the required flag and, for one field type name, whether the value parses as a
 * date in the default locale's SHORT style. Messages and the compared names come from a table the
 * static initializer builds once.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

/**
 * FIELD access binds the public fields directly, so the attribute annotations define the XML form
 * and no getters are needed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BatchTypeBatchField {
    @XmlAttribute(name = "Name")
    public String name = null;
    @XmlAttribute(name = "Value")
    public String value = null;
    @XmlAttribute(name = "Required")
    public String required = null;
    @XmlAttribute(name = "Hidden")
    public String hidden = null;
    @XmlAttribute(name = "FieldTypeName")
    public String fieldTypeName = null;

    /**
     * Receives attributes that none of the fields above bind, keyed by qualified name, so they are
     * kept rather than dropped.
     */
    @XmlAnyAttribute
    public Map<QName, String> xmlAnyAttribute = null;

    private final static String[] strings;

    static {
        // Fills six slots: step -1 stores slot 0, cases 0 to 4 store slots 1 to 5, and case 4
        // publishes the array.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            char[] buffer = chars;
            boolean ready;
            if (length <= 1)
                ready = false;
            else
                ready = true;
            for (; ; ) {
                if (!ready) {
                    char[] work = buffer;
                    int at = pos;
                    // each pass unmasks one character with a five-value rotating key
                    while (at < length) {
                        char c = work[at];
                        int mask;
                        switch (pos % 5) {
                            default:
                                mask = 8;
                                break;

                            case 0:
                                mask = 47;
                                break;

                            case 1:
                                mask = 103;
                                break;

                            case 2:
                                mask = 85;
                                break;

                            case 3:
                                mask = 126;
                                break;
                        }
                        work[at] = (char) (c ^ mask);
                        pos++;
                        // Stops after one character so the outer loop can check whether the whole
                        // string is done.
                        if (length != 0)
                            break;
                        work = buffer;
                        at = length;
                    }
                    ready = true;
                    continue;
                }
                if (length <= pos) {
                    String value = (new String(buffer)).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;

                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;

                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;

                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;

                        case 4:
                            target[index] = value;
                            strings = decoded;
                            break decode;

                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                ready = false;
            }
        }
    }

    /**
     * Unlike parseDate in BatchFieldDefinitionValidation, this uses parse(String), which throws
     * ParseException only when the start of the text cannot be read, so text after a valid date is
     * accepted. A null date returns without error.
     */
    private void parseDate(String date, Locale locale)

            throws ParseException {
        DateFormat df = null;
        if (date == null)
            return;
        if (null != locale)
            df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        else
            df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

        df.setLenient(false);

        df.parse(date);
    }

    /**
     * Throws on the first problem: first a required field with a null or empty value, then a
     * failed date parse. Any exception inside the try becomes the parse message, including a
     * NullPointerException when fieldTypeName is null. Values of other field types are not
     * checked.
     */
    public void Validate() throws IllegalArgumentException {

        if (required != null && required.toLowerCase().equals(strings[3]))
            if (value == null || value.length() == 0)
                throw new IllegalArgumentException(strings[2] + name + strings[1]);

        try {
            // Passes a null locale, so the default locale decides the date format.
            if (fieldTypeName.equals(strings[5]))
                parseDate(value, null);
        } catch (Exception ex) {
            // The message joins slot 4, the field name, slot 0 and the raw value.
            throw new IllegalArgumentException(strings[4] + name + strings[0] + value);
        }
    }
}
