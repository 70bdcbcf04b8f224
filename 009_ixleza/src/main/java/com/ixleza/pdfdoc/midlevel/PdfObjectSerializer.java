package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.internals.KidsList;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;

import org.joda.time.DateTime;

/**
 * Writes mid-level values in the form they take in a PDF file, and is the base of the objects that write
 * themselves.
 */
public abstract class PdfObjectSerializer {
    /**
     * Writes the object; when the writer holds a reference to it, as the definition of that indirect object.
     */
    public abstract void toStream(ObjectEntry entry, PdfDocumentWriter writer);

    /**
     * The integer of a set of flags, each constant standing for the bit of its ordinal.
     */
    public static int valueOf(EnumSet<? extends Enum<?>> flags) {
        // Ordinals must stay below 32, as the int shift uses only the low five bits. Ordinals 0
        // and 2 give 5.
        int value = 0;
        for (Enum<?> flag : flags) {
            value |= 1 << flag.ordinal();
        }
        return value;
    }

    /**
     * The PDF name of a constant: what its nameString() gives, else its name in camel case (RESET_FORM: ResetForm).
     */
    public static String nameOf(Enum<?> constant) {
        try {
            // Only a public nameString is found; any reflective failure falls back to the
            // camel-case name.
            return (String) constant.getClass().getMethod("nameString").invoke(constant);
        } catch (ReflectiveOperationException e) {
            StringBuilder sb = new StringBuilder();
            // Each part needs at least one character, so the constant's name may not start or end
            // with an underscore or hold two in a row.
            for (String part : constant.name().split("_")) {
                sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
            }
            return sb.toString();
        }
    }

