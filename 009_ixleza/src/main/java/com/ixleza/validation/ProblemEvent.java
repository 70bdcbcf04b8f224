/*
 * The event that carries a problem to ProblemListeners.
 */
package com.ixleza.validation;

import java.util.EventObject;

public class ProblemEvent extends EventObject {
    private static final long serialVersionUID = 1;
    /**
     * Transient, so a serialized event loses its problem and a deserialized copy returns null.
     */
    private final transient BaseProblem problem;

    public ProblemEvent(Object source, BaseProblem problem) {
        super(source);
        this.problem = problem;
    }

    public final BaseProblem getProblem() {
        return problem;
    }
}
