package com.ixleza.pdfdoc.generating.resourcehandling;

import java.util.HashMap;
import java.util.Set;

/**
 * The resources of one kind that a document holds, by their global names.
 */
public class PdfResourceManager<T extends PdfResource> {
    private final HashMap<String, T> resources = new HashMap<String, T>();

    /**
     * Replaces any resource already under the name.
     */
    public void add(String name, T resource) {
        resources.put(name, resource);
    }

    /**
     * Adds the resource under the first name, of the prefix and a number from 1, that is not taken.
     *
     * @return the name
     */
    protected final String addUnderNewName(String prefix, T resource) {
        // Example: with Image1 and Image2 taken this gives Image3. A name freed by remove is
        // reused, so after removing Image1 the next is Image1.
        int n = 1;
        while (contains(prefix + n)) {
            n++;
        }
        add(prefix + n, resource);
        return prefix + n;
    }

    public final boolean contains(String name) {
        return resources.containsKey(name);
    }

    public final T get(String name) {
        return resources.get(name);
    }

    public final void remove(String name) {
        resources.remove(name);
    }

    /**
     * This is the map's live key set, so it changes with add and remove.
     */
    public final Set<String> getNames() {
        return resources.keySet();
    }
}
