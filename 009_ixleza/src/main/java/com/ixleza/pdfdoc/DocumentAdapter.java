package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.repair.RepairOptions;

/**
 * What a repair context asks of the document it repairs, whatever its kind.
 */
interface DocumentAdapter {
    int getPageCount();

    /**
     * The options that decide which problems a repair accepts.
     */
    RepairOptions getRepairOptions();
}
