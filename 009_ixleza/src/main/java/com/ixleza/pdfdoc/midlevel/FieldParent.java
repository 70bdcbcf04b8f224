package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.KidsList;

import java.awt.Color;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The base of the mid-level dictionary classes: each key of the dictionary that names a property of the class
 * sets that property; the other keys are kept, as values, in the extra entries.
 */
public class FieldParent {
    private static final Pattern DATE = Pattern.compile(
            "(?:D:)?(\\d{4})(\\d\\d)?(\\d\\d)?(\\d\\d)?(\\d\\d)?(\\d\\d)?(?:([Zz+-])(\\d\\d)?'?(\\d\\d)?'?)?.*");
    private final HashMap<String, Object> extraEntries = new HashMap<String, Object>();

    public final HashMap<String, Object> getExtraEntries() {
        return extraEntries;
    }

    /**
     * Builds an object of the class from the dictionary; with a document, references are resolved and a stream's
     * data read.
     *
     * @param entry the cross-reference entry of the dictionary when it is an indirect object, else null
     */
    public static FieldParent fromFilePdfDict(PdfDocument document, PdfDictionary dict, Class<?> cls,
            ObjectEntry entry) {
        FieldParent obj;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            obj = (FieldParent) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PdfException("cannot create " + cls.getName() + ": " + e);
        }
        if (document != null && entry != null) {
            document.registerObject(entry, obj);
        }
        obj.initializeFromDictionary(document, dict);
        if (obj instanceof PdfStream && dict.getIsStream() && document != null) {
            ((PdfStream) obj).setSource(document.readStreamData(dict, entry), document.resolve(dict.get("Filter")),
                    document.resolve(dict.get("DecodeParms")));
        }
        return obj;
    }

    public void initializeFromDictionary(PdfDocument document, PdfDictionary dict) {
        for (Map.Entry<String, PdfObject> e : dict.getEntries().entrySet()) {
            PropertyAccessor property = PropertyAccessor.fromName(getClass(), e.getKey());
            if (property != null && property.canWrite()) {
                Object value = toValue(document, e.getValue(), property.getValueType());
                if (value != null) {
                    property.setValue(this, value);
                }
            } else {
                extraEntries.put(e.getKey(), toValue(document, e.getValue(), Object.class));
            }
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type typeArgument(Type type) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                : Object.class;
    }

    /**
     * The value of a PDF object as the given type: numbers, booleans, strings, dates, colours, enumerations (by
     * name, or as flag sets from an integer), arrays, lists and mid-level objects; a reference that is not
     * resolved gives an {@link ObjectProxy} where any value is taken.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Object toValue(PdfDocument document, PdfObject value, Type type) {
        Class<?> cls = rawClass(type);
        if (value instanceof PdfObjectDef && cls != PdfObjectDef.class) {
            PdfObjectDef ref = (PdfObjectDef) value;
            if (document == null) {
                return null;
            }
            if (cls == Object.class || cls == ObjectProxy.class) {
                ObjectEntry entry = document.getXrefTable().get(ref.getId(), ref.getGeneration());
                return entry == null ? null : document.getProxyCache().getProxy(entry);
            }
            if (FieldParent.class.isAssignableFrom(cls)) {
                return document.getObject(ref.getId(), ref.getGeneration(), cls);
            }
            value = document.getObject(ref.getId(), ref.getGeneration());
        }
        if (value == null || value instanceof PdfNull) {
            return null;
        }
        if (cls != Object.class && cls.isInstance(value)) {
            return value;
        }
        if (value instanceof PdfDictionary) {
            if (cls == Object.class) {
                cls = ((PdfDictionary) value).getIsStream() ? PdfStream.class : FieldParent.class;
            }
            return FieldParent.class.isAssignableFrom(cls)
                    ? fromFilePdfDict(document, (PdfDictionary) value, cls, null) : null;
        }
        if (value instanceof PdfArray) {
            PdfArray array = (PdfArray) value;
            if (cls == Color.class) {
                float[] c = new float[array.length()];
                for (int i = 0; i < c.length; i++) {
                    c[i] = (float) ((PdfNumber) array.get(i)).getDValue();
                }
                return c.length == 3 ? new Color(c[0], c[1], c[2]) : c.length == 1 ? new Color(c[0], c[0], c[0]) : null;
            }
            if (cls.isArray()) {
                Object result = Array.newInstance(cls.getComponentType(), array.length());
                for (int i = 0; i < array.length(); i++) {
                    Array.set(result, i, toValue(document, array.get(i), cls.getComponentType()));
                }
                return result;
            }
            if (cls.isAssignableFrom(KidsList.class)) {
                KidsList list = new KidsList();
                for (int i = 0; i < array.length(); i++) {
                    list.add(toValue(document, array.get(i), typeArgument(type)));
                }
                return list;
            }
            return null;
        }
        if (value instanceof PdfNumber) {
            PdfNumber n = (PdfNumber) value;
            if (cls == int.class || cls == Integer.class) {
                return n.getIValue();
            }
            if (cls == long.class || cls == Long.class) {
                return (long) n.getDValue();
            }
            if (cls == double.class || cls == Double.class) {
                return n.getDValue();
            }
            if (cls == EnumSet.class) {
                Class<Enum> element = (Class<Enum>) rawClass(typeArgument(type));
                EnumSet set = EnumSet.noneOf(element);
                for (Enum constant : element.getEnumConstants()) {
                    if (((long) n.getDValue() & 1L << constant.ordinal()) != 0) {
                        set.add(constant);
                    }
                }
                return set;
            }
            if (cls == Object.class) {
                return n.getDValue() == n.getIValue() ? (Object) n.getIValue() : (Object) n.getDValue();
            }
            return null;
        }
        if (value instanceof PdfBoolean) {
            return cls == boolean.class || cls == Boolean.class || cls == Object.class
                    ? ((PdfBoolean) value).getValue() : null;
        }
        if (value instanceof PdfName) {
            String name = ((PdfName) value).getValue();
            if (cls == String.class) {
                return name;
            }
            if (cls.isEnum()) {
                for (Object constant : cls.getEnumConstants()) {
                    if (((Enum) constant).name().equals(name)) {
                        return constant;
                    }
                }
                return null;
            }
            return cls == Object.class ? value : null;
        }
        byte[] data = value instanceof HexUtil ? ((HexUtil) value).getData()
                : value instanceof PdfLiteralString ? ((PdfLiteralString) value).getData() : null;
        if (data == null) {
            return null;
        }
        if (cls == byte[].class) {
            return data;
        }
        if (cls == HexUtil.class) {
            return new HexUtil(data);
        }
        if (cls == DateTime.class) {
            return toDate(HexUtil.toText(data));
        }
        return cls == String.class || cls == Object.class ? HexUtil.toText(data) : null;
    }

    /**
     * Reads a PDF date (D:YYYYMMDDHHmmSSOHH'mm'), or gives null.
     */
    public static DateTime toDate(String text) {
        Matcher m = DATE.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) {
            f[i] = m.group(i + 1) == null ? (i == 1 || i == 2 ? 1 : 0) : Integer.parseInt(m.group(i + 1));
        }
        DateTimeZone zone = DateTimeZone.UTC;
        if (m.group(7) != null && m.group(8) != null && !"Zz".contains(m.group(7))) {
            int minutes = Integer.parseInt(m.group(8)) * 60 + (m.group(9) == null ? 0 : Integer.parseInt(m.group(9)));
            zone = DateTimeZone.forOffsetMillis((m.group(7).equals("-") ? -minutes : minutes) * 60000);
        }
        try {
            return new DateTime(f[0], f[1], f[2], f[3], f[4], f[5], zone);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
