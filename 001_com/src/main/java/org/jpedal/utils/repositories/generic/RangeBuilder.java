/*
 * Gathers int ranges in an array that doubles when full (8, 16, 32 and on); call finish before
 * build, or the array returned carries null trailing slots.
 */
package org.jpedal.utils.repositories.generic;

import java.util.Arrays;

/**
 * collects ranges into one array
 */
public class RangeBuilder {

    private int[][] ranges = new int[8][];

    private int count;

    public void add(final int[] range) {
        if (count == ranges.length) {
            ranges = Arrays.copyOf(ranges, count * 2);
        }
        ranges[count++] = range;
    }

    /** trim to the ranges added */
    public void finish() {
        ranges = Arrays.copyOf(ranges, count);
    }

    public int[][] build() {
        return ranges;
    }
}
