/*
 * Repairs a caret whose inset area lies outside its bounds by resetting the inset to empty bounds.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Drops a caret's inset area that is not within its bounds.
 */
class CaretInsetFix extends ReparationMechanism<CaretAnnotation, PageRepairContext> {
    /**
     * The caret argument is not stored; task acts on the problem's source instead.
     */
    CaretInsetFix(CaretAnnotation caret) {
    }

    @Override
    public void task(Problem<CaretAnnotation, PageRepairContext> problem, PageRepairContext context) {
        problem.getSource().setInsetArea(PdfBounds.empty());
    }
}