    public static void writeName(String name, ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        StringBuilder sb = new StringBuilder("/");
        // Every byte outside printable ASCII, and each delimiter or '#', goes out as #XX: "A B"
        // gives /A#20B.
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c <= ' ' || c >= 127 || "#()<>[]{}/%".indexOf(c) >= 0) {
                sb.append(String.format("#%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        // Every token written here ends in a space, which separates it from the next one.
        writer.getWriter().print(sb.append(' ').toString());
    }

    public static void writeReferencedObject(Object obj, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        ObjectEntry ref = writer.getReference(obj);
        writer.getWriter().print(ref.getID() + " " + ref.getGeneration() + " R ");
    }

    public static void writeReferenceDefinitionBegin(Object obj, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        // The newline puts "obj" at the start of a line.
        writer.getWriter().print("\n");
        writer.beginWritingReferenceableObject(obj);
        ObjectEntry ref = writer.getReference(obj);
        writer.getWriter().print(ref.getID() + " " + ref.getGeneration() + " obj\n");
        // The encryption dictionary is written unencrypted; encryption resumes in
        // writeReferenceDefinitionEnd.
        if (obj == writer.getEncryption()) {
            writer.suspendEncryption();
        }
    }

    public static void writeReferenceDefinitionEnd(Object obj, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        writer.getWriter().print("\nendobj\n");
        if (obj == writer.getEncryption()) {
            writer.resumeEncryption();
        }
    }

    /**
     * Writes a value: a referenced object as its reference (or, given its own entry while unwritten, as its
     * definition), an object that writes itself through toStream, and numbers, booleans, strings, names, dates,
     * colours, rectangles, flag sets, arrays and lists as such.
     */
    public static void writeObject(Object value, ObjectEntry entry, PdfDocumentWriter writer, PdfPropertyInfo info)
            throws IOException {
        IndentedStreamWriter out = writer.getWriter();
        if (info == null) {
            info = new PdfPropertyInfo();
        }
        if (value != null && writer.hasReference(value)) {
            ObjectEntry ref = writer.getReference(value);
            // Only the entry being written, while still unwritten, becomes the definition;
            // everywhere else the value is written as `n g R`.
            if (ref != entry || !ref.isUnwritten()) {
                writeReferencedObject(value, entry, writer);
                return;
            }
            // Serializers and destinations write their own definition through toStream below. The
            // inner call gets no entry, so writeString does not encrypt its strings and the value
            // cannot meet its own entry again.
            if (!(value instanceof PdfObjectSerializer) && !(value instanceof Destination)) {
                writeReferenceDefinitionBegin(value, ref, writer);
                writeObject(value, null, writer, info);
                writeReferenceDefinitionEnd(value, ref, writer);
                return;
            }
        } else if (value instanceof PdfStream || value != null && info.has(PdfPropertyInfo.INDIRECT)) {
            writeReferencedObject(value, entry, writer);
            return;
        }
        // The order of these tests matters: Float, Double and BigDecimal come before Number so
        // that they keep their fraction, and the plain PdfObject case comes after all of its
        // subclasses.
        if (value == null || value instanceof PdfNull) {
            out.print("null ");
        } else if (value instanceof PdfObjectSerializer) {
            ((PdfObjectSerializer) value).toStream(entry, writer);
        } else if (value instanceof Destination) {
            ((Destination) value).toStream(entry, writer);
        } else if (value instanceof ObjectProxy) {
            ObjectProxy proxy = (ObjectProxy) value;
            // A proxy prefers its cross-reference entry, then its page; with neither it is null.
            if (proxy.getXrefEntry() != null) {
                out.print(proxy.getXrefEntry().getID() + " " + proxy.getXrefEntry().getGeneration() + " R ");
            } else if (proxy.getPage() != null) {
                writeReferencedObject(proxy.getPage(), entry, writer);
            } else {
                out.print("null ");
            }
        } else if (value instanceof String) {
            if (info.has(PdfPropertyInfo.NAME)) {
                writeName((String) value, entry, writer);
            } else {
                stringWriter((String) value, entry, writer, info);
            }
        } else if (value instanceof Boolean) {
            out.print(value + " ");
        } else if (value instanceof Float || value instanceof Double || value instanceof BigDecimal) {
            out.print(number(((Number) value).doubleValue()) + " ");
        } else if (value instanceof Number) {
            out.print(((Number) value).longValue() + " ");
        } else if (value instanceof EnumSet) {
            out.print(valueOf((EnumSet<? extends Enum<?>>) value) + " ");
        } else if (value instanceof Enum) {
            if (info.has(PdfPropertyInfo.INTEGER)) {
                // With the INTEGER flag an enum is written as its ordinal, otherwise as a name.
                out.print(((Enum<?>) value).ordinal() + " ");
            } else {
                writeName(nameOf((Enum<?>) value), entry, writer);
            }
        } else if (value instanceof byte[]) {
            writeString((byte[]) value, true, entry, writer);
        } else if (value instanceof DateTime) {
            stringWriter(date((DateTime) value), entry, writer, info);
        } else if (value instanceof Color) {
            // Alpha is dropped; components lie in 0..1, so Color.RED gives [ 1 0 0 ].
            float[] c = ((Color) value).getRGBColorComponents(null);
            writeArray(new double[] { c[0], c[1], c[2] }, entry, writer, info);
        } else if (value instanceof Rectangle2D.Float) {
            rectangleFloatWriter((Rectangle2D.Float) value, entry, writer, info);
        } else if (value instanceof PdfObjectDef) {
            out.print(value + " ");
        } else if (value instanceof PdfName) {
            writeName(((PdfName) value).getValue(), entry, writer);
        } else if (value instanceof PdfLiteralString) {
            writeString(((PdfLiteralString) value).getData(), false, entry, writer);
        } else if (value instanceof HexUtil) {
            writeString(((HexUtil) value).getData(), true, entry, writer);
        } else if (value instanceof PdfDictionary) {
            out.print("<< ");
            // Entries are written in the map's order; values are written with no property info.
            for (java.util.Map.Entry<String, PdfObject> e : ((PdfDictionary) value).getEntries().entrySet()) {
                writeName(e.getKey(), entry, writer);
                writeObject(e.getValue(), entry, writer, null);
            }
            out.print(">> ");
        } else if (value instanceof PdfArray) {
            PdfArray array = (PdfArray) value;
            out.print("[ ");
            for (int i = 0; i < array.length(); i++) {
                writeObject(array.get(i), entry, writer, null);
            }
            out.print("] ");
        } else if (value instanceof PdfBoolean) {
            out.print(((PdfBoolean) value).getValue() + " ");
        } else if (value instanceof PdfObject) {
            out.print(value + " ");
        } else {
            // Any other value must be a Collection or a Java array; Array.getLength throws
            // IllegalArgumentException for anything else.
            writeArray(value, entry, writer, info);
        }
    }

    /**
     * A PDF date, D:YYYYMMDDHHmmSS with the offset from UT as +HH'mm'.
     */
    static String date(DateTime time) {
        // The offset is in milliseconds; +05:30 gives 330 minutes and "+05'30'", -03:30 gives -210
        // and "-03'30'". The time is written in the DateTime's own zone.
        int minutes = time.getZone().getOffset(time) / 60000;
        return "D:" + time.toString("yyyyMMddHHmmss") + (minutes < 0 ? "-" : "+")
                + String.format("%02d'%02d'", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    private static String number(double d) {
        // Rounds the exact binary value half up to five places and strips trailing zeros, with no
        // exponent: 1.23456789 gives "1.23457", 1.0 gives "1", 1e-6 gives "0". NaN and infinity
        // throw NumberFormatException.
        return new BigDecimal(d).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Whether a number cannot be written: not a number or infinite.
     */
    public static boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    /**
     * Writes an array, a list or an array of numbers.
     */
    public static void writeArray(Object array, ObjectEntry entry, PdfDocumentWriter writer, PdfPropertyInfo info)
            throws IOException {
        PdfPropertyInfo element = new PdfPropertyInfo();
        // Only the NAME flag passes on to the elements, so a list of strings flagged NAME is
        // written as names.
        element.setFlags(info == null ? 0 : info.getFlags() & PdfPropertyInfo.NAME);
        writer.getWriter().print("[ ");
        if (array instanceof Collection) {
            for (Object item : (Collection<?>) array) {
                writeObject(item, entry, writer, element);
            }
        } else {
            for (int i = 0; i < Array.getLength(array); i++) {
                writeObject(Array.get(array, i), entry, writer, element);
            }
        }
        writer.getWriter().print("] ");
    }

    public static void rectangleFloatWriter(Rectangle2D.Float rect, ObjectEntry entry, PdfDocumentWriter writer,
            PdfPropertyInfo info) throws IOException {
        // The rectangle is written as its corners [x1 y1 x2 y2]: x 10, y 20, width 30, height 40
        // give [ 10 20 40 60 ].
        writeArray(new double[] { rect.x, rect.y, rect.x + rect.width, rect.y + rect.height }, entry, writer, info);
    }

    /**
     * Writes the key and the colour when the condition holds.
     *
     * @return whether it wrote them
     */
    public static boolean writeColorOptional(String name, Color color, ObjectEntry entry, PdfDocumentWriter writer,
            boolean condition, PdfPropertyInfo info) throws IOException {
        if (!condition || color == null) {
            return false;
        }
        writeName(name, entry, writer);
        writeObject(color, entry, writer, info);
        return true;
    }

    /**
     * Writes a text string: one byte per character when it can, else UTF-16 with its byte order mark.
     */
    public static void stringWriter(String value, ObjectEntry entry, PdfDocumentWriter writer, PdfPropertyInfo info)
            throws IOException {
        boolean latin = true;
        for (int i = 0; i < value.length(); i++) {
            // A single character at 256 or above sends the whole string to UTF-16BE with FE FF in
            // front.
            latin &= value.charAt(i) < 256;
        }
        byte[] data = latin ? value.getBytes(StandardCharsets.ISO_8859_1) : ("\uFEFF" + value)
                .getBytes(StandardCharsets.UTF_16BE);
        writeString(data, false, entry, writer);
    }

    /**
     * Writes a string, encrypted with the key of the indirect object that holds it while the writer encrypts;
     * encrypted data go out in hexadecimal.
     */
    static void writeString(byte[] data, boolean hex, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        // The key comes from the indirect object, so with no entry the string is written
        // unencrypted.
        if (writer.isEncrypting() && entry != null) {
            data = writer.encrypt(data, entry);
            // The ciphertext can hold any byte, so it always goes out in hexadecimal.
            hex = true;
        }
        if (hex) {
            writer.getWriter().print(PdfByteData.toPdfString(data, true) + " ");
            return;
        }
        StringBuilder sb = new StringBuilder("(");
        for (byte b : data) {
            int c = b & 0xFF;
            // Parentheses and backslash are escaped; other bytes outside printable ASCII are
            // written in three-digit octal, so a newline gives \012.
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append((char) c);
            } else if (c < ' ' || c > '~') {
                sb.append(String.format("\\%03o", c));
            } else {
                sb.append((char) c);
            }
        }
        writer.getWriter().print(sb.append(") ").toString());
    }

    /**
     * The value of a PDF object as the class; with no class, a hexadecimal string gives {@link PdfByteData}, an
     * array an Object[] and anything else its plain value.
     */
    public static Object fromFilePdfObject(PdfDocument document, PdfObject obj, Class<?> cls, boolean isChild,
            ObjectEntry entry) {
        if (cls == null) {
            cls = obj instanceof HexUtil ? PdfByteData.class : obj instanceof PdfArray ? Object[].class : Object.class;
        }
        // A dictionary becomes an object only when the class is a FieldParent.
        if (obj instanceof PdfDictionary && FieldParent.class.isAssignableFrom(cls)) {
            return FieldParent.fromFilePdfDict(document, (PdfDictionary) obj, cls, entry);
        }
        return FieldParent.toValue(document, obj, cls);
    }

    public static Object fromFilePdfObject(PdfDocument document, PdfObject obj, boolean isChild, ObjectEntry entry) {
        return fromFilePdfObject(document, obj, null, isChild, entry);
    }

    /**
     * The numbers of an array of numbers, or null when it holds anything else.
     */
    public static double[] doubleArrayFromArrayOfPdfNumber(Object value) {
        // The value must be a KidsList or an Object[], or the cast throws ClassCastException; an
        // empty one gives an empty array.
        Object[] items = value instanceof KidsList ? ((KidsList<?>) value).toArray() : (Object[]) value;
        double[] result = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            if (!(items[i] instanceof Number)) {
                return null;
            }
            result[i] = ((Number) items[i]).doubleValue();
        }
        return result;
    }

    /**
     * Sets a value that may be a string or a stream on the property that takes it.
     *
     * @return whether the value was either
     */
    public static boolean setStringOrStreamProperty(PropertyAccessor stringProperty, PropertyAccessor streamProperty,
            Object target, Object value) {
        // A string is tried first, so a value is never set on both properties.
        if (value instanceof String) {
            stringProperty.setValue(target, value);
            return true;
        }
        if (value instanceof PdfStream) {
            streamProperty.setValue(target, value);
            return true;
        }
        return false;
    }
}
