package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Shows the choices from the first when the first visible one names no choice.
 */
class FirstVisibleChoiceFix extends ReparationMechanism<ChoiceWidgetAnnotation, PageRepairContext> {
    FirstVisibleChoiceFix(ChoiceWidgetAnnotation choice) {
    }

    @Override
    public void task(Problem<ChoiceWidgetAnnotation, PageRepairContext> problem, PageRepairContext context) {
        // Zero names the first choice, the one index that is valid whenever there is any choice.
        problem.getSource().setFirstVisibleChoice(0);
    }
}
