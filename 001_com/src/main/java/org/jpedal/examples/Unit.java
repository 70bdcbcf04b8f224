package org.jpedal.examples;

/**
 * units of the page bounds
 */
public enum Unit {
    /**
     * One inch is 72 points or 25.4 millimetres.
     */
    POINTS, INCHES, MILLIMETRES
}
