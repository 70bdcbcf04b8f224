/*
 * Keeps one process-wide map from token to string values, with each value keyed by product name
 * and value name. Both methods synchronize on the class, so the plain HashMaps are touched only
 * under that lock.
 */
package com.ixleza.products;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values that products keep for a token, apart for each product.
 */
@AtalaInternal
public final class ProductMetadata {
    private static final Map<ProductToken, Map<String, String>> data = new HashMap<ProductToken, Map<String, String>>();

    private ProductMetadata() {
    }

    public static synchronized void setData(ProductToken token, Identity identity, String name, String value) {
        Map<String, String> values = data.get(token);
        if (values == null) {
            values = new HashMap<String, String>();
            data.put(token, values);
        }
        // The key joins the two names with a newline: product Foo and name key give Foo, a
        // newline, then key.
        values.put(identity.getName() + '\n' + name, value);
    }

    public static synchronized String getData(ProductToken token, Identity identity, String name) {
        Map<String, String> values = data.get(token);
        return values == null ? null : values.get(identity.getName() + '\n' + name);
    }
}
