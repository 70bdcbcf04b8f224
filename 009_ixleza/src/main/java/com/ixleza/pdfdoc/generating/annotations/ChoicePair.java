package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * A choice of a choice field: the text shown and, when it differs, the value exported.
 */
public class ChoicePair {
    private final String displayName;
    private final String exportName;

    public ChoicePair(String displayName) {
        this(displayName, null);
    }

    public ChoicePair(String displayName, String exportName) {
        this.displayName = displayName;
        this.exportName = exportName;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getExportName() {
        return exportName;
    }

    /**
     * The entry of the Opt array: the text, or the pair [export text].
     */
    public Object toPdfRepresentation() {
        // Without an export name, the entry is the plain text.
        if (exportName == null) {
            return displayName;
        }
        KidsList<String> pair = new KidsList<String>();
        // The export value comes first, then the shown text, as the PDF Opt pair requires.
        pair.add(exportName);
        pair.add(displayName);
        return pair;
    }
}
