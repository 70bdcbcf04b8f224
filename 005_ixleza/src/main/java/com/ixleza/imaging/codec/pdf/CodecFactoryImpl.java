/*
 * Builds the encoder for one filter of a PDF image and sets it up from that image's size, colour
 * space and JPEG quality. Each call creates a new encoder, so every stream gets its own.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.FilterNames;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStream;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamCCITT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamFlate;

/**
 * The encoders of an image's filters: Flate, DCT at the image's JPEG quality, and CCITT group 4.
 */
class CodecFactoryImpl implements CodecFactory {
    private final PdfImage image;

    CodecFactoryImpl(PdfImage image) {
        this.image = image;
    }

    public MLPushWriteStream createEncoder(FilterNames filter) {
        switch (filter) {
            case FLATE_DECODE:
                return new MLPushWriteStreamFlate();
            case DCT_DECODE:
                MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
                dct.setWidth(image.getWidth());
                dct.setHeight(image.getHeight());
                // The channel count follows the colour space: RGB gives 3, CMYK gives 4, and any
                // other space, such as gray, gives 1.
                dct.setChannelsPerPixel(image.getColorSpace() == ColorSpaceType.DEVICE_RGB ? 3
                        : image.getColorSpace() == ColorSpaceType.DEVICE_CMYK ? 4 : 1);
                dct.setQuality(image.getJpegQuality());
                return dct;
            case CCITT_FAX_DECODE:
                MLPushWriteStreamCCITT ccitt = new MLPushWriteStreamCCITT();
                ccitt.setWidth(image.getWidth());
                ccitt.setHeight(image.getHeight());
                return ccitt;
            // Filters other than Flate, DCT and CCITT get no encoder, so the caller receives null.
            default:
                return null;
        }
    }
}
