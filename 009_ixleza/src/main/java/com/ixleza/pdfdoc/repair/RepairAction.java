/*
 * The answer a RepairSelector returns for a problem of a source object.
 */
package com.ixleza.pdfdoc.repair;

public enum RepairAction {
    DEFAULT, REPAIR, NO_REPAIR
}
