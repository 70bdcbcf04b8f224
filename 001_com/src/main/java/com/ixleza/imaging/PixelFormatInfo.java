/*
 * Package-private record of a format's bits per pixel, channel count, bits per channel and an
 * integer of flags, each set once by the constructor.
 */
package com.ixleza.imaging;

final class PixelFormatInfo {
    final int BitsPerPixel;
    final int ChannelsPerPixel;
    final int BitsPerChannel;
    final int Flags;

    PixelFormatInfo(int bitsPerPixel, int channelsPerPixel, int bitsPerChannel, int flags) {
        BitsPerPixel = bitsPerPixel;
        ChannelsPerPixel = channelsPerPixel;
        BitsPerChannel = bitsPerChannel;
        Flags = flags;
    }
}
