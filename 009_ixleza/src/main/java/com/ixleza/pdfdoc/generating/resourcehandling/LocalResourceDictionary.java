package com.ixleza.pdfdoc.generating.resourcehandling;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The resources of one kind that a page or form uses, by their local names: one entry of its resource dictionary.
 */
public class LocalResourceDictionary<T> implements ResourceProvider<T> {
    /**
     * Insertion-ordered, so resources are listed in the order they were first added.
     */
    private final LinkedHashMap<String, T> entries = new LinkedHashMap<String, T>();
    private final DocumentResourceMap documentResourceMap;
    private final Set<String> reserved;

    /**
     * @param reserved the names that imported content already uses
     */
    public LocalResourceDictionary(DocumentResourceMap documentResourceMap, Set<String> reserved) {
        this.documentResourceMap = documentResourceMap;
        this.reserved = reserved;
    }

    @Override
    public String add(String prefix, T value) {
        // Matches by identity, so adding the same object twice gives one entry and one name; the
        // scan is linear in the number of entries.
        for (Map.Entry<String, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        // The name is document-wide unless reserved here, which keeps an object's name the same
        // across pages.
        String name = documentResourceMap.nameFor(value, prefix, reserved);
        entries.put(name, value);
        return name;
    }

    public final Map<String, T> getEntries() {
        return entries;
    }
}
