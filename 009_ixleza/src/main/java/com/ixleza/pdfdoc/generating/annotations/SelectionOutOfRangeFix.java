/*
 * Repairs a choice field by removing each selected index that isChoiceIndexOf rejects. The
 * remaining indices keep their order.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.util.Iterator;

/**
 * Drops the selected indices that name no choice.
 */
class SelectionOutOfRangeFix extends ReparationMechanism<ChoiceWidgetAnnotation, PageRepairContext> {
    SelectionOutOfRangeFix(ChoiceWidgetAnnotation choice) {
    }

    @Override
    public void task(Problem<ChoiceWidgetAnnotation, PageRepairContext> problem, PageRepairContext context) {
        ChoiceWidgetAnnotation choice = problem.getSource();
        for (Iterator<Integer> it = choice.getCurrentSelection().iterator(); it.hasNext();) {
            if (!ChoiceWidgetAnnotation.isChoiceIndexOf(choice, it.next())) {
                // Removing through the iterator avoids a ConcurrentModificationException. For
                // example, if index 4 names no choice, the selection [0, 4, 2] becomes [0, 2].
                it.remove();
            }
        }
    }
}
