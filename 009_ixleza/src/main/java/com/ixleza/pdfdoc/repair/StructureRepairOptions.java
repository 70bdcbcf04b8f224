/*
 * Holds five structural repair switches for RepairOptions, each initialised to true. The class
 * offers only getters, so every instance reports all five as enabled.
 */
package com.ixleza.pdfdoc.repair;

public class StructureRepairOptions {
    private boolean rebuildCrossReferenceTable = true;
    private boolean correctInvalidDataStreamLengths = true;
    private boolean restoreOrphanedPages = true;
    private boolean repairNameTrees = true;
    /**
     * Read on its own; nothing here ties it to repairNameTrees.
     */
    private boolean allowPartialNameTrees = true;

    public final boolean getRebuildCrossReferenceTable() {
        return rebuildCrossReferenceTable;
    }

    public final boolean getCorrectInvalidDataStreamLengths() {
        return correctInvalidDataStreamLengths;
    }

    public final boolean getRestoreOrphanedPages() {
        return restoreOrphanedPages;
    }

    public final boolean getRepairNameTrees() {
        return repairNameTrees;
    }

    public final boolean getAllowPartialNameTrees() {
        return allowPartialNameTrees;
    }
}
