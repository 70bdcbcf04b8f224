/*
 * Repairs a choice field that allows one selection by cutting its selected indices down to the
 * first one.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.util.List;

/**
 * Keeps only the first selected choice of a field that allows one.
 */
class MultiSelectFix extends ReparationMechanism<ChoiceWidgetAnnotation, PageRepairContext> {
    MultiSelectFix(ChoiceWidgetAnnotation choice) {
    }

    @Override
    public void task(Problem<ChoiceWidgetAnnotation, PageRepairContext> problem, PageRepairContext context) {
        List<Integer> selection = problem.getSource().getCurrentSelection();
        // Math.min keeps an empty selection working, since size 0 clears the range 0..0. For
        // example, [3, 5, 7] has 1..3 cleared, which leaves [3].
        selection.subList(Math.min(1, selection.size()), selection.size()).clear();
    }
}
