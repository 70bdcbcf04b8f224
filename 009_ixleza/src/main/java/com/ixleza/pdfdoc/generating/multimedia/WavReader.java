package com.ixleza.pdfdoc.generating.multimedia;

import javax.imageio.stream.ImageInputStream;

/**
 * The format of a WAV sound and its sample data.
 */
public interface WavReader {
    WavCompression getCompression();

    int getChannels();

    int getSamplingRate();

    int getBytesPerSecond();

    /**
     * The block alignment is the number of bytes in one sample frame across all channels.
     */
    int getBlockAlignment();

    short getBitsPerSample();

    byte[] getExtraFormatBytes();

    /**
     * The samples of the data chunk, or null when they cannot be read.
     */
    ImageInputStream getDataStream();
}
