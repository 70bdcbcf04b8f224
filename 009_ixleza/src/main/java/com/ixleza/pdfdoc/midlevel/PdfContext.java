package com.ixleza.pdfdoc.midlevel;

/**
 * The document an object is read or written for.
 */
public interface PdfContext {
}
