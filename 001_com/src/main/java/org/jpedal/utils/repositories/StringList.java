package org.jpedal.utils.repositories;

import java.util.ArrayList;

/**
 * a growing list of strings
 */
public class StringList {

    private final ArrayList<String> items = new ArrayList<>();

    public void add(final String value) {
        items.add(value);
    }

    public boolean contains(final String value) {
        // A linear scan over all the strings using equals.
        return items.contains(value);
    }

    /** trim the storage to the strings held */
    public void compact() {
        items.trimToSize();
    }

    public String[] toArray() {
        return items.toArray(new String[0]);
    }
}
