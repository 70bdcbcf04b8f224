/*
 * Checks the batch fields of one batch, each a BatchTypeBatchField keyed by name, against a
 * locale. validateBatchFields runs validateField on every field and gathers the names of those
 * that fail into a single IllegalArgumentException, so one call reports all bad fields rather than
 * just the first. validateField first enforces the required flag and then, for a non-empty value,
 * tries to parse it according to its field type name. It uses parseDate for two of those type
 * names. Messages and type names come from a strings table that the static initializer fills when
 * the class loads.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class BatchFieldDefinitionValidation {
    /**
     * Holds type names and message fragments at fixed positions; it is assigned once, after the
     * initializer has filled all 13 slots.
     */
    private final static String[] strings;

    static {
        // Uses the same slot-by-slot fill as the other tables: step -1 stores slot 0, cases 0
        // through 11 store slots 1 through 12, and case 11 publishes the array.
        String[] decoded = new String[13];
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
                                mask = 18;
                                break;

                            case 0:
                                mask = 6;
                                break;

                            case 1:
                                mask = 88;
                                break;

                            case 2:
                                mask = 97;
                                break;

                            case 3:
                                mask = 69;
                                break;
                        }
                        work[at] = (char) (c ^ mask);
                        pos++;
                        // Stops after one character so the outer loop can run its completion check
                        // between characters.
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
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;

                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;

                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;

                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;

                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;

                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;

                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decode;

                        case 11:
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

    public static void validateBatchFields(LinkedHashMap<String, BatchTypeBatchField> batchFields, Locale locale) {
        //' this function is used to validate all of the batch fields for a given batch.
        //' it will throw an exception if any of the batch
        //' fields are not valid
        StringBuilder errors = new StringBuilder();
        // Keys are copied into a list, so fields are visited in the map's insertion order, which
        // is also the order their names appear in the message.
        List<String> keys = new ArrayList<String>(batchFields.keySet());
        for (int i = 0; i < keys.size(); i++) {
            BatchTypeBatchField field = batchFields.get(keys.get(i));
            // Any exception, not only IllegalArgumentException, counts as a failure. Only the
            // field name is kept, the detail message is dropped, and checking continues with the
            // next field.
            try {
                validateField(field, locale);
            } catch (Exception e) {
                errors.append(field.name + "");
            }
        }

        // Nothing is thrown when no field failed. Otherwise the last character of the collected
        // text is cut, and the text from slot 12 is put in front.
        if (errors.length() > 0) {
            errors.setLength(errors.length() - 1);
            throw new IllegalArgumentException(strings[12] + errors.toString());
        }
    }

    /**
     * Throws on the first problem found. The required check runs outside the try, so its message
     * reaches the caller unchanged. Any failure inside the try becomes the parse-failure message,
     * including a NullPointerException from a null fieldTypeName.
     */
    private static void validateField(BatchTypeBatchField field, Locale locale)
            throws IllegalArgumentException {
        // The required flag is lowercased before comparing, so its case does not matter, and a
        // null flag means the field is not required. A required field with a null or empty value
        // fails here.
        if (field.required != null && field.required.toLowerCase().equals(strings[2]))
            if (field.value == null || field.value.length() == 0)
                throw new IllegalArgumentException(strings[0] + field.name + strings[10]);

        // Empty values skip the type checks, so an optional field may be left blank. A type name
        // that no branch matches is accepted without checking.
        if (field.value != null && field.value.length() != 0) {
            try {
                // Two type names share the date check. Three are checked with Double.parseDouble,
                // where "1e3" passes and "12abc" throws NumberFormatException. One uses
                // Float.parseFloat. One is parsed as currency in the given or default locale, and
                // NumberFormat.parse only needs the start of the text to parse.
                if (field.fieldTypeName.equals(strings[9]))
                    parseDate(field.value, locale);
                else if (field.fieldTypeName.equals(strings[3]))
                    parseDate(field.value, locale);
                else if (field.fieldTypeName.equals(strings[8]) || field.fieldTypeName.equals(strings[7]) || field.fieldTypeName.equals(strings[6]))
                    Double.parseDouble(field.value);
                else if (field.fieldTypeName.equals(strings[11]))
                    Float.parseFloat(field.value);
                else if (field.fieldTypeName.equals(strings[1]))
                    NumberFormat.getCurrencyInstance(locale != null ? locale : Locale.getDefault()).parse(field.value);
            } catch (Exception ex) {
                // The message joins slot 5, the field name, slot 4 and the raw value.
                throw new IllegalArgumentException(strings[5] + field.name + strings[4] + field.value);
            }
        }
    }

    /**
     * Accepts a date only if the locale's SHORT style parses the whole string. The parse is
     * non-lenient, so out-of-range parts such as a thirteenth month fail. A null date returns at
     * once, and a null locale falls back to the default locale.
     */
    private static void parseDate(String date, Locale locale)

            throws ParseException {
        DateFormat df = null;
        if (date == null)
            return;
        if (null != locale)
            df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        else
            df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        df.setLenient(false);
        // parse(String, ParsePosition) does not throw; on failure it leaves the index at 0, and on
        // success it moves the index past the consumed text.
        ParsePosition position = new ParsePosition(0);
        df.parse(date, position);
        // Catches both outright failure and trailing text: if the pattern consumes 6 of 7
        // characters, 6 < 7 and a ParseException is thrown.
        if (position.getIndex() < date.length())
            throw new ParseException(date, position.getIndex());
    }
}
