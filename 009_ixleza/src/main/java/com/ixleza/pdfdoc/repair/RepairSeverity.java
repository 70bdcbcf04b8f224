/*
 * Severities in rising order; isMoreSevereThan compares declaration order, so CRITICAL is above
 * SERIOUS and SERIOUS above MINOR.
 */
package com.ixleza.pdfdoc.repair;

public enum RepairSeverity {
    MINOR, SERIOUS, CRITICAL;

    public boolean isMoreSevereThan(RepairSeverity other) {
        return compareTo(other) > 0;
    }
}
