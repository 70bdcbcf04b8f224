/*
 * Maps PDF dictionaries to mid-level objects and back by reflection. Reading starts at
 * fromFilePdfDict, which builds the class through its no-argument constructor and calls
 * initializeFromDictionary. There, each key that names a writable property is converted by toValue
 * to that property's type, and every other key goes into extraEntries. Writing starts at toStream:
 * writeProperties prints the annotated getters' values, then the extra entries whose keys no
 * property has, and writeData follows. Subclasses steer both directions through getSuggestedType,
 * initializePropertyFromRealizedObject, isPropertyCustomStreamed, writeCustomProperty, writeData
 * and static default<Name>() methods.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.TypeDescriptor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.KidsList;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The base of the mid-level dictionary classes: each key of the dictionary that names a property of the class
 * sets that property; the other keys are kept, as values, in the extra entries.
 */
public class FieldParent extends PdfObjectSerializer implements Cloneable {
    /**
     * Groups 1 to 6 are year, month, day, hour, minute and second, each optional after the year;
     * group 7 is the zone sign or Z, groups 8 and 9 the offset hours and minutes, with optional
     * apostrophes; the trailing .* accepts anything after.
     */
    private static final Pattern DATE = Pattern.compile(
            "(?:D:)?(\\d{4})(\\d\\d)?(\\d\\d)?(\\d\\d)?(\\d\\d)?(\\d\\d)?(?:([Zz+-])(\\d\\d)?'?(\\d\\d)?'?)?.*");
    /**
     * Keys that matched no writable property, stored as converted values; writeProperties writes
     * them after the properties unless a property has the same key.
     */
    private HashMap<String, Object> extraEntries = new HashMap<String, Object>();
    private boolean delayWriting;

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
            // Needs a no-argument constructor; setAccessible lets a non-public one be used, and
            // any reflection failure becomes a PdfException naming the class.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            obj = (FieldParent) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PdfException("cannot create " + cls.getName() + ": " + e);
        }
        // Only an indirect object read with a document is registered, and this happens before its
        // entries are converted, which may themselves resolve references.
        if (document != null && entry != null) {
            document.registerObject(entry, obj);
        }
        obj.initializeFromDictionary(document, dict);
        // Stream data is attached only when the class is a PdfStream, the dictionary was parsed as
        // a stream and a document can read it; Filter and DecodeParms are resolved first.
        if (obj instanceof PdfStream && dict.getIsStream() && document != null) {
            ((PdfStream) obj).setSource(document.readStreamData(dict, entry), document.resolve(dict.get("Filter")),
                    document.resolve(dict.get("DecodeParms")));
        }
        return obj;
    }

    public void initializeFromDictionary(PdfDocument document, PdfDictionary dict) {
        // A key whose writable property gets null from toValue, such as a reference read without a
        // document, is neither set nor kept as an extra entry.
        for (Map.Entry<String, PdfObject> e : dict.getEntries().entrySet()) {
            PropertyAccessor property = PropertyAccessor.fromName(getClass(), e.getKey());
            if (property != null && property.canWrite()) {
                initializeProperty(document, e.getKey(), property, propertyInfo(getClass(), e.getKey()), e.getValue(),
                        false, dict, null);
            } else {
                // Converted as Object: numbers become Integer or Double, strings become text,
                // names stay PdfName, arrays become KidsList, dictionaries become FieldParent or
                // PdfStream, and references become proxies.
                extraEntries.put(e.getKey(), toValue(document, e.getValue(), Object.class));
            }
        }
    }

    /**
     * Gives the raw class of a generic type, the class itself, or Object for anything else, such
     * as a type variable.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    /**
     * Gives FieldFlag for EnumSet<FieldFlag>, and Object when the type is not generic.
     */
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
        // A reference is resolved first unless the reference itself is asked for; without a
        // document nothing resolves and null is returned.
        if (value instanceof PdfObjectDef && cls != PdfObjectDef.class) {
            PdfObjectDef ref = (PdfObjectDef) value;
            if (document == null) {
                return null;
            }
            // An untyped target gets a proxy for the cross-reference entry rather than the object
            // read; a missing entry gives null.
            if (cls == Object.class || cls == ObjectProxy.class) {
                ObjectEntry entry = document.getXrefTable().get(ref.getId(), ref.getGeneration());
                return entry == null ? null : document.getProxyCache().getProxy(entry);
            }
            // Mid-level classes are asked of the document by class; any other target continues
            // below with the plain object the reference names.
            if (FieldParent.class.isAssignableFrom(cls)) {
                return document.getObject(ref.getId(), ref.getGeneration(), cls);
            }
            value = document.getObject(ref.getId(), ref.getGeneration());
        }
        if (value == null || value instanceof PdfNull) {
            return null;
        }
        // A value that already is the requested class is returned unchanged; Object is excluded,
        // since every value would match it and none would be converted.
        if (cls != Object.class && cls.isInstance(value)) {
            return value;
        }
        if (Destination.class.isAssignableFrom(cls) && document != null) {
            return new ExplicitDestination(value, document, null);
        }
        // A lone object for a KidsList property is wrapped in a one-item array, so a single name
        // or dictionary reads as a list of one.
        if (KidsList.class.isAssignableFrom(cls) && !(value instanceof PdfArray)) {
            PdfArray single = new PdfArray();
            single.add(value);
            value = single;
        }
        if (value instanceof PdfDictionary) {
            // An untyped dictionary becomes a PdfStream or a plain FieldParent by its stream flag;
            // a non-mid-level target gives null, and no entry is passed, so nothing built here is
            // registered.
            if (cls == Object.class) {
                cls = ((PdfDictionary) value).getIsStream() ? PdfStream.class : FieldParent.class;
            }
            return FieldParent.class.isAssignableFrom(cls)
                    ? fromFilePdfDict(document, (PdfDictionary) value, cls, null) : null;
        }
        if (value instanceof PdfArray) {
            PdfArray array = (PdfArray) value;
            // Corners may come in any order: [100 200 50 20] gives x 50, y 20, width 50 and height
            // 180.
            if ((cls == Rectangle2D.class || cls == Rectangle2D.Float.class) && array.length() == 4) {
                double[] r = (double[]) toValue(document, array, double[].class);
                return new Rectangle2D.Float((float) Math.min(r[0], r[2]), (float) Math.min(r[1], r[3]),
                        (float) Math.abs(r[2] - r[0]), (float) Math.abs(r[3] - r[1]));
            }
            // Each item is cast to PdfNumber; three channels give RGB, one gives gray, and any
            // other count, such as four, gives null.
            if (cls == Color.class) {
                float[] c = new float[array.length()];
                for (int i = 0; i < c.length; i++) {
                    c[i] = (float) ((PdfNumber) array.get(i)).getValue();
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
            // Items use the declared element type, so a KidsList<Object> holds them converted as
            // in the untyped cases.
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
                return (long) n.getValue();
            }
            if (cls == double.class || cls == Double.class) {
                return n.getValue();
            }
            if (cls == float.class || cls == Float.class) {
                return (float) n.getValue();
            }
            // Taken by ordinal, so 2 gives the third constant; an ordinal out of range falls
            // through and gives null.
            if (cls.isEnum() && n.getIValue() >= 0 && n.getIValue() < cls.getEnumConstants().length) {
                return cls.getEnumConstants()[n.getIValue()];
            }
            // A constant is in the set when the bit at its ordinal is on: for EnumSet<FieldFlag>,
            // 4097 has bits 0 and 12 and gives READ_ONLY and MULTILINE.
            if (cls == EnumSet.class) {
                Class<Enum> element = (Class<Enum>) rawClass(typeArgument(type));
                EnumSet set = EnumSet.noneOf(element);
                for (Enum constant : element.getEnumConstants()) {
                    if (((long) n.getValue() & 1L << constant.ordinal()) != 0) {
                        set.add(constant);
                    }
                }
                return set;
            }
            if (cls == Object.class) {
                // Untyped numbers become Integer when getValue equals getIValue, and Double
                // otherwise.
                return n.getValue() == n.getIValue() ? (Object) n.getIValue() : (Object) n.getValue();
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
            // A constant matches by its Java name or by the name nameOf gives it; no match gives
            // null.
            if (cls.isEnum()) {
                for (Object constant : cls.getEnumConstants()) {
                    if (((Enum) constant).name().equals(name) || nameOf((Enum) constant).equals(name)) {
                        return constant;
                    }
                }
                return null;
            }
            // Untyped names stay PdfName objects, which keeps them apart from text strings, which
            // come back as String.
            return cls == Object.class ? value : null;
        }
        // Only hexadecimal and literal strings carry bytes; any other object reaching here gives
        // null.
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
        if (cls == PdfByteData.class) {
            PdfByteData bytes = new PdfByteData();
            bytes.setData(data);
            return bytes;
        }
        if (cls == DateTime.class) {
            return toDate(HexUtil.toText(data));
        }
        // Text decodes as UTF-16BE after an FE FF byte order mark, and as one character per byte
        // otherwise.
        return cls == String.class || cls == Object.class ? HexUtil.toText(data) : null;
    }

    /**
     * Reads a PDF date (D:YYYYMMDDHHmmSSOHH'mm'), or gives null.
     */
    public static DateTime toDate(String text) {
        // The trimmed text must match in full; the D: prefix is optional, a missing month or day
        // counts as 1 and a missing time field as 0.
        Matcher m = DATE.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) {
            f[i] = m.group(i + 1) == null ? (i == 1 || i == 2 ? 1 : 0) : Integer.parseInt(m.group(i + 1));
        }
        // UTC stays for Z, for no zone and for a sign without hours; +05'30' gives 5 × 60 + 30 =
        // 330 minutes, an offset of 19,800,000 ms, and a minus sign negates it.
        DateTimeZone zone = DateTimeZone.UTC;
        if (m.group(7) != null && m.group(8) != null && !"Zz".contains(m.group(7))) {
            int minutes = Integer.parseInt(m.group(8)) * 60 + (m.group(9) == null ? 0 : Integer.parseInt(m.group(9)));
            zone = DateTimeZone.forOffsetMillis((m.group(7).equals("-") ? -minutes : minutes) * 60000);
        }
        // A field out of range, such as month 13, makes the DateTime constructor throw, and null
        // is returned.
        try {
            return new DateTime(f[0], f[1], f[2], f[3], f[4], f[5], zone);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Sets a property from its PDF object; the class may suggest the type to build.
     */
    protected void initializeProperty(PdfDocument document, String name, PropertyAccessor property,
            PdfPropertyInfo info, PdfObject pdfObject, boolean isChild, PdfDictionary dict, ObjectEntry entry) {
        // The subclass's suggestion wins over the property's declared type; a null result leaves
        // the property as it was.
        Class<?> suggested = getSuggestedType(document, name, new TypeDescriptor(getClass()), pdfObject, dict, entry);
        Object value = toValue(document, pdfObject, suggested != null ? suggested : property.getValueType());
        if (value != null) {
            initializePropertyFromRealizedObject(document, name, property, info, value);
        }
    }

    /**
     * Sets a property from the value built for it.
     *
     * @return whether the value was taken
     */
    protected boolean initializePropertyFromRealizedObject(PdfDocument document, String name,
            PropertyAccessor property, PdfPropertyInfo info, Object value) {
        // Always sets and accepts here; an override may take the value another way and report
        // false.
        property.setValue(this, value);
        return true;
    }

    /**
     * The class to build a property's value as, or null for the property's own type.
     */
    protected Class<?> getSuggestedType(PdfDocument document, String propertyPath, TypeDescriptor referencingClass,
            PdfObject pdfObject, PdfDictionary dict, ObjectEntry objectEntry) {
        return null;
    }

    /**
     * Takes the entries of a dictionary read as another class.
     */
    public void initializeFromPdfDictionary(FieldParent other) {
        // Only extra entries are copied, and a key already present is overwritten by the other
        // object's value.
        extraEntries.putAll(other.getExtraEntries());
    }

    public final boolean getDelayWriting() {
        return delayWriting;
    }

    public final void setDelayWriting(boolean value) {
        delayWriting = value;
    }

    @Override
    public Object clone() {
        try {
            // The copy gets its own extraEntries map holding the same values, so adding or
            // removing keys on one leaves the other unchanged.
            FieldParent copy = (FieldParent) super.clone();
            copy.extraEntries = new HashMap<String, Object>(extraEntries);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /**
     * The writing flags of the property, from its getter's {@link PdfProperty}; null when it has none.
     */
    static PdfPropertyInfo propertyInfo(Class<?> cls, String name) {
        // Finds only a public get<Name> method with no parameters, skipping bridge methods; a
        // property with only an is<Name> getter gives null.
        for (Method m : cls.getMethods()) {
            if (m.getParameterCount() == 0 && m.getName().equals("get" + name) && !m.isBridge()) {
                return PdfPropertyInfo.of(m);
            }
        }
        return null;
    }

    /**
     * Writes the dictionary (with its stream data), as the definition of its indirect object when the writer
     * holds a reference to it.
     */
    @Override
    public void toStream(ObjectEntry entry, PdfDocumentWriter writer) {
        try {
            // When the writer holds a reference to this object, the entry becomes the writer's and
            // the dictionary is wrapped in that object's definition.
            boolean definition = writer.hasReference(this);
            if (definition) {
                entry = writer.getReference(this);
                writeReferenceDefinitionBegin(this, entry, writer);
            }
            writer.getWriter().print("<< ");
            writeProperties(entry, writer);
            writer.getWriter().print(">> ");
            // Written after the closing >> so that any data follows its dictionary.
            writeData(entry, writer);
            if (definition) {
                writeReferenceDefinitionEnd(this, entry, writer);
            }
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    void writeData(ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
    }

    /**
     * Writes the keys: the properties that have a {@link PdfProperty} ("Type" first, the others by name), then
     * the extra entries.
     */
    protected void writeProperties(ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        // Sorted by key, with Type stored under the empty key so it comes before every other name;
        // the prefix cut is two letters for is<Name> and three otherwise.
        TreeMap<String, Method> getters = new TreeMap<String, Method>();
        for (Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(PdfProperty.class) && m.getParameterCount() == 0 && !m.isBridge()) {
                String name = m.getName().substring(m.getName().startsWith("is") ? 2 : 3);
                getters.put(name.equals("Type") ? "" : name, m);
            }
        }
        // Keeps that order with the real names, and is passed to each write call so one property
        // can consult the others.
        LinkedHashMap<String, PdfPropertyValue> properties = new LinkedHashMap<String, PdfPropertyValue>();
        for (Method m : getters.values()) {
            String name = m.getName().substring(m.getName().startsWith("is") ? 2 : 3);
            properties.put(name, new PdfPropertyValue(PropertyAccessor.invoke(m, this), PdfPropertyInfo.of(m)));
        }
        for (Map.Entry<String, PdfPropertyValue> p : properties.entrySet()) {
            PdfPropertyInfo info = p.getValue().getInfo();
            if (isPropertyCustomStreamed(p.getKey(), info)) {
                writeCustomProperty(p.getKey(), p.getValue().getValue(), info, properties, entry, writer);
            } else {
                writeProperty(p.getKey(), p.getValue().getValue(), info, properties, entry, writer);
            }
        }
        // Extra entries follow in HashMap order; a key any annotated getter has is skipped even
        // when that property was not written, so the property wins.
        for (Map.Entry<String, Object> e : extraEntries.entrySet()) {
            if (!properties.containsKey(e.getKey())) {
                writeName(e.getKey(), entry, writer);
                writeObject(e.getValue(), entry, writer, null);
            }
        }
    }

    protected boolean isPropertyCustomStreamed(String propertyName, PdfPropertyInfo info) {
        return info.has(PdfPropertyInfo.CUSTOM);
    }

    /**
     * Writes a property the class writes itself; here, as any other.
     *
     * @return whether the key was written
     */
    protected boolean writeCustomProperty(String name, Object value, PdfPropertyInfo info,
            HashMap<String, PdfPropertyValue> properties, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        return writeProperty(name, value, info, properties, entry, writer);
    }

    /**
     * Writes the key and its value, unless {@link #hasOptionalValue} leaves it out; a key newer than the
     * document's version goes through the writer's version check.
     */
    protected boolean writeProperty(String name, Object value, PdfPropertyInfo info,
            HashMap<String, PdfPropertyValue> properties, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        if (!hasOptionalValue(name, value, info)) {
            return false;
        }
        // A key with a version, such as DS at 1.5, goes through the writer's version check before
        // it is written; version 0 skips the check.
        if (info.getVersion() > 0) {
            writer.conditionallyThrowOnBadVersion(info.getVersion());
        }
        writeName(name, entry, writer);
        writeObject(value, entry, writer, info);
        return true;
    }

    /**
     * Whether the value is written: never null; an optional one not when it is empty or equals the default
     * that the class's static default&lt;Name&gt;() gives.
     */
    protected boolean hasOptionalValue(String name, Object value, PdfPropertyInfo info) {
        if (value == null) {
            return false;
        }
        if (!info.has(PdfPropertyInfo.OPTIONAL)) {
            return true;
        }
        // An optional empty collection, such as an empty LE list, is left out.
        if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            return false;
        }
        try {
            // The default comes from a public default<Name>() on the runtime class, invoked as
            // static: an optional CP of "Inline" equals MLLineAnnot.defaultCP() and is left out;
            // without such a method the value is written.
            Method defaultMethod = getClass().getMethod("default" + name);
            return !value.equals(defaultMethod.invoke(null));
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }
}
