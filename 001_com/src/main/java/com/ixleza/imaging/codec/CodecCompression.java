package com.ixleza.imaging.codec;

/** The base of a codec's compression settings. */
public abstract class CodecCompression {
}
