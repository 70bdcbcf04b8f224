/*
 * Binds a problem to its source, its context and an optional mechanism. repair hands this problem
 * and its context to the mechanism's task, and does nothing when the mechanism is null.
 */
package com.ixleza.validation;

/**
 * A problem of a source object, repaired by its mechanism in its context.
 */
public class Problem<S, C> extends BaseProblem {
    private final S source;
    private final C context;
    private final ReparationMechanism<S, C> mechanism;

    public Problem(S source, String name, String description, Object consequences, C context,
            ReparationMechanism<S, C> mechanism) {
        super(name, description, consequences);
        this.source = source;
        this.context = context;
        this.mechanism = mechanism;
    }

    public final S getSource() {
        return source;
    }

    public final C getContext() {
        return context;
    }

    @Override
    public void repair() {
        // A null mechanism lets a problem be reported without any repair step.
        if (mechanism != null) {
            mechanism.task(this, context);
        }
    }
}
