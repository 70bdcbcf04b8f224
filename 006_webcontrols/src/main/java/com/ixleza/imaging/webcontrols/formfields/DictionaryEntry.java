package com.ixleza.imaging.webcontrols.formfields;

/**
 * A key of a table and its value.
 */
public class DictionaryEntry {
    public final String Key;

    public final Object Value;

    /**
     * Both fields are final, and the value may be null.
     */
    public DictionaryEntry(String key, Object value) {
        Key = key;
        Value = value;
    }
}
