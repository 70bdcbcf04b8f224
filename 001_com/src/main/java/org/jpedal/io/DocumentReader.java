package org.jpedal.io;

/**
 * reads a document for the viewer
 */
public interface DocumentReader {
}
