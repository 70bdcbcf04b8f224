package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.RepairChooser;

/**
 * Asks the chooser about each problem of the object; without a chooser every problem is repaired.
 */
class RepairChooserAdapter implements RepairChooser {
    /**
     * May be null; then every problem is repaired.
     */
    private final MLPdfProblemCache.ExtendedRepairChooser chooser;
    private final Object source;

    RepairChooserAdapter(ProblemTracker tracker, MLPdfProblemCache.ExtendedRepairChooser chooser, Object source) {
        this.chooser = chooser;
        this.source = source;
    }

    @Override
    public boolean shouldRepair(BaseProblem problem) {
        // Each question names the source object given at construction.
        return chooser == null || chooser.chooseRepair(source, problem);
    }
}
