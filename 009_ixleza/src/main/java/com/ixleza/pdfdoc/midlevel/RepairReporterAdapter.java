/*
 * Forwards each problem event to the repair reporter, passing the problem together with the object
 * fixed at construction as its source.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemListener;

class RepairReporterAdapter implements ProblemListener {
    private final MLPdfProblemCache.RepairReporter reporter;
    private final Object source;

    RepairReporterAdapter(ProblemTracker tracker, MLPdfProblemCache.RepairReporter reporter, Object source) {
        this.reporter = reporter;
        this.source = source;
    }

    @Override
    public void problemOccurred(ProblemEvent event) {
        // The reporter is called without a null check, so it must be set.
        reporter.reportRepair(source, event.getProblem());
    }
}
