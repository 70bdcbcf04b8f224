package com.ixleza.pdfdoc.midlevel;

/**
 * The points of writing or copying a document at which deferred tasks run.
 */
public enum DocumentEventType {
    /**
     * A task may wait through several events until it reports that it is done.
     */
    CATALOG_COMPLETE, END_EOF
}
