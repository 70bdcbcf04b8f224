package com.ixleza.imaging.internals.resample;

/** The weight a resampling filter gives a source pixel at a distance from the sample point. */
public abstract class ResampleFilter {
    private final double filterConstant;

    protected ResampleFilter(double filterConstant) {
        this.filterConstant = filterConstant;
    }

    /** The distance beyond which the filter's weight is zero. */
    public final double getFilterConstant() {
        return filterConstant;
    }

    /**
     * distance is in filter units, so callers divide by the widening first, as FilteredResampler
     * does.
     */
    public abstract double filter(double distance);
}
