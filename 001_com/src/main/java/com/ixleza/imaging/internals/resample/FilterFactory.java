/*
 * Builds the weighting kernel for a resample method as an anonymous ResampleFilter. Each kernel
 * carries the radius beyond which it is meant to give zero.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.imageprocessing.ResampleMethod;

public final class FilterFactory {

    private FilterFactory() {
    }

    /** The filter of a filtered resample method: a box for area averaging, a triangle for bilinear, a Hanning or a Gaussian bell. */
    public static ResampleFilter getFilter(ResampleMethod method) {
        switch (method) {
            case AREA_AVERAGE:
                return new ResampleFilter(0.5) {
                    @Override
                    public double filter(double distance) {
                        // A box of width one: distances up to and including 0.5 weigh 1, and
                        // everything else weighs 0.
                        return Math.abs(distance) <= 0.5 ? 1 : 0;
                    }
                };
            case HANNING:
                return new ResampleFilter(1) {
                    @Override
                    public double filter(double distance) {
                        // A raised cosine that is 1 at distance 0, 0.5 at distance 0.5, and falls
                        // to 0 at distance 1.
                        return Math.abs(distance) < 1 ? 0.5 + 0.5 * Math.cos(Math.PI * distance) : 0;
                    }
                };
            case GAUSSIAN:
                return new ResampleFilter(1.5) {
                    @Override
                    public double filter(double distance) {
                        // The Gaussian has no cut-off of its own. At its radius of 1.5 its weight
                        // is exp(-4.5), about 0.011.
                        return Math.exp(-2 * distance * distance);
                    }
                };
            // Every other method, including BILINEAR and DEFAULT, gets the triangle, which weighs
            // 0.25 at distance 0.75.
            default:
                return new ResampleFilter(1) {
                    @Override
                    public double filter(double distance) {
                        return Math.max(0, 1 - Math.abs(distance));
                    }
                };
        }
    }
}
