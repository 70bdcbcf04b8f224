/*
 * A callback that RepairOptions holds; it maps a source object and its problem to a ProblemAction.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.BaseProblem;

public interface ProblemSelector {
    ProblemAction select(Object source, BaseProblem problem);
}
