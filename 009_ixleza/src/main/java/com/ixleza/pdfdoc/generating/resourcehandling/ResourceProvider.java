package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * Where the mid-level objects of resources are put under the names that a content stream uses.
 */
public interface ResourceProvider<T> {
    /**
     * Puts the object under a name that starts with the prefix, unless it is there already.
     *
     * @return its name
     */
    String add(String prefix, T value);
}
