package com.ixleza.imaging.imageprocessing.channels;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.memory.PixelAccessor;

/** Inverts every sample of an image in place; applied twice, the image is as it was. */
public class InvertCommand {

    public void apply(AtalaImage image) {
        // Rows are changed through acquireScanline, so the inversion lands in the image itself.
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < image.getHeight(); y++) {
                byte[] row = accessor.acquireScanline(y);
                for (int i = 0; i < row.length; i++) {
                    row[i] = (byte) ~row[i];
                }
            }
        } finally {
            // Runs even when a row throws, so the accessor is always disposed.
            accessor.dispose();
        }
    }
}
