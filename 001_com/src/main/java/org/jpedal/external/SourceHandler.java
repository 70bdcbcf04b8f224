package org.jpedal.external;

/**
 * supplies the documents the viewer opens
 */
public interface SourceHandler {
}
