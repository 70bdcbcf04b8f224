package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * Keeps track of the objects imported from another document; annotations are handed it as they are imported.
 */
public class ImportedObjectManager {
}
