/*
 * The answer a ProblemSelector returns for a problem.
 */
package com.ixleza.pdfdoc.repair;

public enum ProblemAction {
    DEFAULT, ACCEPT, REJECT
}
