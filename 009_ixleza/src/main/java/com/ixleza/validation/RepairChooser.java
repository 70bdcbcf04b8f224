/*
 * The predicate that ProblemList.repair asks for each problem before repairing it.
 */
package com.ixleza.validation;

public interface RepairChooser {
    boolean shouldRepair(BaseProblem problem);
}
