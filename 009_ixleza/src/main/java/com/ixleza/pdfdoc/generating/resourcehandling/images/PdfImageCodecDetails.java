package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * The settings of a codec, for the codecs that have some.
 */
public abstract class PdfImageCodecDetails {
}
