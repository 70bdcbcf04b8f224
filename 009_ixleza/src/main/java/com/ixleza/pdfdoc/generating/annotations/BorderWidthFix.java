package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Gives a border of a negative or invalid width the width of one point.
 */
class BorderWidthFix extends ReparationMechanism<BorderStyle, RepairContext> {
    BorderWidthFix(BorderStyle style) {
    }

    @Override
    public void task(Problem<BorderStyle, RepairContext> problem, RepairContext context) {
        // Only the width changes; the dash pattern and kind stay as they are.
        problem.getSource().setWidth(1);
    }
}
