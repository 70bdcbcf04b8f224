package com.ixleza.imaging.codec.pdf;

/**
 * The image whose colour spaces are written with it.
 */
interface PdfImageObject {
}
