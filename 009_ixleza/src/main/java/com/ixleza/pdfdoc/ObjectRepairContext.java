package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.repair.RepairProblemPolicy;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.BaseProblem;

/**
 * The repair context of the objects of a document: a problem is repaired when the repair policy accepts it.
 */
public class ObjectRepairContext extends PdfDocumentRepairContext {
    public ObjectRepairContext(Object document) {
        super(document);
    }

    @Override
    protected boolean repairThisProblem(Object element, BaseProblem problem, RepairOptions options) {
        // Only ACCEPT repairs the problem. Every other action leaves it as it is.
        return RepairProblemPolicy.isProblemAllowable(null, options, element, problem) == ProblemAction.ACCEPT;
    }
}
