package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Drops the leader line extension of a line that has no leader lines.
 */
class LeaderLineLengthFix extends ReparationMechanism<LineAnnotation, PageRepairContext> {
    LeaderLineLengthFix(LineAnnotation line) {
    }

    @Override
    public void task(Problem<LineAnnotation, PageRepairContext> problem, PageRepairContext context) {
        // Zero removes the extension; the rest of the line stays as it is.
        problem.getSource().setLeaderLineExtensionLength(0);
    }
}
