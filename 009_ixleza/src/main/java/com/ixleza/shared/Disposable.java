package com.ixleza.shared;

/** An object that holds resources to be released when it is no longer used. */
public interface Disposable {
    /**
     * Releases the held resources; the object is not to be used afterwards.
     */
    void dispose();
}
