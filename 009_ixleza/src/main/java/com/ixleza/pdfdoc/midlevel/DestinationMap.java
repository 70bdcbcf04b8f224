/*
 * Looks up named destinations in a dictionary captured by initializeFromDictionary, which must run
 * before lookUp can find anything. It first tries the name as a direct key, then searches the
 * dictionary as the root of a name tree.
 */
package com.ixleza.pdfdoc.midlevel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Named destinations: the catalog's Dests dictionary or a name tree of destinations.
 */
public class DestinationMap extends FieldParent {
    private PdfDocument document;
    private PdfDictionary dictionary;

    @Override
    public void initializeFromDictionary(PdfDocument document, PdfDictionary dict) {
        super.initializeFromDictionary(document, dict);
        this.document = document;
        this.dictionary = dict;
    }

    /**
     * The destination with the name, or null.
     */
    public ExplicitDestination lookUp(String name) {
        if (dictionary == null) {
            return null;
        }
        // A direct key hit covers the Dests form; otherwise the name is matched by its ISO-8859-1
        // bytes, in which characters outside that set become question marks.
        PdfObject value = dictionary.get(name);
        if (value == null) {
            value = find(dictionary, name.getBytes(StandardCharsets.ISO_8859_1));
        }
        // Each hit yields a new ExplicitDestination around the found value.
        return value == null ? null : new ExplicitDestination(value, document, null);
    }

    private PdfObject find(PdfDictionary node, byte[] name) {
        PdfObject names = document.resolve(node.get("Names"));
        if (names instanceof PdfArray) {
            PdfArray pairs = (PdfArray) names;
            // Names holds key and value pairs; a trailing unpaired key is ignored, as are keys
            // that are neither HexUtil nor PdfLiteralString.
            for (int i = 0; i + 1 < pairs.length(); i += 2) {
                PdfObject key = pairs.get(i);
                byte[] data = key instanceof HexUtil ? ((HexUtil) key).getData()
                        : key instanceof PdfLiteralString ? ((PdfLiteralString) key).getData() : null;
                if (data != null && Arrays.equals(data, name)) {
                    return pairs.get(i + 1);
                }
            }
        }
        PdfObject kids = document.resolve(node.get("Kids"));
        // Kids are searched depth first in order, skipping entries that are not dictionaries, and
        // the first match wins.
        for (int i = 0; kids instanceof PdfArray && i < ((PdfArray) kids).length(); i++) {
            PdfObject kid = document.resolve(((PdfArray) kids).get(i));
            PdfObject found = kid instanceof PdfDictionary ? find((PdfDictionary) kid, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
