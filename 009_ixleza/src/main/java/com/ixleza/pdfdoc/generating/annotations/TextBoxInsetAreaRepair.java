package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Drops a text box's inset area that is not within its bounds.
 */
class TextBoxInsetAreaRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext> {
    TextBoxInsetAreaRepair(TextBoxAnnotation textBox) {
    }

    @Override
    public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext context) {
        // Clears the inset to null, unlike the caret fix, which sets an empty area instead.
        problem.getSource().setInsetArea(null);
    }
}
