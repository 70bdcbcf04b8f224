package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

/**
 * A sound object: a stream of sound samples with their rate, channels, size and encoding.
 */
public class SoundObject extends PdfStream {
    private double r;
    private int c = 1;
    private int b = 8;
    /**
     * The defaults are one channel, eight bits a sample and raw encoding.
     */
    private MLSoundEncodingFormat e = MLSoundEncodingFormat.RAW;

    public SoundObject() {
        // Type is an extra entry, so it is written with the other entries.
        getExtraEntries().put("Type", new PdfName("Sound"));
    }

    /**
     * The sampling rate, in samples a second.
     */
    @PdfProperty
    public final double getR() {
        return r;
    }

    public final void setR(double value) {
        r = value;
    }

    /**
     * The number of channels.
     */
    @PdfProperty
    public final int getC() {
        return c;
    }

    public final void setC(int value) {
        c = value;
    }

    /**
     * The bits a sample.
     */
    @PdfProperty
    public final int getB() {
        return b;
    }

    public final void setB(int value) {
        b = value;
    }

    @PdfProperty
    public final MLSoundEncodingFormat getE() {
        return e;
    }

    public final void setE(MLSoundEncodingFormat value) {
        e = value;
    }

    /**
     * The samples, from the stream set or else as read and decoded.
     */
    public DecodableStream buildDecodableStream() {
        try {
            // When a stream is set, Length bytes are read from it at the offset; otherwise the
            // data held is used.
            return new DecodableStream(
                    getStream() != null ? readRaw(getStream(), getOffset(), getLength().getIValue()) : getData());
        } catch (IOException ex) {
            // Only the message of the IOException is kept.
            throw new PdfException(ex.getMessage());
        }
    }
}
