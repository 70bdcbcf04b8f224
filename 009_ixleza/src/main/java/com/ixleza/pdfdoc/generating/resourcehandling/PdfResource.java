package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.shared.Disposable;

/**
 * A resource that a document's pages may use by its global name.
 */
public abstract class PdfResource implements Disposable {
    /**
     * Final, so disposal always runs through disposeManagedResources, which subclasses override.
     */
    @Override
    public final void dispose() {
        disposeManagedResources();
    }

    /**
     * Does nothing by default.
     */
    protected void disposeManagedResources() {
    }
}
