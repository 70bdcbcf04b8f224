package org.jpedal.utils;

import java.util.ResourceBundle;

/**
 * looks up the texts shown to the user by their keys
 */
public class Messages {

    /**
     * Static, so a new bundle applies to every later lookup. With null, every key falls back to
     * itself.
     */
    private static ResourceBundle bundle;

    public static void setBundle(final ResourceBundle newBundle) {
        bundle = newBundle;
    }

    /** the text for a key, or the key itself where no bundle holds it */
    public static String getMessage(final String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }
}
