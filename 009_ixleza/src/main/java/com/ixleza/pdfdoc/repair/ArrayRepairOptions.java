/*
 * Holds one flag that starts true and has no setter here.
 */
package com.ixleza.pdfdoc.repair;

public class ArrayRepairOptions {
    private boolean repairDamagedElements = true;

    public final boolean getRepairDamagedElements() {
        return repairDamagedElements;
    }
}
