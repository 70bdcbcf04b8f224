/*
 * The repair step that Problem.repair calls with the problem and its context.
 */
package com.ixleza.validation;

public abstract class ReparationMechanism<S, C> {
    public abstract void task(Problem<S, C> problem, C context);
}
