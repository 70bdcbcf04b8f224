package com.ixleza.pdfdoc.generating.resourcehandling;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The names of a document's resource objects, so that an object has one name on every page that uses it.
 */
public class DocumentResourceMap {
    /**
     * Keyed by identity, so two equal but distinct objects get separate names.
     */
    private final IdentityHashMap<Object, String> names = new IdentityHashMap<Object, String>();
    private final HashSet<String> used = new HashSet<String>();

    /**
     * The object's name in the document, or a new one where that name is taken locally.
     */
    public String nameFor(Object value, String prefix, Set<String> reserved) {
        String name = names.get(value);
        // A name that imported content takes locally is not reused; the object gets a fresh name
        // for this page.
        if (name != null && !reserved.contains(name)) {
            return name;
        }
        int n = 1;
        // Counts from 1, past names used anywhere in the document: with F1 and F2 used, prefix F
        // gives F3.
        while (used.contains(prefix + n) || reserved.contains(prefix + n)) {
            n++;
        }
        name = prefix + n;
        used.add(name);
        // The first name stays the object's document name, and a page-specific rename does not
        // replace it.
        if (!names.containsKey(value)) {
            names.put(value, name);
        }
        return name;
    }
}
