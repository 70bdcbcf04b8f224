package com.ixleza.imaging.imageprocessing;

/** Copies width 4-bit pixels from an odd pixel x. */
class UnalignedTransform extends PackedPixelTransform {

    /**
     * Four bits a pixel, so an odd x such as 3 starts at bit 12, in the middle of a byte.
     */
    UnalignedTransform(ImageCommand command, int x, int width) {
        super(x, width, 4);
    }
}
