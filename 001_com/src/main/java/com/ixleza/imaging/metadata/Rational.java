/*
 * Holds a numerator and denominator exactly as given, with no reduction and no check on a zero
 * denominator.
 */
package com.ixleza.imaging.metadata;

/** A fraction of two 32-bit integers. */
public class Rational {
    private final int numerator;
    private final int denominator;

    public Rational(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public final int getNumerator() {
        return numerator;
    }

    public final int getDenominator() {
        return denominator;
    }
}
