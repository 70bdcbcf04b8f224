/*
 * A callback that RepairOptions holds; it maps a source object and its problem to a RepairAction.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.BaseProblem;

public interface RepairSelector {
    RepairAction select(Object source, BaseProblem problem);
}
