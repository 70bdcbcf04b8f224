package com.ixleza.pdfdoc.midlevel;

/**
 * What the writer does with a key newer than the document's version.
 */
public enum VersionMismatchAction {
    /**
     * REWRITE, THROW or IGNORE.
     */
    THROW, IGNORE, REWRITE
}
