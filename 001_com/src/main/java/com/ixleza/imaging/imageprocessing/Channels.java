package com.ixleza.imaging.imageprocessing;

import java.util.EnumSet;

/** The channels of a pixel, in the order of their bytes in memory (B, G, R, A for BGRA). */
public enum Channels {
    CHANNEL_1,
    CHANNEL_2,
    CHANNEL_3,
    CHANNEL_4;

    /**
     * Iterates in declaration order, which is memory order.
     */
    public static final EnumSet<Channels> ALL_CHANNELS = EnumSet.allOf(Channels.class);
}
