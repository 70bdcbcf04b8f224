package com.ixleza.barcoding.reading;

/**
 * Options specific to reading Code 39 barcodes.
 */
public enum Code39Options
{
}
