package com.ixleza.pdfdoc.midlevel;

/**
 * An object that stands for a stream made later; the writer refers to that stream.
 */
public interface DeferredStreamHolder {
    /**
     * The stream the writer refers to in this object's place.
     */
    Object getDeferredStream();
}
