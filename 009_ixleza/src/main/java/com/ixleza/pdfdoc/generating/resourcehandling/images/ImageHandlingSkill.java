package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * How well a compressor keeps an image, from the best: exactly, without loss of its pixels, or with loss.
 */
public enum ImageHandlingSkill {
    /**
     * PdfImageManager tries these in declaration order, so the best comes first.
     */
    PERFECT, LOSSLESS, LOSSY
}
