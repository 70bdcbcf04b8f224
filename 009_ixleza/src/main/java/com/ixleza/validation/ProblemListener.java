/*
 * Receives ProblemEvents from RepairOptions and ProblemList.
 */
package com.ixleza.validation;

public interface ProblemListener {
    void problemOccurred(ProblemEvent event);
}
