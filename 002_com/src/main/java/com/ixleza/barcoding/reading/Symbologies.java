package com.ixleza.barcoding.reading;

/**
 * Barcode symbologies that can be read.
 */
public enum Symbologies
{
}
