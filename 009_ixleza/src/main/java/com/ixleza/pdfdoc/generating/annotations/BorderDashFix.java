package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Gives a border with a bad dash pattern the default one.
 */
class BorderDashFix extends ReparationMechanism<BorderStyle, RepairContext> {
    /**
     * The style is not kept; the fix acts on the problem's source.
     */
    BorderDashFix(BorderStyle style) {
    }

    @Override
    public void task(Problem<BorderStyle, RepairContext> problem, RepairContext context) {
        // Resets to the default pattern rather than dropping the dash.
        problem.getSource().setDashPattern(BorderStyle.getDefaultDashPattern());
    }
}
