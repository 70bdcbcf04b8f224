package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.BaseProblem;

/**
 * The callbacks of the repair of the problems found in a document's objects.
 */
public class MLPdfProblemCache {
    /**
     * Told of each repair made, with the object it was made on.
     */
    public interface RepairReporter {
        void reportRepair(Object source, BaseProblem problem);
    }

    /**
     * Asked per source and problem whether to repair.
     */
    public interface ExtendedRepairChooser {
        boolean chooseRepair(Object source, BaseProblem problem);
    }
}
