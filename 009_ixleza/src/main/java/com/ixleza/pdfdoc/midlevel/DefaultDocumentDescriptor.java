package com.ixleza.pdfdoc.midlevel;

/**
 * A plain PDF 1.4 document with no further rules.
 */
public class DefaultDocumentDescriptor extends DocumentDescriptor {
    public DefaultDocumentDescriptor() {
        // Version 1.4, with every rule flag of DocumentDescriptor left false.
        super(1.4);
    }
}
