/*
 * Holds a repair's severity and its description as an immutable pair. minor and serious are
 * shorthands for the constructor with those two severities; the constructor itself takes any
 * severity.
 */
package com.ixleza.pdfdoc.generating.validation;

import com.ixleza.pdfdoc.repair.RepairSeverity;

/**
 * What a repair changes: how severe it is and what it does.
 */
public class PdfRepairConsequences {
    private final RepairSeverity severity;
    private final String description;

    public PdfRepairConsequences(RepairSeverity severity, String description) {
        this.severity = severity;
        this.description = description;
    }

    /**
     * Stores the description as given, null included.
     */
    public static PdfRepairConsequences minor(String description) {
        return new PdfRepairConsequences(RepairSeverity.MINOR, description);
    }

    public static PdfRepairConsequences serious(String description) {
        return new PdfRepairConsequences(RepairSeverity.SERIOUS, description);
    }

    public final RepairSeverity getSeverity() {
        return severity;
    }

    public final String getDescription() {
        return description;
    }
}
