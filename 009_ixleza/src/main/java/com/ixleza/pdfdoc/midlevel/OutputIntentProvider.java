package com.ixleza.pdfdoc.midlevel;

/**
 * Gives the output intent for a document's colour space.
 */
public interface OutputIntentProvider {
    /**
     * Given the document's colour space type, returns the intent to use for it.
     */
    OutputIntent provideIntent(ColorSpaceType colorSpace);
}
