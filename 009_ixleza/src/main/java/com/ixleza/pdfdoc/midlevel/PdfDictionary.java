package com.ixleza.pdfdoc.midlevel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary; when it starts a stream, it also knows where the stream's data begin.
 */
public class PdfDictionary extends PdfObject {
    /**
     * LinkedHashMap keeps insertion order for writing and toString. Putting an existing key
     * replaces its value but keeps its place.
     */
    private final LinkedHashMap<String, PdfObject> entries = new LinkedHashMap<String, PdfObject>();
    private boolean isStream;
    /**
     * -1 until the data start is known; it has meaning only when isStream is true.
     */
    private long streamStart = -1;

    public final PdfObject get(String key) {
        return entries.get(key);
    }

    public final void put(String key, PdfObject value) {
        entries.put(key, value);
    }

    public final void put(PdfName key, PdfObject value) {
        entries.put(key.getValue(), value);
    }

    public final Map<String, PdfObject> getEntries() {
        return entries;
    }

    public final boolean getIsStream() {
        return isStream;
    }

    public final void setIsStream(boolean value) {
        isStream = value;
    }

    public final long getStreamStart() {
        return streamStart;
    }

    public final void setStreamStart(long value) {
        streamStart = value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.DICTIONARY;
    }

    @Override
    public String toString() {
        return entries.toString();
    }

    /**
     * The value of the key, a reference resolved through the document, as the class; null when it is not one.
     */
    public final <T extends PdfObject> T getAndDereference(Class<T> cls, PdfDocument document, String key,
            ObjectEntry entry) {
        PdfObject value = get(key);
        // Without a document a reference stays unresolved, so it gives null unless cls accepts
        // references.
        if (document != null) {
            value = document.resolve(value);
        }
        return cls.isInstance(value) ? cls.cast(value) : null;
    }
}
